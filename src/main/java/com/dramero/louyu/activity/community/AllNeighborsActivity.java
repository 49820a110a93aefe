/*
 * Shows the community's users in a pull-to-refresh list fetched page by page through the
 * CommuityGetUserList SOAP method. Every fetch runs GetNeighbor on a worker thread, which stores
 * the raw reply in neighhorData and posts arg1 4 to handler; the handler parses the reply and
 * passes the entries to setData. setData turns them into maps, moves the lastId cursor to the last
 * entry and calls setList. setList appends to Clist while moreKey is non-zero and replaces it when
 * moreKey is zero. Tapping a row opens that user's profile by id.
 */
package com.dramero.louyu.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.me.PersonalInfomationActivity;
import com.dramero.louyu.adapter.CommunityNeighborListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.ExpandableListViewOrGridView;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetNeighborVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 所有邻居界面
 * 
 */
public class AllNeighborsActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
	private TextView btn_left,btn_right,txt_title;
	private XListView listview_neighbor;
	/**
	 * neighborList holds only the newest page; Clist is the list given to the adapter and the one
	 * item clicks index into.
	 */
	private List<Map<String,Object>> neighborList,Clist;//用于存放邻居用户的抽象数据List
	private CommunityNeighborListViewAdapter adapter;
	
	private int pageSize = 10;//每页显示的条目数
	private int lastId = 0;//每页显示的最后一条数据id
	private int moreKey = 0;//加载更多的次数，为0时表示刷新
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_neighbor);
		App.getInstance().addActivity(this);
		findViews();
	}
	
	private void findViews(){
		btn_left = (TextView)findViewById(R.id.top_left_btn);
		btn_right=(TextView)findViewById(R.id.top_right_btn);
		txt_title=(TextView)findViewById(R.id.top_title);
		txt_title.setText("所有邻居");
		btn_left.setOnClickListener(this);
		
		listview_neighbor=(XListView)findViewById(R.id.ll_main_listView);
		listview_neighbor.setPullRefreshEnable(true);
		listview_neighbor.setPullLoadEnable(false);
		listview_neighbor.setXListViewListener(this);
		listview_neighbor.setRefreshTime(new Date().toLocaleString());
		adapter=new CommunityNeighborListViewAdapter(this);
		listview_neighbor.setAdapter(adapter);
		// Clist is read at position - 1, so the first data row sits at list position 1.
		listview_neighbor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AllNeighborsActivity.this, PersonalInfomationActivity.class);
				intent.putExtra("userId", Clist.get(position-1).get("id").toString());
				startActivity(intent);
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});
		
		UtilManager.showpProgressDialog("loading...", this);
		// The first page is requested with lastId 0 and moreKey still 0, so its result sets Clist.
		new Thread() {
			public void run() {
				GetNeighbor("CommuityGetUserList",""+lastId,""+pageSize);
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		}.start();
	}

	String neighhorData = null;
	/**
	 * The string parameters shadow the fields of the same name. The arg1 4 message posted here
	 * carries the reply; the arg1 3 message its callers post afterwards only hides the progress
	 * dialog.
	 */
	public void GetNeighbor(String methodName, String lastId,
			String pageSize) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid",SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("lastId", lastId);
		rpc.addProperty("pageSize", pageSize);
		neighhorData = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 4;
		handler.sendMessage(msg);
	}
	
	/**
	 * Built on the main thread with the activity, so its work on views runs there. For arg1 4 it
	 * first stops both list indicators, then handles one of three cases: a null or empty reply, a
	 * status other than 1 (which also turns off load-more), or a status-1 list. A null list
	 * changes nothing.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if (msg.arg1 == 4) {
				listview_neighbor.stopLoadMore();
				listview_neighbor.stopRefresh();
				LogTrace.i("neighhorData", "neighhorData", neighhorData);
				if (neighhorData != null && ! "".equals(neighhorData)) {
					Gson gson = new Gson();
					GetNeighborVO getNeighborVO = gson.fromJson(neighhorData,GetNeighborVO.class);
					if((getNeighborVO.getStatus()) == 1){
						List<GetNeighborVO.ListEntity> listEntities = getNeighborVO.getList();
						if (listEntities != null) {
							setData(listEntities);
						}
					}else{
						listview_neighbor.setPullLoadEnable(false);
						UtilManager.Toast(AllNeighborsActivity.this, getNeighborVO.getMsg());
					}
				}else {
					UtilManager.Toast(AllNeighborsActivity.this, "服务器错误");
				}
			}
		};
	};
	/**
	 * 填充用户数据
	 * @param listEntities
	 */
	public void setData(List<GetNeighborVO.ListEntity> listEntities){
		neighborList = new ArrayList<Map<String,Object>>();
		// A page of at least pageSize items allows another load, e.g. 10 items enable it and 7
		// disable it.
		if (listEntities.size() > (pageSize - 1)) {
			//该页数据已满pageSize条时，允许加载更多
			listview_neighbor.setPullLoadEnable(true);
		}else{
			listview_neighbor.setPullLoadEnable(false);
		}
		// lastId becomes the id of the last entry and is the cursor for the next onLoadMore; ids
		// 31 to 40 leave it at 40. An empty page leaves lastId as it was.
		for(int i =0;i<listEntities.size();i++){
			Map<String,Object> map=new HashMap<String,Object>(); 
			map.put("id",listEntities.get(i).getId());//邻居ID
			map.put("imageurl", listEntities.get(i).getHeadImage());
			map.put("name", listEntities.get(i).getName());
			map.put("from", listEntities.get(i).getRoom());
			map.put("whatsup", listEntities.get(i).getSignature());
			neighborList.add(map);
			if (i == (listEntities.size() - 1)) {
				lastId = listEntities.get(i).getId();
			}
		}
		setList(neighborList);
		adapter.setList(Clist);
		adapter.notifyDataSetChanged();
		ExpandableListViewOrGridView.setListViewHeightBasedOnChildren(listview_neighbor);
	}
	
	/**
	 * After a refresh followed by two loads of 10, Clist holds 30 maps. While Clist is still null,
	 * the call just takes list, whatever moreKey is.
	 */
	public void  setList(List<Map<String,Object>> list)
	{
		if(Clist!=null){
			if (moreKey != 0) {
				//加载更多数据
				for(int j=0; j<list.size(); j++)
				{
					Clist.add(list.get(j));
				}
			}else{
				//刷新最新数据
				Clist = null;
				Clist=list;
			}
		}else{
			Clist=list;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			this.finish();
			break;
		default:
			return;
		}
	}

	/**
	 * Zeroing both makes the next reply start again from the first page and replace Clist rather
	 * than append to it.
	 */
	@Override
	public void onRefresh() {
		lastId = 0;
		moreKey = 0;
		new Thread() {
			public void run() {
				GetNeighbor("CommuityGetUserList",""+lastId,""+pageSize);
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		}.start();	
	}

	/**
	 * Any non-zero moreKey makes setList append; the request continues from the lastId saved by
	 * the previous setData.
	 */
	@Override
	public void onLoadMore() {
		moreKey++;
		new Thread() {
			public void run() {
				GetNeighbor("CommuityGetUserList",""+lastId,""+pageSize);
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		}.start();	
	}
}
