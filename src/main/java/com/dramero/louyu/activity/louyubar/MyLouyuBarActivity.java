/*
 * Shows the posts returned by GetMyBarList for the locally stored uid in a pull-to-refresh list,
 * and deletes one after the user confirms. Each network call runs on a new worker thread. The
 * worker stores the raw SOAP reply in a field and posts a message, and the main-thread handler
 * parses it with Gson and updates the list. Paging is keyed by the id of the last loaded post, and
 * moreKey decides whether a result replaces or extends Clist. A "bar.delete.my" broadcast carrying
 * a row index opens the delete confirmation.
 */
package com.dramero.louyu.activity.louyubar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.MyLouyuBarListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetTopicsListVO;
import com.dramero.louyu.vo.GetTopicsListVO.ListEntity;
import com.dramero.louyu.vo.PublicVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 我的发布
 */
public class MyLouyuBarActivity extends Activity implements OnClickListener, XListView.IXListViewListener {
	private TextView btn_left;
	private TextView btn_right;
	private TextView txt_title;

	private XListView listview_single;
	/**
	 * Holds only the page most recently converted in setData. Clist is the accumulated list that
	 * the adapter shows and that clicks and deletions index into.
	 */
	private List<Map<String, Object>> list;
	private List<Map<String, Object>> Clist;
	private MyLouyuBarListViewAdapter adapter;
	private PopupWindow pop;
	private LinearLayout linear;

	/**
	 * setData turns load-more on when a page has more than nine entries, so a full page of 10
	 * suggests more may follow.
	 */
	private int pageSize = 10;
	/**
	 * Paging cursor: 0 asks for the first page. Example: if a page ends with post id 57, the next
	 * load-more sends lastId "57".
	 */
	private int lastId = 0;
	/**
	 * Zero means the next result replaces Clist. onLoadMore increments it so results are appended,
	 * and onCreate and onRefresh reset it.
	 */
	private int moreKey = 0;
	/**
	 * Row index from the latest delete broadcast. The handler removes this index from Clist once
	 * the server confirms the delete.
	 */
	private int deletePosition = 0;

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The index arrives as a string extra, so a missing or non-numeric value makes
			// Integer.valueOf throw NumberFormatException.
			deletePosition = Integer.valueOf(intent.getStringExtra("deletePosition"));
			initPopwindowDelete(deletePosition);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_louyu_bar);
		App.getInstance().addActivity(this);
		IntentFilter intentFilter = new IntentFilter("bar.delete.my");
		// Paired with the unregister in onDestroy, so delete broadcasts are heard only while the
		// activity exists.
		registerReceiver(broadcastReceiver, intentFilter);
		findViews();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private void findViews() {
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("我的发布");
		btn_left.setOnClickListener(this);
		listview_single = (XListView) findViewById(R.id.ll_main_listView);
		linear = (LinearLayout) findViewById(R.id.id_linear_my_bar);

		listview_single.setPullRefreshEnable(true);
		listview_single.setPullLoadEnable(false);
		listview_single.setXListViewListener(this);
		listview_single.setRefreshTime(new Date().toLocaleString());
		adapter = new MyLouyuBarListViewAdapter(this);
		listview_single.setAdapter(adapter);

		listview_single.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyLouyuBarActivity.this, BarDetailsActivity.class);
				// Clist indices are taken as one less than the row position, so the row at
				// position 1 opens the first post.
				intent.putExtra("id", Clist.get(position - 1).get("id").toString());
				startActivity(intent);
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});

		moreKey = 0;
		lastId = 0;

		listview_single.setPullLoadEnable(false);
		UtilManager.showpProgressDialog("loading...", MyLouyuBarActivity.this);
		new Thread() {
			public void run() {
				// getMyTopicsList posts its own arg1 1 message first. The arg1 3 message that
				// follows matches no handler branch and only hides the progress dialog again.
				getMyTopicsList("GetMyBarList", lastId + "", pageSize + "");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * With moreKey nonzero, the page is appended to Clist. Otherwise, or while Clist is still
	 * null, the page becomes Clist itself.
	 */
	public void setList(List<Map<String, Object>> dataList) {
		if (Clist != null) {
			if (moreKey != 0) {
				for (int i = 0; i < dataList.size(); i++) {
					Clist.add(dataList.get(i));
				}
			} else {
				Clist = null;
				Clist = dataList;
			}
		} else {
			Clist = dataList;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs on the main thread from the handler. It copies each entity into a map, advances lastId,
	 * merges the maps into Clist and redraws. An empty page leaves lastId unchanged, and on a
	 * refresh it replaces Clist with an empty list.
	 */
	public void setData(List<ListEntity> dataList) {
		list = new ArrayList<Map<String, Object>>();
		// Example: a page of 10 turns load-more on, and a page of 7 turns it off.
		if (dataList.size() > 9) {
			listview_single.setPullLoadEnable(true);
		} else {
			listview_single.setPullLoadEnable(false);
		}
		for (int i = 0; i < dataList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", dataList.get(i).getId());
			map.put("comments", dataList.get(i).getCommentNum());
			map.put("title", dataList.get(i).getTitle());
			map.put("name", dataList.get(i).getNickName());
			map.put("time", dataList.get(i).getTm());
			map.put("isMine", dataList.get(i).getIsMine());
			map.put("isUp", dataList.get(i).getIsUp());
			map.put("imageNum", dataList.get(i).getImageNum());
			map.put("imageurl", dataList.get(i).getImageList());
			map.put("isLastUP", dataList.get(i).getIsLastUP());
			if (i == dataList.size() - 1) {
				// Only the final entry sets the cursor that the next onLoadMore sends.
				lastId = dataList.get(i).getId();
			}

			list.add(map);
		}

		setList(list);
		adapter.setList(Clist);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		}
	}

	/**
	 * Raw DelMyBar reply, written by DeleteMyTopics on a worker thread and read by the handler for
	 * arg1 2.
	 */
	String deleteData = null;

	/**
	 * xListView 刷新
	 */
	@Override
	public void onRefresh() {
		// Resetting both fields makes the reply replace Clist with the first page instead of
		// appending to it.
		lastId = 0;
		moreKey = 0;
		new Thread() {
			public void run() {
				getMyTopicsList("GetMyBarList", lastId + "", pageSize + "");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * xListView 加载更多
	 */
	@Override
	public void onLoadMore() {
		// lastId is kept from the previous page, so the server continues after that post and
		// setList appends the result.
		moreKey++;
		new Thread() {
			public void run() {
				getMyTopicsList("GetMyBarList", lastId + "", pageSize + "");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}

		}.start();
	}

	public void initPopwindowDelete(final int position) {
		View layout = LayoutInflater.from(this).inflate(R.layout.pop_item_neighbor_help_delete, null);
		TextView txt_confirm = (TextView) layout.findViewById(R.id.id_txt_pop_item_personal_confirm);
		TextView txt_cancel = (TextView) layout.findViewById(R.id.id_txt_pop_personal_cancel);
		TextView id_pop_item_help_tips = (TextView) layout.findViewById(R.id.id_pop_item_help_tips);
		id_pop_item_help_tips.setText("确定要删除该帖子吗？");
		txt_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				new Thread() {
					public void run() {
						// The id is read from Clist on the worker thread. The handler later
						// removes deletePosition, which the receiver set from the same broadcast
						// extra.
						DeleteMyTopics("DelMyBar", Clist.get(position).get("id").toString());
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
		txt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// MATCH_PARENT in both directions makes the popup cover the screen, centred on linear.
		pop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setFocusable(true);
		// 设置允许在外点击消失
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 显示
		pop.showAtLocation(linear, Gravity.CENTER, 0, 0);
	}

	/**
	 * Raw GetMyBarList reply, written on a worker thread before the arg1 1 message is posted, so
	 * the handler reads it after the write.
	 */
	String data = null;
	/**
	 * Created while the activity is constructed on the main thread, so all list and adapter
	 * updates run there. arg1 1 is a list reply, arg1 2 is a delete reply, and any other value
	 * only hides the dialog.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if (msg.arg1 == 1) {

				// Both pull states end on every list reply, whether it succeeded or not.
				listview_single.stopRefresh();
				listview_single.stopLoadMore();

				LogTrace.i("getMyTopicsList", "getMyTopicsList", data);
				// A null or empty reply shows a server-error toast and leaves the list unchanged.
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					GetTopicsListVO topicsListVO = gson.fromJson(data, GetTopicsListVO.class);
					// Only status 1 counts as success, and a successful reply with a null list
					// changes nothing.
					if (topicsListVO.getStatus() == 1) {
						List<ListEntity> topicsListList = topicsListVO.getList();
						if (topicsListList != null) {
							setData(topicsListList);
						}
					} else {
						listview_single.setPullLoadEnable(false);
						UtilManager.Toast(MyLouyuBarActivity.this, topicsListVO.getMsg());
					}
				} else {
					UtilManager.Toast(MyLouyuBarActivity.this, "服务器错误");
				}

			} else if (msg.arg1 == 2) {

				LogTrace.i("DeleteMyTopics", "DeleteMyTopics", deleteData);
				if (deleteData != null && !"".equals(deleteData)) {
					Gson gson = new Gson();
					PublicVO vo = gson.fromJson(deleteData, PublicVO.class);
					if (vo.getStatus() == 1) {
						UtilManager.Toast(MyLouyuBarActivity.this, "删除成功");
						UtilManager.DeleteMyBar = 1;
						// Removes the entry at the broadcast's index, then binds a new adapter to
						// the shortened Clist.
						Clist.remove(deletePosition);
						adapter = new MyLouyuBarListViewAdapter(MyLouyuBarActivity.this);
						listview_single.setAdapter(adapter);
						adapter.setList(Clist);
						adapter.notifyDataSetChanged();
					} else {
						UtilManager.Toast(MyLouyuBarActivity.this, vo.getMsg());
					}
				} else {
					UtilManager.Toast(MyLouyuBarActivity.this, "服务器错误");
				}
			}
		};
	};

	/**
	 * Blocks its thread on a DelMyBar SOAP call signed with a timestamp-based token and the stored
	 * uid. It is called only from the confirm button's worker thread.
	 */
	public void DeleteMyTopics(String methodName, String BarId) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(MyLouyuBarActivity.this.getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(MyLouyuBarActivity.this.getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("barId", BarId);
		deleteData = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}

	/**
	 * Same request shape as DeleteMyTopics, but it sends the lastId cursor and page size as
	 * strings. It is called only from worker threads.
	 */
	public void getMyTopicsList(String methodName, String LastId, String PageSize) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(MyLouyuBarActivity.this.getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(MyLouyuBarActivity.this.getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("lastId", LastId);
		rpc.addProperty("pageSize", PageSize);
		data = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

}
