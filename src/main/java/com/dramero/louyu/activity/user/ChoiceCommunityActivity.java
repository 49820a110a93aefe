/*
 * Loads the communities of one city over SOAP and lets the user pick one. onCreate shows a
 * progress dialog and starts a worker thread running GetCommunityList, which stores the raw JSON
 * reply in data and posts a message. handleMessage, on the main thread, hides the dialog, parses
 * the reply with Gson and fills the list. A tapped row is looked up in communities by position, so
 * adapter rows and that list must stay in the same order.
 */
package com.dramero.louyu.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.GetCommunityListVO;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 选择小区：lists the communities of the city in the "cityCode" extra and returns the one tapped
 * with RESULT_OK and the extras "community" and "communityId".
 */
public class ChoiceCommunityActivity extends Activity {

	/**
	 * Holds display names only; ids are read from communities.
	 */
	private ArrayAdapter<String> adapter;
	/**
	 * Starts empty and is replaced only by a non-empty reply, which is also when the adapter is
	 * rebuilt, keeping indexes aligned.
	 */
	private List<GetCommunityListVO.ListEntity> communities = new ArrayList<GetCommunityListVO.ListEntity>();
	/** Written by the worker thread before its message is posted, read in handleMessage. */
	String data = null;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			// Only arg1 1, the value GetCommunityList posts, is handled.
			if (msg.arg1 == 1) {
				LogTrace.i("getCommunityList", "getCommunityList", data);
				// A null or empty reply counts as a server error; Gson parses only non-empty text.
				if (data != null && !"".equals(data)) {
					GetCommunityListVO vo = new Gson().fromJson(data, GetCommunityListVO.class);
					// Status 1 means success; any other status shows the reply's msg.
					if (vo.getStatus() == 1) {
						if (vo.getList() != null && vo.getList().size() > 0) {
							communities = vo.getList();
							// Clearing first stops a reload from appending to old names;
							// ArrayAdapter.add refreshes the list by default.
							adapter.clear();
							for (GetCommunityListVO.ListEntity community : communities) {
								adapter.add(community.getName());
							}
						} else {
							UtilManager.Toast(ChoiceCommunityActivity.this, "无数据");
						}
					} else {
						UtilManager.Toast(ChoiceCommunityActivity.this, vo.getMsg());
					}
				} else {
					UtilManager.Toast(ChoiceCommunityActivity.this, "服务器错误");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_list);
		App.getInstance().addActivity(this);
		((TextView) findViewById(R.id.top_title)).setText("选择小区");
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});
		ListView listView = (ListView) findViewById(R.id.id_listview_choice);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("community", communities.get(position).getName());
				intent.putExtra("communityId", communities.get(position).getId());
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});

		// A missing extra is sent as an empty citycode rather than null.
		final String cityCode = getIntent().getStringExtra("cityCode");
		UtilManager.showpProgressDialog("loading...", this);
		// The network call stays off the main thread; its result comes back only through handler.
		new Thread() {
			public void run() {
				GetCommunityList("getCommunityList", cityCode == null ? "" : cityCode);
			}
		}.start();
	}

	/** Runs on a worker thread; the reply goes to the handler as arg1 1. */
	public void GetCommunityList(String methodName, String citycode) {
		// methodName names both the SOAP method and the reply fetched by CoolHttpUtil.getData.
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		// The same timestamp goes into the token and into its own property, so both refer to one
		// moment.
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("citycode", citycode);
		// Assigned before the message is sent, so handleMessage reads this reply.
		data = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}
}
