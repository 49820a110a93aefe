/*
 * Shows the user's points and level progress above a paged points history with pull-to-refresh and
 * load-more. On creation two background threads call UserGetMyVantages and GetMyScolesDetails;
 * each keeps its raw reply in scoledata or data and posts arg1 2 or 1 to handler, which parses it
 * on the main thread. History pages pass through setData, which turns entries into row maps and
 * records the last id, then setList, which replaces or appends to Clist depending on moreKey.
 * onRefresh resets lastId and moreKey to 0, while onLoadMore raises moreKey and asks for the page
 * after lastId.
 */
package com.dramero.louyu.activity.me;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.MyScolesListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetMyScolesDetailsVO;
import com.dramero.louyu.vo.UserGetMyVantagesVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 我的->积分
 *
 */
public class MyScolesActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener {
	
	private TextView btn_left;
	private TextView btn_right;
	private TextView txt_title;
	private XListView listview;
	//显示用户已有的积分
	private TextView txt_scoles;
	private TextView txt_next;
	private ProgressBar progressBar;
	private MyScolesListViewAdapter adapter;
	/**
	 * list holds only the page just parsed, while Clist accumulates every row handed to the
	 * adapter.
	 */
	private List<Map<String, Object>> list;
	private List<Map<String, Object>> Clist;
	/**
	 * setData treats more than 9 rows as a full page, so the two must change
	 * together.
	 */
	private int pageSize = 10;
	/**
	 * Id of the last record received; 0 asks the server for the first page.
	 */
	private int lastId = 0 ;
	/**
	 * 0 means the next page replaces the shown rows; any other value means it is appended.
	 */
	private int moreKey = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_scoles);
		App.getInstance().addActivity(this);
		
		findViews();
	}
	
	private void findViews(){
		btn_left = (TextView)findViewById(R.id.top_left_btn);
		btn_right = (TextView)findViewById(R.id.top_right_btn);
		txt_title = (TextView)findViewById(R.id.top_title);
		txt_title.setText("我的积分");
		btn_left.setOnClickListener(this);
		listview = (XListView)findViewById(R.id.id_listview_my_scoles);
		// Load-more starts off and is enabled by setData only once a full page arrives.
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setRefreshTime(new Date().toLocaleString());
		
		txt_scoles = (TextView)findViewById(R.id.id_txt_my_scoles_num);
		txt_next = (TextView)findViewById(R.id.id_txt_scoles_next);
		progressBar = (ProgressBar)findViewById(R.id.id_my_scoles_progress);
		
		adapter = new MyScolesListViewAdapter(this);
		listview.setAdapter(adapter);
		
		UtilManager.showpProgressDialog("loading...", this);
		
		// The two requests run in parallel; whichever reply arrives first hides the progress
		// dialog, because handleMessage hides it for every message.
		new Thread(){
			public void run() {
				UserGetMyVantages("UserGetMyVantages");
				Message msg = handler.obtainMessage();
				msg.arg1 =3;
				handler.sendMessage(msg);
			};
		}.start();
		
		
		new Thread(){
			public void run() {
				GetMyScolesDetails("UserGetVantagesList", ""+ lastId, ""+pageSize);
				Message msg = handler.obtainMessage();
				msg.arg1 =3;
				handler.sendMessage(msg);
			};
		}.start();
		
	}

	
	/**
	 * 加载更多
	 * 每次加载更多时moreKey加一，此时新数据追加到已有集合
	 * @param list
	 */
	public void setList( List<Map<String, Object>> list ){
		
		// Example: with moreKey 0 a 10-row reply replaces Clist; after one load-more (moreKey 1)
		// the next 10 rows are appended, giving 20.
		if(Clist!=null){
			if(moreKey!=0){
			//进来更新一次集合，直接添加就可以了
				for (int j = 0; j < list.size(); j++) {
					Clist.add(list.get(j));
				}
			}else{
			//刷新，直接替换为新数据
				Clist = null;
				Clist = list;
			}
		}else{
		//	进来第一次，获取全部数据
			Clist = list;
		}
		
	}
	
	public void setData(List<GetMyScolesDetailsVO.ListEntity> listEntities){
		list = new ArrayList<Map<String,Object>>();
		// More than 9 entries means a full page of 10, so more may exist; a page of 7 turns
		// load-more off.
		if (listEntities.size()>9) {
			listview.setPullLoadEnable(true);
		} else {
			listview.setPullLoadEnable(false);
		}
		
		for (int i = 0; i < listEntities.size(); i++) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("id", listEntities.get(i).getId());
			itemMap.put("name", listEntities.get(i).getContent());
			itemMap.put("scoles", "+"+listEntities.get(i).getScore()+"个成长值");
			itemMap.put("time", listEntities.get(i).getTm());
			list.add(itemMap);
			// Only the final entry's id is kept, so the next load-more asks for records after it.
			if(i==listEntities.size()-1){
				lastId = listEntities.get(i).getId();
			}
		}
		
		//加载更多
		setList(list);
		
		// The adapter always receives the accumulated Clist, not just the latest page.
		adapter.setList(Clist);
		adapter.notifyDataSetChanged();
	}
	
	//在handler中处理相关数据
	String scoledata = null;
	String data = null;
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if (msg.arg1 == 1) {
				listview.stopLoadMore();
				listview.stopRefresh();
				LogTrace.i("GetMyScolesDetails", "GetMyScolesDetails", data);
				if (null == data || "".equals(data)) {
					UtilManager.Toast(MyScolesActivity.this, "服务器错误");
				} else {
					Gson gson = new Gson();
					GetMyScolesDetailsVO getMyScolesDetailsVO = gson.fromJson(data, GetMyScolesDetailsVO.class);
					if (getMyScolesDetailsVO.getStatus() == 1) {
						// A null list leaves the rows already shown untouched.
						List<GetMyScolesDetailsVO.ListEntity> listEntities = getMyScolesDetailsVO.getList();
						if(listEntities!=null){
							setData(listEntities);
						}
					} else {
						// A failing status also turns load-more off before the server's msg is
						// shown.
						listview.setPullLoadEnable(false);
						UtilManager.Toast(MyScolesActivity.this, getMyScolesDetailsVO.getMsg());
					}
				}
			} else if (msg.arg1 == 2) {
				LogTrace.i("UserGetMyVantages", "UserGetMyVantages", scoledata);
				if (null == scoledata || "".equals(scoledata)) {
					UtilManager.Toast(MyScolesActivity.this, "服务器错误");
				} else {
					Gson gson = new Gson();
					UserGetMyVantagesVO userGetMyVantagesVO = gson.fromJson(scoledata, UserGetMyVantagesVO.class);
					if (userGetMyVantagesVO.getStatus() == 1) {
						UserGetMyVantagesVO.ModelEntity modelEntity = userGetMyVantagesVO.getModel();
						
						txt_next.setText("距离下一等级还差" + modelEntity.getNextlevel() + "分");
						txt_scoles.setText("我的积分:" + modelEntity.getScore() + "分");
						
						// Level is shown as a percentage of 8 on the secondary track, e.g. level 4
						// gives 4 / 8 * 100 = 50.
						progressBar.setSecondaryProgress(((int) (Integer.valueOf(modelEntity.getLevel()
								.toString()) / 8F * 100F)));
						
					} else {
						UtilManager.Toast(MyScolesActivity.this, userGetMyVantagesVO.getMsg());
					}
				}
			}

		};
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
			break;

		}
	}
	
	/**
	 * 我的积分		
	 * GetMyScolesDetails()
	 * 
	 * @param methodName	 webserviceAPI名称
	 * @param lastId	数据库最后一条记录的标识 
	 * @param pageSize	每页返回的条数
	 * GetMyScolesDetails()
	 */
	
	public void GetMyScolesDetails(String methodName,String lastId,String pageSize){
		// lastId and pageSize arrive already converted to strings by the callers.
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);// 连接指定的命名空间和方法名
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("lastId", lastId);
		rpc.addProperty("pageSize", pageSize);
		// Written on the worker thread and read by the arg1 1 branch of handler after the message
		// below is delivered.
		data = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}
	
	
	
	/**
	 * 得到会员信息
	 * UserGetMyVantages()
	 * 
	 * @param methodName webserviceAPI名称
	 * UserGetMyVantages()
	 */
	public void UserGetMyVantages(String methodName) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName); // 连接指定的命名空间和方法名
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		// Kept apart from data so the two parallel requests started in findViews do not overwrite
		// each other's reply.
		scoledata = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}

	@Override
	public void onRefresh() {
		// Resetting both counters makes the next reply start from the first page and replace the
		// list.
		lastId = 0;
		moreKey = 0;
		new Thread(){
			public void run() {
				GetMyScolesDetails("UserGetVantagesList", ""+ lastId, ""+pageSize);
				Message msg = handler.obtainMessage();
				msg.arg1 =3;
				handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public void onLoadMore() {
		// moreKey is raised before the request so setList appends the reply; lastId still holds
		// the last id of the previous page.
		moreKey++;
		new Thread(){
			public void run() {
				GetMyScolesDetails("UserGetVantagesList", ""+ lastId, ""+pageSize);
				Message msg = handler.obtainMessage();
				msg.arg1 =3;
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	
	
}
