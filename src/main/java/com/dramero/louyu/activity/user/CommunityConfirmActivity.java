/*
 * Confirms which room the signed-in user binds to. On open, and again after a city is picked in
 * ChoiceCityActivity, a worker thread calls getUserRoomInfo over SOAP and posts the reply to the
 * main-thread handler, which fills the room list and enables the next button. Tapping a row
 * selects its room id. Tapping next sends bindRoom for that id, and on success the handler stores
 * "bind" as "true" locally and either just finishes (fromkey "me") or opens MainActivity first.
 * Replies pass through the fields data and Roomdata, each written by the worker before it posts
 * the message that makes the handler read it.
 */
package com.dramero.louyu.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.MainActivity;
import com.dramero.louyu.adapter.BangCommunityConfirmListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.GetRoomVO;
import com.dramero.louyu.vo.SendSmsCodeVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CommunityConfirmActivity extends Activity implements View.OnClickListener{
	//============[基本布局]=======
	private TextView btn_left;
	private TextView btn_right;
	private TextView txt_title;
	//============[自定义布局]=====
	private ListView listView;
	private TextView txt_next;
	private TextView txt_wait;
	private TextView txt_city;
	//============[变量]============
	private List<Map<String,Object>> list;
	private BangCommunityConfirmListViewAdapter adapter;
	/**
	 * Index of the highlighted row, passed to the adapter. The click listener keeps it in step
	 * with room_id, and setData resets it to 0.
	 */
	private int positionKey=0;
	/**
	 * The room that bindRoom sends. It is set to the first entry on each list load and to the
	 * tapped row on click: rows with room ids 12 and 15 start at 12 and switch to 15 when row 1 is
	 * tapped.
	 */
	private String room_id = "";
	
	/**
	 * From the "fromkey" extra. "me" means finish back to the caller after binding or skipping;
	 * any other value, including an absent extra, goes to MainActivity first.
	 */
	private String fromkey = "";
	
	/**
	 * Empty until a city comes back from ChoiceCityActivity, so the first room request sends an
	 * empty citycode.
	 */
	private String cityCode = "";
	
	
	
	String Roomdata = null;
	String data = null;
	/**
	 * Bound to the main thread because the activity is created there. arg1 1 handles a bind reply
	 * and arg1 2 a room reply. The arg1 3 that each worker posts afterwards matches no branch and
	 * only hides the progress dialog.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if(msg.arg1==1){
				LogTrace.i("BindRoom", "BindRoom", data);
				if(data!=null&&!"".equals(data)){
					Gson gson = new Gson();
					// Only the status and msg of the bind reply are used.
					SendSmsCodeVO verifyCodeVO = gson.fromJson(data, SendSmsCodeVO.class);
					if(verifyCodeVO.getStatus()==1){
						UtilManager.Toast(CommunityConfirmActivity.this, "绑定成功");
						SPUtil.insertDataToLoacl(CommunityConfirmActivity.this, "bind", "true");
						if (!TextUtils.isEmpty(fromkey)&&fromkey.equals("me")) {
							finish();
						}else{
							startActivity(new Intent(CommunityConfirmActivity.this,MainActivity.class));
							finish();
						}
					}else{
						UtilManager.Toast(CommunityConfirmActivity.this, verifyCodeVO.getMsg());
					}
					
				}else{
					UtilManager.Toast(CommunityConfirmActivity.this, "服务器错误");
				}
			}else if(msg.arg1==2){
				LogTrace.i("GetRoomData", "GetRoomData", Roomdata);
				if(Roomdata!=null&&!"".equals(Roomdata)){
					Gson gson = new Gson();
					GetRoomVO getRoomVO = gson.fromJson(Roomdata, GetRoomVO.class);
					// Status 1 with a null list changes nothing but the dialog. Any other status
					// hides the list and makes next unclickable, so next cannot send room_id while
					// no rooms are shown.
					if(getRoomVO.getStatus()==1){
						List<GetRoomVO.ListEntity> getListEntities = getRoomVO.getList();
						if (getListEntities!=null) {
							listView.setVisibility(View.VISIBLE);
							setData(getListEntities);
							txt_next.setClickable(true);
						}
					}else{
						listView.setVisibility(View.INVISIBLE);
						txt_next.setClickable(false);
						UtilManager.Toast(CommunityConfirmActivity.this, getRoomVO.getMsg());
					}
				}else{
					UtilManager.Toast(CommunityConfirmActivity.this, "服务器错误");
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bang_community_confirm);
		App.getInstance().addActivity(CommunityConfirmActivity.this);
		fromkey = getIntent().getStringExtra("fromkey");
		findViews();
	}
	
	private void findViews() {
		//===[基本属性设置]===
		btn_left  = (TextView)findViewById(R.id.top_left_btn);
		btn_right = (TextView)findViewById(R.id.top_right_btn);
		txt_title = (TextView)findViewById(R.id.top_title);
		txt_title.setText("确认绑定");
		//===[自定义控件设置]===
		txt_city = (TextView)findViewById(R.id.id_txt_bang_confirm_city);
		txt_next = (TextView)findViewById(R.id.id_txt_bang_comfirm_next);
		txt_wait = (TextView)findViewById(R.id.id_txt_rerister_wait_bang);
		listView = (ListView)findViewById(R.id.id_listview_bang_confirm);
		adapter = new BangCommunityConfirmListViewAdapter(CommunityConfirmActivity.this);
		listView.setAdapter(adapter);
		
		//===[控件操作]=====
		txt_next.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		txt_wait.setOnClickListener(this);
		txt_city.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Selecting a row only updates state and the highlight; nothing is sent until next
				// is tapped.
				positionKey = position;
				adapter.setPositionKey(positionKey);
				room_id = list.get(position).get("id").toString();
				adapter.notifyDataSetChanged();
			}
		});
		// First load, which runs before any city is chosen.
		UtilManager.showpProgressDialog("loading...", this);
		new Thread(){
			public void run() {
				GetRoomData("getUserRoomInfo", cityCode);
				Message message = handler.obtainMessage();
				message.arg1 = 3;
				handler.sendMessage(message);
			};
		}.start();
	}
	
	/**
	 * The list and adapter are replaced on each response. positionKey goes back to entry 0, the
	 * room_id set below.
	 */
	public void setData(List<GetRoomVO.ListEntity> getListEntities){
		list = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < getListEntities.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", getListEntities.get(i).getRoomid());
			map.put("title", getListEntities.get(i).getRoom());
			map.put("city", getListEntities.get(i).getCity());
			list.add(map);
			// room_id and the city label are taken from entry 0 on every pass. With an empty list
			// the loop never runs, so both keep their earlier values while next is still made
			// clickable.
			room_id = getListEntities.get(0).getRoomid();
			txt_city.setText(getListEntities.get(0).getCity());
		}
		adapter.setList(list);
		positionKey = 0;
		adapter.setPositionKey(positionKey);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_txt_rerister_wait_bang:
			// Skip path: leaves without binding, using the same fromkey rule as a successful bind.
			if (!TextUtils.isEmpty(fromkey)&&fromkey.equals("me")) {
				finish();
			}else{
				startActivity(new Intent(CommunityConfirmActivity.this,MainActivity.class));
				finish();
			}
			break; 
		case R.id.id_txt_bang_confirm_city:
			Intent intent = new Intent(CommunityConfirmActivity.this,ChoiceCityActivity.class);
			intent.putExtra("key", "bang");
			// 999 is the request code that onActivityResult matches.
			startActivityForResult(intent, 999);
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_bang_comfirm_next:
			UtilManager.showpProgressDialog("loading...", this);
			new Thread(){
				public void run() {
					BindRoom("bindRoom", room_id);
					Message message = handler.obtainMessage();
					message.arg1 = 3;
					handler.sendMessage(message);
				};
			}.start();
			break;
		case R.id.top_left_btn:
			finish();
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request 999 acts. The returned city fills the label, its code
		// becomes cityCode and the rooms are fetched again for that city. No progress dialog is
		// shown for this fetch, though the handler still calls hide.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 999:
				String city = bundle.getString("city");
				cityCode = bundle.getString("code");
				txt_city.setText(city);
				new Thread(){
					public void run() {
						GetRoomData("getUserRoomInfo", cityCode);
						Message message = handler.obtainMessage();
						message.arg1 = 3;
						handler.sendMessage(message);
					};
				}.start();
				
				break;

			default:
				
				break;
			}
			
			
		default:
			break;
		}
	}
	
	/**
	 * The token is derived from the same timestamp string that is sent as timeStamp, so both
	 * fields come from one clock reading; uid comes from local storage. The reply goes to
	 * Roomdata, and arg1 2 routes it to the room branch.
	 */
	public void GetRoomData(String methodName,String citycode){
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), ""+timeStamp));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", ""+timeStamp);
		rpc.addProperty("citycode", citycode);
		
		Roomdata = CoolHttpUtil.getData(methodName, rpc);
		Message message = handler.obtainMessage();
		message.arg1 = 2;
		handler.sendMessage(message);
	}
	
	/**
	 * Same signed request as GetRoomData, but carrying roomid. The reply goes to data, and arg1 1
	 * routes it to the bind branch.
	 */
	public void BindRoom(String methodName,String roomid){
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), ""+timeStamp));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", ""+timeStamp);
		rpc.addProperty("roomid",roomid);
		
		data = CoolHttpUtil.getData(methodName, rpc);
		Message message = handler.obtainMessage();
		message.arg1 = 1;
		handler.sendMessage(message);
	}
	
}
