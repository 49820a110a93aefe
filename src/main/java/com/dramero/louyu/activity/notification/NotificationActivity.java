/*
 * Shows the user's notifications in a pull-to-refresh list fetched page by page through SOAP
 * calls, and lets the user open each one by type or select several and delete them. Network calls
 * run on plain background threads. Each stores its raw response in a field and posts a Message
 * whose arg1 tells the main-thread handler which field to parse: 1 for the list, 2 for delete, 4
 * for read. A page result goes through setData and setList, which turn entities into maps and
 * either replace or extend Clist depending on moreKey, then hand Clist and the selection map to
 * the adapter. lastId, moreKey and the response fields are shared between these threads and the
 * handler.
 */
package com.dramero.louyu.activity.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.MainActivity;
import com.dramero.louyu.activity.community.CommunityVIsitorsInActivity;
import com.dramero.louyu.activity.me.MyScolesActivity;
import com.dramero.louyu.activity.neighborhelp.NeighborHelpDetailsActivity;
import com.dramero.louyu.activity.property.PropertyPayActivity;
import com.dramero.louyu.activity.property.PropertyRepairDetailsActivity;
import com.dramero.louyu.adapter.NotificationListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetNotificationListVO;
import com.dramero.louyu.vo.PublicVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 消息通知
 */
public class NotificationActivity extends Activity implements
		XListView.IXListViewListener {
    
	private TextView btn_left, btn_right, txt_title; // 左按钮 右按钮 标题
	private int btn_right_click_key = 0; // 编辑、删除标志 0编辑 1删除
	private XListView listview_notification;// 通知列表
	private NotificationListViewAdapter adapter; // 通知列表适配器
	private String fromKey = ""; // 来源标识，非空时返回主页
	private int pageSize = 10; // 每页条数
	private int lastId = 0; // 当前页最后一条的id
	/**
	 * 0 makes the next list result replace Clist; onLoadMore raises it and only onRefresh resets
	 * it, so every page after a load-more is appended.
	 */
	private int moreKey = 0;
	/**
	 * Rows of the most recent page only, each a map built in setData.
	 */
	private List<Map<String, Object>> list;
	/**
	 * All rows currently shown; the adapter receives this same list, and item clicks index it with
	 * position-1.
	 */
	private List<Map<String, Object>> Clist;
	/**
	 * Selection flag per Clist index, used only in edit mode; rebuilt with all false after every
	 * page arrives.
	 */
	private HashMap<Integer, Boolean> positionKeyMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		App.getInstance().addActivity(this);
		// A non-empty fromkey extra makes both the title-bar back button and the hardware back key
		// open MainActivity instead of just closing.
		fromKey=this.getIntent().getStringExtra("fromkey");
		findViews();
	}

	private void findViews() {
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("通知");
		btn_right.setText("编辑");
		btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The first tap turns on selection display in the adapter; the second leaves edit
				// mode and sends the selected ids for deletion.
				if (btn_right_click_key == 0) {
					btn_right_click_key = 1;
					btn_right.setText("删除");
					adapter.setEditKey(btn_right_click_key);
					adapter.notifyDataSetChanged();
				} else {
					btn_right_click_key = 0;
					btn_right.setText("编辑");
					adapter.setEditKey(btn_right_click_key);
					adapter.notifyDataSetChanged();
					// 删除操作
					UtilManager.showpProgressDialog("loading...", NotificationActivity.this);
		            // DeleteNotification blocks on the network, so it runs off the main thread;
		            // its own arg1=2 message handles the result, and the arg1=3 message that
		            // follows only closes the progress dialog, since handleMessage hides it for
		            // every message.
		            new Thread(){

						@Override
						public void run() {
							DeleteNotification("NoticeDelete",adapter.getSelected());
				            Message msg=handler.obtainMessage();
			                msg.arg1=3;
			                handler.sendMessage(msg);
						}
		            	
		            }.start();
				}

			}
		});
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(TextUtils.isEmpty(fromKey)){
					NotificationActivity.this.finish();
				}else{
					startActivity(new Intent(NotificationActivity.this,MainActivity.class));
	                finish();
	                
	        		overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
				}
			}
		});

		listview_notification = (XListView) findViewById(R.id.id_xlistview_notification);
		listview_notification.setPullRefreshEnable(true);
		listview_notification.setPullLoadEnable(false);
		listview_notification.setXListViewListener(this);
		listview_notification.setRefreshTime(new Date().toLocaleString());
		adapter = new NotificationListViewAdapter(this);
		listview_notification.setAdapter(adapter);
		listview_notification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Outside edit mode a tap marks the row read locally at once, reports it to the
				// server and opens a screen chosen by the row's type; position-1 is used because
				// list positions here are one higher than Clist indexes.
				if (btn_right_click_key == 0) {
					((HashMap)adapter.getItem(position-1)).put("isShow","1");
					adapter.notifyDataSetChanged();
					//把改变数据的id传到服务器 isshow改为1；
					new Thread(){

						@Override
						public void run() {
							// The read report runs on a worker thread; NoticeRead posts arg1=4,
							// and the extra arg1=3 only hides the dialog. The local isShow update
							// does not wait for it.
							NoticeRead("NoticeRead",Clist.get(position-1).get("id").toString());
				            Message msg=handler.obtainMessage();
			                msg.arg1=3;
			                handler.sendMessage(msg);
						}
		            	
		            }.start();
					
					// 按通知类型跳转
					   int type=Integer.valueOf(Clist.get(position-1).get("type").toString());
					   // Types 1 and 8 pass aboutId, 2 and 5 open aboutUrl in the details screen,
					   // 4 only shows aboutDetail as a toast, and 3, 6 and 7 open screens without
					   // extras; any other type only marks the row read.
					   Intent intent = new Intent();
					   switch (type) {
						case 1:
							intent.setClass(NotificationActivity.this,NeighborHelpDetailsActivity.class);
							intent.putExtra("id", Clist.get(position-1).get("aboutId").toString());
							startActivity(intent);
							overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
						  break;
						case 2:
							intent.setClass(NotificationActivity.this,NotificationDetailsActivity.class);
							intent.putExtra("url", Clist.get(position-1).get("aboutUrl").toString());
							startActivity(intent);
					        overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
						  break;
						case 3:
							intent.setClass(NotificationActivity.this, PropertyPayActivity.class);
							startActivity(intent);
					        overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
						 break;
						case 4:
							UtilManager.Toast(NotificationActivity.this, Clist.get(position-1).get("aboutDetail").toString());
						 break;
						case 5:
							intent.setClass(NotificationActivity.this,NotificationDetailsActivity.class);
							intent.putExtra("url", Clist.get(position-1).get("aboutUrl").toString());
							startActivity(intent);
					        overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
						 break;
						case 6:
							intent.setClass(NotificationActivity.this, MyScolesActivity.class);
				            startActivity(intent);
					        overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
						 break;
						case 7:
							intent.setClass(NotificationActivity.this, CommunityVIsitorsInActivity.class);
				            startActivity(intent);
					        overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
						 break;
						case 8:
							intent.setClass(NotificationActivity.this, PropertyRepairDetailsActivity.class);
							intent.putExtra("id", Clist.get(position-1).get("aboutId").toString());
							startActivity(intent);
					        overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
						 break;
					}
					
				} else {
					// positionKeyMap holds an entry for every Clist index, so the unboxing finds a
					// value for any tapped row.
					if(positionKeyMap.get(position-1)){
						positionKeyMap.put(position-1, false);
					}else{
						positionKeyMap.put(position-1, true);
					}
					// In edit mode a tap flips the row's flag and the adapter redraws its
					// selection.
					adapter.setPositionkey(positionKeyMap);
					adapter.notifyDataSetChanged();
				}
			}
		});
		// Initial load: starts at lastId 0 with moreKey 0 so the result replaces the list, and
		// shows a progress dialog that the handler closes.
		lastId = 0;
		moreKey = 0;
		UtilManager.showpProgressDialog("loading...", this);
		new Thread() {

			@Override
			public void run() {
				// The type argument is left blank, as the request expects.
				GetNotificationList("NoticeGetList","", lastId + "", pageSize + "");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}

		}.start();

	}
	 @Override    
     protected void onNewIntent(Intent intent) {
		// Updating fromKey here lets a reused instance pick up a new launch source for back
		// navigation.
		setIntent(intent);
		fromKey=intent.getStringExtra("fromkey");
		super.onNewIntent(intent);
     }
	public void setList(List<Map<String, Object>> list) {
		// When Clist already exists and moreKey is non-zero, the new page is appended to it;
		// otherwise Clist is replaced by the new list object, which also covers the first load.
		// Example: with 10 rows shown, a load-more returning 4 rows leaves Clist with 14.
		if (Clist != null) {
			if (moreKey != 0) {
				for (int j = 0; j < list.size(); j++) {
					Clist.add(list.get(j));
				}
			}else{
				Clist = null;
				Clist = list;
			}
		} else {
			Clist = list;
		}
	}
	public void setData(List<GetNotificationListVO.ListEntity> list_) {
    	// Rebuilding positionKeyMap here clears any selections whenever a page arrives.
    	list = new ArrayList<Map<String, Object>>();
    	positionKeyMap = new HashMap<Integer, Boolean>();
    	// More than 9 rows, that is a full page of 10, means more may exist and enables pull-up
    	// loading; a shorter page disables it.
    	if(list_.size() > 9){
    		listview_notification.setPullLoadEnable(true);
    	}else{
    		listview_notification.setPullLoadEnable(false);
    	}
    	for(int i = 0 ; i < list_.size() ; i++){
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("id", list_.get(i).getId());
    		map.put("title", list_.get(i).getTitle());
    		map.put("summary", list_.get(i).getSummary());
    		map.put("time", list_.get(i).getTm());
    		map.put("type", list_.get(i).getType());
    		map.put("isShow", list_.get(i).getIsShow());
    		map.put("aboutDetail", list_.get(i).getAboutDetail());
    		map.put("aboutId", list_.get(i).getAboutid());
    		map.put("aboutUrl", list_.get(i).getAboutUrl());
    		list.add(map);
    		// lastId becomes the id of the page's last row and is sent as the cursor on the next
    		// load-more; for example, ids 50 down to 41 leave lastId at 41. An empty page leaves
    		// lastId unchanged.
    		if(i == (list_.size() - 1)){
    			lastId = list_.get(i).getId();
    		}
    	}
    	setList(list);
    	// Flags are added for every Clist index, not only the new page, so the unboxing in the
    	// item-click handler never meets a missing key.
    	for (int i = 0; i < Clist.size(); i++) {
			positionKeyMap.put(i, false);
		}
    	// The edit button is hidden when there is nothing to edit.
    	if(Clist.size() != 0){
    		btn_right.setVisibility(View.VISIBLE);
    	}else{
    		btn_right.setVisibility(View.GONE);
    	}
    	adapter.setList(Clist);
    	adapter.setPositionkey(positionKeyMap);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    /**
     * Raw response of the last list request, written by a worker thread and read by the handler.
     */
    String data = null;
    /* onRefresh:刷新数据 */
	@Override
	public void onRefresh() {
		// Refresh restarts from the newest notification and clears moreKey so setList replaces
		// rather than appends.
		lastId = 0;
		moreKey = 0;
		new Thread() {

			@Override
			public void run() {
				/* 取数据 */
				GetNotificationList("NoticeGetList", "", lastId + "",
						pageSize + "");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}

		}.start();
	}
    /* OnLoadMore:加载更多数据 */
	@Override
	public void onLoadMore() {
		// Raising moreKey before the request makes setList append; lastId still holds the last row
		// of the previous page.
		moreKey++;
		new Thread() {

			@Override
			public void run() {
				GetNotificationList("NoticeGetList", "", lastId + "",
						pageSize + "");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Every message
	 * first hides the progress dialog, and arg1 3 does nothing else.
	 */
	Handler handler = new Handler() {
       public void handleMessage(Message msg) {
    	   super.handleMessage(msg);
    	   UtilManager.hideProgressDialog();
           if (msg.arg1==1) {
        	   // Both stop calls end whichever pull gesture started the request.
        	   listview_notification.stopLoadMore();
	           listview_notification.stopRefresh();
	           LogTrace.i("GetNotificationList", "GetNotificationList", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					GetNotificationListVO vo = gson.fromJson(data,GetNotificationListVO.class);
					// A status other than 1 disables load-more and shows the server's message; a
					// valid response with a null list changes nothing.
					if (vo.getStatus() == 1) {
						List<GetNotificationListVO.ListEntity> list = vo.getList();
						if (list != null) {
							setData(list);
						}
					} else {
						listview_notification.setPullLoadEnable(false);
						UtilManager.Toast(NotificationActivity.this, vo.getMsg());
					}
				}else {
					UtilManager.Toast(NotificationActivity.this, "服务器错误");
				}
       	    } else if(msg.arg1==2){//删除
       	    	LogTrace.i("DeleteNotification", "DeleteNotification", deleteData);
				if (deleteData != null && !"".equals(deleteData)) {
					Gson gson = new Gson();
					PublicVO vo = gson.fromJson(deleteData, PublicVO.class);
					if (vo.getStatus() == 1) {
			        	// A successful delete reloads from the first page, so removed rows
			        	// disappear and lastId restarts.
			        	onRefresh();
					}else{
						UtilManager.Toast(NotificationActivity.this, vo.getMsg());
					}
				}else {
					UtilManager.Toast(NotificationActivity.this, "服务器错误");
				}
       	    }else if (msg.arg1 == 4) {//已读状态
       	    	LogTrace.i("NoticeRead", "NoticeRead", NoticeRead);
				if (NoticeRead != null && !"".equals(NoticeRead)) {
					Gson gson = new Gson();
					PublicVO vo = gson.fromJson(NoticeRead, PublicVO.class);
					// A successful read report is silent; only a failure shows the server's
					// message.
					if (vo.getStatus() != 1) {
						UtilManager.Toast(NotificationActivity.this, vo.getMsg());
					}
				} else {
					UtilManager.Toast(NotificationActivity.this, "服务器错误");
				}
           }
        }
    };
    
	 /**
     * 获取通知列表
     * @methodName "NoticeGetList"
     * @param "type" 传空白 
     * @param "lastId" 第一次传0 之后传上次获取的最后一个id 
     */
    public void GetNotificationList(String methodName,String type,String lastId,String pageSize){
    	   // Each request carries a fresh timestamp, a token derived from that same timestamp, and
    	   // the locally stored uid; the three request methods build this header the same way.
    	   SoapObject rpc=new SoapObject(CoolHttpUtil.nameSpace, methodName);
    	   long timeStamp=System.currentTimeMillis();
   		   rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
   		   rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
   		   rpc.addProperty("timeStamp", timeStamp+"");
   		   rpc.addProperty("type", type);
   		   rpc.addProperty("lastId", lastId);
   		   rpc.addProperty("pageSize", pageSize);
   		   // getData runs on the calling worker thread, and its result is stored before the arg1=1
   		   // message tells the handler to parse data.
   		   data=CoolHttpUtil.getData(methodName, rpc);
   		   Message msg=handler.obtainMessage();
   	       msg.arg1=1;
   	       handler.sendMessage(msg);
    }
    
    /**
     * Raw response of the last delete request.
     */
    String deleteData = null;
    /**
     * 删除通知列表
     * @methodName  "NoticeDelete"
     * @param "notice_ids" 选中的消息ids
     */
    public void DeleteNotification(String methodName,String notice_ids){
  	   SoapObject rpc=new SoapObject(CoolHttpUtil.nameSpace, methodName);
  	   long timeStamp=System.currentTimeMillis();
 		   rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
 		   rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
 		   rpc.addProperty("timeStamp", timeStamp+"");
 		   // notice_ids is whatever string adapter.getSelected returns for the flagged rows.
 		   rpc.addProperty("notice_ids", notice_ids);
 		   deleteData=CoolHttpUtil.getData(methodName, rpc);
 		   Message msg=handler.obtainMessage();
 	       msg.arg1=2;
 	       handler.sendMessage(msg);
    }
    
    /**
     * Raw response of the last read report; the field shares its name with the method below.
     */
    String NoticeRead = null;
    /**
     * 更改消息已读状态
     * @methodName  "NoticeRead"
     * @param "notice_id" 消息id
     */
    public void NoticeRead(String methodName,String notice_id){
  	   SoapObject rpc=new SoapObject(CoolHttpUtil.nameSpace, methodName);
  	   long timeStamp=System.currentTimeMillis();
 		   rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
 		   rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
 		   rpc.addProperty("timeStamp", timeStamp+"");
 		   rpc.addProperty("notice_id", notice_id);
 		   NoticeRead=CoolHttpUtil.getData(methodName, rpc);
 		   Message msg=handler.obtainMessage();
 	       msg.arg1=4;
 	       handler.sendMessage(msg);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Only the back key's ACTION_DOWN triggers the navigation, so the matching key-up does not
    	// run it a second time; the event is still passed on to the superclass afterwards.
    	if (event.getKeyCode()==KeyEvent.KEYCODE_BACK){
    		if (event.getAction() == KeyEvent.ACTION_DOWN){
    			if(TextUtils.isEmpty(fromKey)){
    				finish();
    			}else{
    				startActivity(new Intent(this,MainActivity.class));
    	            finish();
    	            
    	    		overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
    			}
    		}
    	}
    	 return super.dispatchKeyEvent(event);
    }
    
}
