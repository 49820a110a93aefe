/*
 * Shows a paged list of repair records fetched by a SOAP call, with title buttons to go back or
 * add a record, and opens a detail screen for a tapped row. onCreate, onRefresh and onLoadMore
 * each start a worker thread that calls getRepairList, which stores the raw JSON reply in the
 * shared data field and posts to handler. On the main thread handler parses it and calls setData,
 * which turns each entry into a map, records the paging cursor and, through setList, replaces or
 * extends Clist before redrawing. lastId and moreKey decide whether a reply starts over or
 * appends.
 */
package com.dramero.louyu.activity.property;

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
import com.dramero.louyu.activity.addpic.AddTopicsAndPrepairActivity;
import com.dramero.louyu.adapter.PropertyRepairListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetRepairListVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class PropertyRepairActivity extends Activity implements
		XListView.IXListViewListener, View.OnClickListener {
	private TextView btn_left, btn_right, txt_title;
	private XListView listview_repair;
	private PropertyRepairListViewAdapter adapter;
	/**
	 * A lastId of 0 requests from the start, and moreKey counts
	 * load-more calls since the last refresh.
	 */
	private int pageSize = 10, lastId = 0, moreKey = 0;

	/**
	 * list holds the page just converted; Clist is the accumulated list given to the adapter and
	 * indexed by row clicks.
	 */
	private List<Map<String, Object>> list, Clist;
	/**
	 * Raw reply written by the worker thread in getRepairList and read by handler; each request
	 * overwrites it.
	 */
	String data = null;

	/**
	 * Runs on the main thread; every message hides the progress dialog, and only arg1 1 carries a
	 * reply to parse.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			switch (msg.arg1) {
			// arg1 == 1: the repair list request has returned
			case 1:
				listview_repair.stopLoadMore();
				listview_repair.stopRefresh();
				LogTrace.i("getRepairList", "getRepairList", data);
				// A null or empty reply shows a fixed error toast and leaves the list as it was.
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					GetRepairListVO vo = gson.fromJson(data,
							GetRepairListVO.class);
					// A status other than 1 turns off load-more and shows the reply's msg text.
					if (vo.getStatus() == 1) {
						List<GetRepairListVO.ListEntity> listEntities = vo.getList();

						if (listEntities != null) {
							setData(listEntities);
						}
					} else {
						listview_repair.setPullLoadEnable(false);
						UtilManager.Toast(PropertyRepairActivity.this,
								vo.getMsg());
					}

				} else {
					UtilManager.Toast(PropertyRepairActivity.this,
							"服务器错误");
				}

				break;

			// Each worker thread also posts arg1 3 after its request; it lands here and only
			// repeats the dialog hide.
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_repair);
		App.getInstance().addActivity(this);
		findViews();
	}

	private void findViews() {
		this.btn_left = (TextView) findViewById(R.id.top_left_btn);
		this.btn_right = (TextView) findViewById(R.id.top_right_btn);
		this.txt_title = (TextView) findViewById(R.id.top_title);
		btn_right.setVisibility(View.VISIBLE);
		this.btn_right.setText("添加");
		this.btn_left.setOnClickListener(this);
		this.btn_right.setOnClickListener(this);
		this.txt_title.setText("我的报修");
		listview_repair = (XListView) findViewById(R.id.ll_main_listView);
		this.listview_repair.setPullRefreshEnable(true);
		this.listview_repair.setPullLoadEnable(false);
		this.listview_repair.setXListViewListener(this);
		this.listview_repair.setRefreshTime(new Date().toLocaleString());
		adapter = new PropertyRepairListViewAdapter(PropertyRepairActivity.this);
		this.listview_repair.setAdapter(adapter);

		listview_repair.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PropertyRepairActivity.this,
						PropertyRepairDetailsActivity.class);

				// Clist is indexed by position minus one, so row position 1 opens the first entry;
				// its id goes to the detail screen as a string.
				intent.putExtra("id", Clist.get(position - 1).get("id")
						.toString());
				startActivity(intent);
				overridePendingTransition(R.anim.bg_alpha_in,
						R.anim.bg_alpha_out);
			}

		});

		lastId = 0;
		moreKey = 0;

		UtilManager.showpProgressDialog("loading...",
				PropertyRepairActivity.this);

		new Thread() {

			@Override
			public void run() {
				getRepairList("RepairGetList", lastId + "",
						pageSize + "");

				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}

		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the static AddRepairs flag is 1 the list reloads from the start, and the flag is
		// cleared so later resumes don't reload again.
		if (UtilManager.AddRepairs == 1) {
			this.onRefresh();
			UtilManager.AddRepairs = 0;
		}
	}

	/**
	 * With moreKey nonzero the page is appended to Clist; otherwise Clist is replaced, so a
	 * refresh drops earlier pages. On the first call Clist is simply set.
	 */
	public void setList(List<Map<String, Object>> lists) {
		if (Clist != null) {
			if (moreKey != 0) {
				for (int j = 0; j < lists.size(); j++) {
					Clist.add(lists.get(j));
				}

			} else {
				Clist = null;
				Clist = lists;
			}

		} else {
			Clist = lists;
		}
	}

	public void setData(List<GetRepairListVO.ListEntity> listEntities) {
		// More than 9 entries, a full page of 10, enables load-more; a shorter page disables it.
		if (listEntities.size() > 9) {
			listview_repair.setPullLoadEnable(true);
		} else {
			listview_repair.setPullLoadEnable(false);
		}
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < listEntities.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", listEntities.get(i).getId());
			map.put("name", listEntities.get(i).getNickName());
			map.put("imageurl", listEntities.get(i).getHeadImage());
			map.put("from", listEntities.get(i).getRoom());
			map.put("time", listEntities.get(i).getTm());
			map.put("content", listEntities.get(i).getContent());
			map.put("status", listEntities.get(i).getState());
			map.put("type", listEntities.get(i).getImageNum());
			map.put("images", listEntities.get(i).getImageList());
			// The last entry's id becomes lastId, the cursor sent by the next load-more; ids 30
			// down to 21 leave lastId 21. An empty page leaves lastId unchanged.
			if (i == listEntities.size() - 1) {
				lastId = listEntities.get(i).getId();
			}

			list.add(map);
		}
		setList(list);
		// The adapter receives Clist itself, so later appends in setList change its data before
		// notifyDataSetChanged.
		adapter.setList(Clist);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onRefresh() {
		// Resetting both makes the request start from the beginning and makes setList replace
		// Clist.
		lastId = 0;
		moreKey = 0;
		new Thread() {

			@Override
			public void run() {
				getRepairList("RepairGetList", lastId + "",
						pageSize + "");

				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}

		}.start();

	}

	@Override
	public void onLoadMore() {
		// A nonzero moreKey makes setList append; lastId still holds the previous page's last id.
		moreKey++;
		new Thread() {

			@Override
			public void run() {
				getRepairList("RepairGetList", lastId + "",
						pageSize + "");

				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}

		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_left_btn:

			this.finish();
			this.overridePendingTransition(R.anim.bg_alpha_in,
					R.anim.bg_alpha_out);
			break;
		case R.id.top_right_btn:
			Intent intent = new Intent(PropertyRepairActivity.this,
					AddTopicsAndPrepairActivity.class);
			intent.putExtra("fromkey", "prepair");
			startActivity(intent);
			this.overridePendingTransition(R.anim.bg_alpha_in,
					R.anim.bg_alpha_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Blocks until the reply arrives, so it is only called from the worker threads.
	 */
	public void getRepairList(String methodName, String lastId, String pageSize) {
		SoapObject request = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		// The token is derived from the same timestamp that is sent as timeStamp, so both use this
		// one value.
		request.addProperty("token",
				UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		request.addProperty("uid",
				SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		request.addProperty("timeStamp", timeStamp + "");
		request.addProperty("lastId", lastId);
		request.addProperty("pageSize", pageSize);
		// The reply is stored before arg1 1 is posted, so handler reads it only after this
		// assignment.
		data = CoolHttpUtil.getData(methodName, request);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

}
