/*
 * Lets the user publish a neighbor-help request made of free text, a tag picked from a grid, an
 * optional reward and the device location. A Baidu LocationClient fills the coordinate fields in
 * the background. The publish button starts a worker thread that sends a SOAP request, stores the
 * reply in the shared data field and posts a message to the handler on the main thread. The
 * handler parses the reply as JSON into a PublicVO and closes the screen when the status is 1.
 */
package com.dramero.louyu.activity.neighborhelp;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.AddNeighborHelpTagGridViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.Consts;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.ExpandableListViewOrGridView;
import com.dramero.louyu.vo.PublicVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AddNeighborHelpActivity extends Activity implements OnClickListener{
	private TextView btn_left,btn_right,txt_title,txt_tag,txt_money;
	private AddNeighborHelpTagGridViewAdapter adapter;
	private GridView gridView;
	private LinearLayout linear;
	private EditText et_content;
	private List<Map<String, Object>> list;
	private PopupWindow pop;
	/**
	 * Sent as the price when the reward popup is never confirmed; the confirm handler in
	 * initPopwindow overwrites it.
	 */
	private String money="0";
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * These stay 0 until the first location callback, and are then sent as they are, so a request
	 * published before a fix carries 0.0 coordinates.
	 */
	private double mLat1 = 0;
	private double mLon1 = 0;
	/**
	 * Written by the worker thread in AddNeighBorHelp and read by the handler only after the
	 * message posted from that method arrives.
	 */
	String data = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_neighbor_help);
		App.getInstance().addActivity(this);
		findViews();
	}

	private void findViews() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		btn_left=(TextView) findViewById(R.id.top_left_btn);
		btn_right=(TextView) findViewById(R.id.top_right_btn);
		txt_title=(TextView) findViewById(R.id.top_title);
		txt_title.setText(" 我要");
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("发布");
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		et_content=(EditText) findViewById(R.id.id_edit_add_neighbor_help_content);
		gridView=(GridView) findViewById(R.id.id_grid_view_add_neighbor_help);
		linear=(LinearLayout) findViewById(R.id.id_linear_add_neighbor_help);
		txt_tag=(TextView) findViewById(R.id.id_txt_add_neighbor_help_tag);
		txt_money=(TextView) findViewById(R.id.id_txt_add_neighbor_help_money);
		txt_money.setOnClickListener(this);
		txt_tag.setOnClickListener(this);
		adapter=new AddNeighborHelpTagGridViewAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list is filled by setData before the grid can be clicked, so position
				// indexes the same maps the adapter shows.
				txt_tag.setText(list.get(position).get("name").toString());
				
			}
		});
		setData();
		ExpandableListViewOrGridView.setListViewHeightBasedOnChildren(gridView, 3);
		// Location is also configured and started in onResume, which runs right after onCreate, so
		// start is called twice on first launch.
		UtilManager.initLocation(mLocationClient);
		mLocationClient.start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		UtilManager.initLocation(mLocationClient);
		mLocationClient.start();
	}
	@Override
	protected void onStop() {
		// Paired with the start in onResume, so location updates are stopped while the screen is
		// not visible.
		mLocationClient.stop();
		super.onStop();
	}
	public void setData(){
		list=new ArrayList<Map<String,Object>>();
		for (int i = 0; i < Consts.NeighborHelpTags.length; i++) {
			
			HashMap<String, Object> map=new HashMap<String, Object>();
			// The id is just the index into Consts.NeighborHelpTags; only the name is read back
			// when a cell is clicked.
			map.put("id", i);
			map.put("name", Consts.NeighborHelpTags[i]);
			list.add(map);
		}
		
		
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		ExpandableListViewOrGridView.setListViewHeightBasedOnChildren(gridView, 3);
	}

	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.top_left_btn:
		AddNeighborHelpActivity.this.finish();
		AddNeighborHelpActivity.this.overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
	case R.id.top_right_btn:
		// Both the content and a chosen tag must be non-empty, otherwise nothing is sent and the
		// same toast covers either case.
		if(TextUtils.isEmpty(et_content.getText().toString())||TextUtils.isEmpty(txt_tag.getText().toString())){
			UtilManager.Toast(this, "未输入任何需求内容");
		}else {
			UtilManager.showpProgressDialog("loading...", AddNeighborHelpActivity.this);
			new Thread(){
				@Override
				public void run() {
					// Longitude is passed before latitude, and each double becomes a string by
					// concatenation, for example 0.0 when no fix has arrived yet.
					AddNeighBorHelp("HelpPublish", txt_tag.getText().toString(), et_content.getText().toString(), money,""+ mLon1, ""+mLat1);
					// This second message, with arg1 3, matches no case in the handler, so its
					// only effect is another hideProgressDialog call.
					Message msg=handler.obtainMessage();
					msg.arg1=3;
					handler.sendMessage(msg);
				}
			}.start();
			
		}
		break;
	case R.id.id_txt_add_neighbor_help_tag:
		UtilManager.hintKbTwo(this);
		break;
	case R.id.id_txt_add_neighbor_help_money:
		initPopwindow();
		break;
	default:
		break;
	}
		
	}
	public void AddNeighBorHelp(String methodName,String type,String content,String price,String lng,String lat) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace,
				methodName);
		// One timestamp feeds both the token and the timeStamp property, so the two values sent
		// always match.
		long timeStamp=System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", timeStamp+"");
		rpc.addProperty("type",type);
		rpc.addProperty("content",content);
		rpc.addProperty("price",price);
		rpc.addProperty("lng",lng);
		rpc.addProperty("lat",lat);
        // Blocking network call, which is why it runs on the thread started in onClick and hands
        // its result to the handler rather than touching views here.
        data = CoolHttpUtil.getData(methodName, rpc);
        Message msg=handler.obtainMessage();
        msg.arg1=1;
        handler.sendMessage(msg);

	}
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Runs for every message, so the progress dialog is hidden whatever the outcome.
			UtilManager.hideProgressDialog();
			switch (msg.arg1) {
			case 1:
				LogTrace.i("AddNeighBorHelp", "AddNeighBorHelp", data);
				// A null or empty reply is reported as a server error without calling Gson.
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					PublicVO publicVO = gson.fromJson(data, PublicVO.class);
					if (publicVO.getStatus() == 1) {
						// The flag is set to 1 before the activity finishes, after a success
						// status of 1.
						UtilManager.AddHelp=1;
						UtilManager.Toast(AddNeighborHelpActivity.this, "发布成功，下拉刷新可查看");
						AddNeighborHelpActivity.this.finish();
						AddNeighborHelpActivity.this.overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
					} else {
						UtilManager.Toast(AddNeighborHelpActivity.this,
								publicVO.getMsg());
					}
				} else {
					UtilManager.Toast(AddNeighborHelpActivity.this, "服务器错误");
				}
				break;
			}

		}

	};
	public void initPopwindow(){
		
		View layout=LayoutInflater.from(this).inflate(R.layout.pop_item_neighbor_help_money, null);
		
		TextView txt_confirm=(TextView) layout.findViewById(R.id.id_txt_pop_item_confirm);
		final EditText e_content=(EditText) layout.findViewById(R.id.id_edit_pop_add_neighbor_help_money);
		TextView txt_cancel=(TextView) layout.findViewById(R.id.id_txt_pop_cancel);

		txt_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For input 15 the label reads 悬赏￥15; for empty input it reads 悬赏￥0, because the
				// appended text is empty.
				if(e_content.getText()!=null&&!"".equals(e_content.getText().toString())){
					txt_money.setText("悬赏￥"+e_content.getText().toString());
				}else {
				
				txt_money.setText("悬赏￥0"+e_content.getText().toString());
				}
				// The text is stored as the price; an empty field keeps the "0" shown.
				money="".equals(e_content.getText().toString())?"0":e_content.getText().toString();
				pop.dismiss();
				
			}
		});
		
		txt_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				
			}
		});
        // A new full-screen popup is built on each click of the money label, and pop always refers
        // to the latest one, which the two buttons dismiss.
        pop=new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Focusable lets the EditText inside the popup take keyboard input.
        pop.setFocusable(true);
        // On older Android versions a PopupWindow only dismisses on back or outside touches when
        // it has a background drawable.
        pop.setBackgroundDrawable(new BitmapDrawable());
        // The linear layout only provides the window to attach to; the popup is centered with no
        // offset.
        pop.showAtLocation(linear, Gravity.CENTER, 0, 0);
    }
	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			//Receive Location
			StringBuffer sb = new StringBuffer(256);
			// The buffer is used only for the log line; the fields below are read directly from
			// the location.
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			
			// Overwritten on each callback, but the client is stopped right after, so one fix is
			// taken per start.
			mLat1 = location.getLatitude();
			mLon1 = location.getLongitude();
			
			Log.i("louyuAdd", sb.toString());
			// Stopping here ends updates after the first fix; onResume starts the client again, so
			// a fresh position is taken each time the screen returns.
			mLocationClient.stop();
		}
	}
}
