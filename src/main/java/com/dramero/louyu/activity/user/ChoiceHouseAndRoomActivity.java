/*
 * Lets the user pick a building of a community or a room of a building, depending on the "key"
 * extra, and hands the pick back to the caller as a result intent. findViews chooses the mode,
 * shows a progress dialog and starts a worker thread that makes one SOAP call through
 * CoolHttpUtil. That call stores the raw JSON reply in data or Roomdata and posts a message whose
 * arg1 (1 or 2) tells the main-thread handler which field to parse. The parsed entries become maps
 * in list, which the adapter displays and the item click listener reads back to fill the result
 * extras.
 */
package com.dramero.louyu.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.ChoiceHouseAndRoomListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.GetBuildingListVO;
import com.dramero.louyu.vo.GetRoomListVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ChoiceHouseAndRoomActivity extends Activity implements View.OnClickListener{
	
	//============[基本布局]==================
	private TextView btn_left;
	private TextView btn_right;
	private TextView txt_title;
	//============[自定义布局]================
	private ListView listView;
	//============[变量]======================
	private ChoiceHouseAndRoomListViewAdapter adapter;
	/**
	 * Rows shown by the adapter and read by the click listener. setData fills them with the keys
	 * id and name, and setRoomData with id, name, room_id and unite_id, so the keys read on click
	 * must match the mode that filled the list.
	 */
	private List<Map<String,Object>> list;
	/**
	 * Copied from the "key" extra: "0" selects building mode and any other value selects room
	 * mode. findViews calls equals on it, so the extra is expected to be present.
	 */
	private String fromKey = "";
	private String communityId = "";
	private String houseId = "";
	
	/**
	 * Raw replies written on the worker thread and read by the handler on the main thread. Each
	 * one is assigned before the message that makes the handler read it is sent.
	 */
	String data = null;
	String Roomdata = null;
	
	/**
	 * Created in a field initializer while the activity is built on the main thread, so messages
	 * are handled there and may touch views. Every message hides the progress dialog, including
	 * the arg1 3 that each worker posts after its call and that matches no other branch.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if(msg.arg1==1){
				LogTrace.i("GetBuildingList", "GetBuildingList", data);
				// A null or empty reply is reported as a server error before Gson is used.
				if(data!=null&&!"".equals(data)){
					Gson gson = new Gson();
					GetBuildingListVO getBuildingListVO = gson.fromJson(data, GetBuildingListVO.class);
					// Only status 1 counts as success; any other status shows the server's msg.
					// Status 1 with a null list shows the "无数据" toast and leaves the old rows in
					// place.
					if(getBuildingListVO.getStatus()==1){
						List<GetBuildingListVO.ListEntity> list = getBuildingListVO.getList();
						if (list!=null) {
							setData(list);
						}else{
							UtilManager.Toast(ChoiceHouseAndRoomActivity.this, "无数据");
						}
					}else{
						UtilManager.Toast(ChoiceHouseAndRoomActivity.this, getBuildingListVO.getMsg());
					}
				}else{
					UtilManager.Toast(ChoiceHouseAndRoomActivity.this, "服务器错误");
				}
				
				
			}else if(msg.arg1==2){
				LogTrace.i("GetRoomList", "GetRoomList", Roomdata);
				if(Roomdata!=null&&!"".equals(Roomdata)){
					Gson gson = new Gson();
					GetRoomListVO getRoomListVO = gson.fromJson(Roomdata, GetRoomListVO.class);
					if(getRoomListVO.getStatus()==1){
						List<com.dramero.louyu.vo.GetRoomListVO.ListEntity> list = getRoomListVO.getList();
						if (list!=null) {
							setRoomData(list);
						}else{
							UtilManager.Toast(ChoiceHouseAndRoomActivity.this, "无数据");
						}
					}else{
						UtilManager.Toast(ChoiceHouseAndRoomActivity.this, getRoomListVO.getMsg());
					}
				}else{
					UtilManager.Toast(ChoiceHouseAndRoomActivity.this, "服务器错误");
				}
				
				
			}else if(msg.arg1 ==3){
				
				
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_house_and_room);
		App.getInstance().addActivity(ChoiceHouseAndRoomActivity.this);

		fromKey = getIntent().getStringExtra("key");
		communityId = getIntent().getStringExtra("communityId");
		houseId = getIntent().getStringExtra("houseId");
		findViews();
	}
	
	private void findViews() {
		//===[基本属性设置]===
		btn_left  = (TextView)findViewById(R.id.top_left_btn);
		btn_right = (TextView)findViewById(R.id.top_right_btn);
		txt_title = (TextView)findViewById(R.id.top_title);
		
		
		btn_left.setOnClickListener(this);
		//===[自定义控件设置]===
		listView = (ListView)findViewById(R.id.id_listview_choice_house_and_room);
		adapter = new ChoiceHouseAndRoomListViewAdapter(ChoiceHouseAndRoomActivity.this);
		listView.setAdapter(adapter);

		UtilManager.showpProgressDialog("loading...", this);
		// Building mode loads buildings for communityId; any other mode loads rooms for houseId.
		if (fromKey.equals("0")) {
			txt_title.setText("选择楼栋");
			new Thread(){
				public void run() {
					GetBuildingList("getBuildingList", communityId);
					Message message = handler.obtainMessage();
					message.arg1 = 3;
					handler.sendMessage(message);
				};
			}.start();
		}else{
			txt_title.setText("选择室号");
			new Thread(){
				public void run() {
					GetRoomList("getRoomList", houseId);
					Message message = handler.obtainMessage();
					message.arg1 = 3;
					handler.sendMessage(message);
				};
			}.start();
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Building mode returns house and id; room mode returns room, room_id and
				// unite_id. The intent is not started here: setResult only hands its extras back
				// to the activity that asked for a result.
				Intent intent = new Intent(ChoiceHouseAndRoomActivity.this, BangCommunityActivity.class);
				if (fromKey.equals("0")) {
					intent.putExtra("house", list.get(position).get("name").toString());
					intent.putExtra("id", list.get(position).get("id").toString());
				}else{
					intent.putExtra("room", list.get(position).get("name").toString());
					intent.putExtra("room_id", list.get(position).get("room_id").toString());
					intent.putExtra("unite_id", list.get(position).get("unite_id").toString());
				}
				
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});
	}
	
	/**
	 * Turns each building entry into a row map holding its name and id, then gives the new list to
	 * the adapter and redraws it.
	 */
	private void setData(List<GetBuildingListVO.ListEntity> buildings) {
		list = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < buildings.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", "");
			map.put("name", buildings.get(i).getName());
			map.put("id", buildings.get(i).getId());
			list.add(map);
		}
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	private void setRoomData(List<com.dramero.louyu.vo.GetRoomListVO.ListEntity> rooms) {
		list = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < rooms.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// In room mode the click listener reads room_id and unite_id, not id, so id stays an
			// empty string.
			map.put("id", "");
			map.put("name", rooms.get(i).getName());
			map.put("room_id", rooms.get(i).getRoomid());
			map.put("unite_id", rooms.get(i).getUnitid());
			list.add(map);
		}
		
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break; 
		default:
			break;
		}
	}
	
	/**
	 * Runs on the worker thread. It sends the community id under the property name commuity_id,
	 * stores the value returned by CoolHttpUtil.getData in data and posts arg1 1 so the handler
	 * parses it as a building list.
	 */
	public void GetBuildingList(String methodName,String commuity_id){
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		rpc.addProperty("commuity_id", commuity_id);
		
		data = CoolHttpUtil.getData(methodName, rpc);
		Message message = handler.obtainMessage();
		message.arg1 = 1;
		handler.sendMessage(message);
	}
	
	/**
	 * Worker-thread counterpart for rooms. It sends building_id, stores the reply in Roomdata and
	 * posts arg1 2.
	 */
	public void GetRoomList(String methodName,String building_id){
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		rpc.addProperty("building_id", building_id);
		
		Roomdata = CoolHttpUtil.getData(methodName, rpc);
		Message message = handler.obtainMessage();
		message.arg1 = 2;
		handler.sendMessage(message);
	}
}
