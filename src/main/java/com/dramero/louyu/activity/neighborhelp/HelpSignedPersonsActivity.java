/*
 * Lists the people who signed up for one neighbour-help post, given by the "id" intent extra, in a
 * pull-to-refresh list; tapping a row opens that user's profile. getHelpSignedList runs on a
 * background thread, stores the response in data and posts arg1 1, and the handler parses it and
 * passes the entries to setData. Paging follows the lastId cursor and the moreKey
 * append-or-replace rule, with Clist shared by setList, the adapter and the click listener. A
 * broadcast with action "louyu.help.person.selected" sets UtilManager.DeleteMyHelp to 1 and closes
 * the screen.
 */
package com.dramero.louyu.activity.neighborhelp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.me.PersonalInfomationActivity;
import com.dramero.louyu.adapter.NeighborHelpPersonsListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetHelpSignedVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/***
 * 已报名人员
 *
 */
public class HelpSignedPersonsActivity extends Activity implements XListView.IXListViewListener,View.OnClickListener {
	
	private TextView btn_left;
	private TextView btn_right;
	private TextView txt_title;
	private XListView listviewr;
	private NeighborHelpPersonsListViewAdapter adapter;
	private LinearLayout layout;
	/**
	 * Help post id from the intent, sent as helpId and copied into every row.
	 */
	private String id = "";
	private int pageSize = 10;
	/**
	 * 0 requests the first page; otherwise it holds the id of the last person received.
	 */
	private int lastId = 0;
	/**
	 * While 0, the next page replaces Clist; onLoadMore increments it so pages are appended.
	 */
	private int moreKey = 0;
	private PopupWindow pop;

	private List<Map<String, Object>> list;
	private List<Map<String, Object>> Clist;
	
	/**
	 * Status string from the intent, copied unchanged into every row under "status".
	 */
	private String status = "";
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only acts while this screen
	 * exists.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UtilManager.DeleteMyHelp = 1;
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_signed_person);
		App.getInstance().addActivity(this);
		
		id = getIntent().getStringExtra("id");
		status = getIntent().getStringExtra("status");
		
		IntentFilter filter = new IntentFilter("louyu.help.person.selected"); //创建IntentFilter对象
		registerReceiver(broadcastReceiver, filter);					//注册Broadcast Receiver
		
		findViews();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(broadcastReceiver);
	}


	private void findViews(){
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("已报名人员");
		btn_left.setOnClickListener(this);
		listviewr = (XListView) findViewById(R.id.id_listview_community_activities_signed_person);
		layout = (LinearLayout) findViewById(R.id.id_linear_help_signed);
		adapter = new NeighborHelpPersonsListViewAdapter(this);
		listviewr.setPullRefreshEnable(true);
		listviewr.setPullLoadEnable(false);
		listviewr.setXListViewListener(this);
		listviewr.setAdapter(adapter);
		listviewr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(HelpSignedPersonsActivity.this, PersonalInfomationActivity.class);
				// The row position is one ahead of the Clist index; the profile screen receives
				// the row's "userid".
				intent.putExtra("userId", Clist.get(position - 1).get("userid").toString());
				startActivity(intent);
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});
		// First load with lastId 0. The arg1 3 message only hides the progress dialog, because the
		// handler has no branch for it.
		UtilManager.showpProgressDialog("loading...", HelpSignedPersonsActivity.this);
		new Thread(){
					public void run() {
						getHelpSignedList("HelpGetEnrollList", id, lastId+"", pageSize+"");
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					};
				}.start();
	}
	/**
	 * During load-more (moreKey nonzero) the page is appended to Clist in place. Otherwise, or
	 * while Clist is still null, the page becomes Clist.
	 */
	public void setList(List<Map<String, Object>> list){
 		if(Clist != null){
 			if(moreKey!= 0){
 				for(int j=0;j<list.size();j++){
 					Clist.add(list.get(j));
 				}
 			}else{
 				 Clist = null;
 				 Clist = list;
 			}
 		}else{
 			Clist = list;
 		}
 	}
	/**
	 * Builds adapter rows from one page. More than 9 entries, a full page of 10, enables
	 * load-more, and fewer disables it. lastId is set from the last entry's id via
	 * Integer.valueOf, so a page ending with id 41 makes the next request send lastId 41. An empty
	 * page keeps the old cursor.
	 */
	public void setData(List<GetHelpSignedVO.ListEntity> listEntities){
		list = new ArrayList<Map<String,Object>>();
		if(listEntities.size()>9){
			listviewr.setPullLoadEnable(true);
		}else{
			listviewr.setPullLoadEnable(false);
		}
			for(int i = 0;i<listEntities.size();i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", listEntities.get(i).getId());
				map.put("userid", listEntities.get(i).getUserid());
				map.put("helpId", id+"");
				map.put("imageurl", listEntities.get(i).getHeadImg());
				map.put("name", listEntities.get(i).getNickname());
				map.put("from", listEntities.get(i).getRoom());
				map.put("whatsup", listEntities.get(i).getContent());
				map.put("phone", listEntities.get(i).getPhone());
				map.put("status", status);
				if(i==listEntities.size()-1){
					lastId = Integer.valueOf(listEntities.get(i).getId());
				}
				
				list.add(map);
			}
			// setList runs first because it may replace Clist before the adapter receives it.
			setList(list);
			adapter.setList(Clist);
			adapter.notifyDataSetChanged();
	}
	@Override
	public void onRefresh() {
		// Resetting both makes the server return the first page and setList replace the rows.
		lastId = 0;
		moreKey = 0;
		new Thread() {
			public void run() {
				getHelpSignedList("HelpGetEnrollList", id, lastId+"", pageSize+"");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			};
		}.start();
    }
	@Override
	public void onLoadMore() {
		// Appends the page that follows lastId from the previous load.
		moreKey++;
	    new Thread() {
			public void run() {
				getHelpSignedList("HelpGetEnrollList", id, lastId+"", pageSize+"");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			};
		}.start();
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
	 * Written by the worker thread before it posts arg1 1 and read by the handler on the UI
	 * thread.
	 */
	String data = null;
	//已报名列表
	public void getHelpSignedList(String methodName,String helpId,String lastId,String pageSize){
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid",SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", timeStamp+"");
		rpc.addProperty("helpId", helpId);
		rpc.addProperty("lastId", lastId);
		rpc.addProperty("pageSize", pageSize);
		data = CoolHttpUtil.getData(methodName, rpc);
	 	Message msg = handler.obtainMessage();
	 	msg.arg1 = 1;
	 	handler.sendMessage(msg);
	}
	Handler handler = new Handler(){
	 	public void handleMessage(android.os.Message msg) {
	 		super.handleMessage(msg);
	 		// Every message hides the progress dialog; only arg1 1 is parsed.
	 		UtilManager.hideProgressDialog();
	 		if(msg.arg1==1){
	 			listviewr.stopLoadMore();
	 			listviewr.stopRefresh();
	 			LogTrace.i("getHelpSignedList", "getHelpSignedList", data);
	 			if(data!=null&&!"".equals(data)){
					Gson gson = new Gson();
					GetHelpSignedVO getHelpSignedVO = gson.fromJson(data, GetHelpSignedVO.class);
					// Status 1 with a list updates the rows, and a null list leaves them as they
					// are. Another status disables load-more and shows the server's message; empty
					// or null data shows a server-error toast instead.
					if(getHelpSignedVO.getStatus()==1){
						List<GetHelpSignedVO.ListEntity> listEntities = getHelpSignedVO.getList();
						if(listEntities != null){
							setData(listEntities);
						}
					}else{
						listviewr.setPullLoadEnable(false);
						UtilManager.Toast(HelpSignedPersonsActivity.this, getHelpSignedVO.getMsg());
					}
	 			}else{
					UtilManager.Toast(HelpSignedPersonsActivity.this, "服务器错误");
				}
	 		}
	 	};
	 };
}
