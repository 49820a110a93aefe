/*
 * Shows the user's saved favorites in one of three categories, chosen by the "key" intent extra:
 * topics, neighbors or life services. Each load resets or advances a paging cursor and runs a
 * blocking SOAP request on a new thread. The raw JSON reply is stored in a field, and a message
 * tagged by category is posted to the handler. On the main thread the handler parses the reply
 * with Gson and passes the entries to the matching set*Data method. That method maps them into
 * Clist and the selection map and hands both to the category's adapter. An edit mode lets the user
 * tick rows, and leaving edit mode deletes the ticked ones and then refreshes.
 */
package com.dramero.louyu.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.lifeservice.LifeServiceDetailsActivity;
import com.dramero.louyu.activity.louyubar.BarDetailsActivity;
import com.dramero.louyu.adapter.MyFavoriteLifeServiceListViewAdapter;
import com.dramero.louyu.adapter.MyFavoriteNeighborListViewAdapter;
import com.dramero.louyu.adapter.MyFavoriteTopicsListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetMyFavoriteBarListVO;
import com.dramero.louyu.vo.GetMyFavoriteNeighborListVO;
import com.dramero.louyu.vo.GetMyFavoriteServiceListVO;
import com.dramero.louyu.vo.PublicVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MyFavoritesListActivity extends Activity implements
		XListView.IXListViewListener, View.OnClickListener{
	private XListView listview_myfavorite_list;
	private TextView btn_left;
	private TextView btn_right;
	private TextView txt_title;
	/**
	 * Category selector read from the intent. It must be "topics", "neighbor" or "service": every
	 * branch calls key.equals, so a missing extra throws, and any other value loads nothing.
	 */
	private String key;
	/**
	 * A full page is 10 entries, which is why set*Data enables pull-to-load only
	 * when more than 9 arrive.
	 */
	private int pageSize=10;
	/**
	 * Paging cursor: the id of the last entry of the most recent page, sent as lastId so the
	 * server returns the entries after it. Zero requests the first page.
	 */
	private int lastId=0;
	/**
	 * Zero means the next reply replaces Clist. Any other value means the reply is appended to it
	 * (see setList).
	 */
	private int moreKey=0;
	//引用适配器
	private MyFavoriteTopicsListViewAdapter topicsAdapter;
	private MyFavoriteLifeServiceListViewAdapter lifeAdapter;
	private MyFavoriteNeighborListViewAdapter neighborAdapter;
	//设置选择编辑状态的标识变量
	private int btn_right_click_key=0;
	private String collectids="";
	//保存状态
	private HashMap<Integer, Boolean> positionKeyMap;
	/**
	 * Rows built from the latest reply only, before setList merges them into Clist.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Rows currently shown, across all loaded pages. Row i of Clist matches key i of
	 * positionKeyMap and list position i+1.
	 */
	private List<Map<String, Object>> Clist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfavorites_list);
		App.getInstance().addActivity(this);
		key=getIntent().getStringExtra("key");
		findViews();
	}
	/**
	 * Pull-to-load starts disabled and is turned on only by set*Data once a full page arrives.
	 * Pull-to-refresh is always on.
	 */
	private void findViews() {
		this.btn_left=(TextView)findViewById(R.id.top_left_btn);
		this.btn_right=(TextView)findViewById(R.id.top_right_btn);
		this.txt_title=(TextView)findViewById(R.id.top_title);
		this.btn_right.setOnClickListener(this);
		this.btn_left.setOnClickListener(this);
		this.btn_right.setText("编辑");
		listview_myfavorite_list=(XListView)findViewById(R.id.id_xlistview_myfavorites_list);
		listview_myfavorite_list.setPullRefreshEnable(true);
		listview_myfavorite_list.setPullLoadEnable(false);
		listview_myfavorite_list.setXListViewListener(this);
		// The refresh time is set once, to the local time when the screen is built.
		listview_myfavorite_list.setRefreshTime(new Date().toLocaleString());
		listview_myfavorite_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In browse mode a tap opens a details screen. In edit mode it only flips the
				// row's selection flag.
				if(btn_right_click_key==0){
					if(key.equals("topics")){
						// The list position is one ahead of the Clist index, so tapping position 1
						// reads Clist entry 0. Entries whose isDelete reads "1" only show a toast
						// instead of opening details.
						if(Clist.get(position-1).get("isDelete").toString().equals("1")){
							UtilManager.Toast(MyFavoritesListActivity.this, "帖子已被删除，无法查看详情");
						}else{
							Intent intent=new Intent(MyFavoritesListActivity.this,BarDetailsActivity.class);
							intent.putExtra("id", Clist.get(position-1).get("id").toString());
							startActivity(intent);
							overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
						}
					}else if(key.equals("neighbor")){
						// For neighbors the stored id is passed as the "userId" extra, not "id".
						Intent intent=new Intent(MyFavoritesListActivity.this,PersonalInfomationActivity.class);
						intent.putExtra("userId", Clist.get(position-1).get("id").toString());
						startActivity(intent);
						overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
					}else if(key.equals("service")){
						Intent intent=new Intent(MyFavoritesListActivity.this,LifeServiceDetailsActivity.class);
						intent.putExtra("id", Clist.get(position-1).get("id").toString());
						startActivity(intent);
						overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
					}
				}else{
					//判断是否已经被选择
					if(positionKeyMap.get(position-1)){
						positionKeyMap.put(position-1, false);
					}else{
						positionKeyMap.put(position-1, true);
					}
					// The same map is handed back to the adapter and the list is redrawn, so the
					// toggled row shows its new state.
					if(key.equals("topics")){
						topicsAdapter.setPositionkey(positionKeyMap);
						topicsAdapter.notifyDataSetChanged();
					}else if(key.equals("neighbor")){
						neighborAdapter.setPositionkey(positionKeyMap);
						neighborAdapter.notifyDataSetChanged();
					}else if(key.equals("service")){
						lifeAdapter.setPositionkey(positionKeyMap);
						lifeAdapter.notifyDataSetChanged();
					}
				}				
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs again after returning from a details screen, so the list is requested on
		// every resume, not just on creation, from the first page as onRefresh does.
		lastId=0;
		moreKey=0;
		// The handler hides this dialog on every message it handles, so the first reply or the
		// trailing arg1 3 message dismisses it.
		UtilManager.showpProgressDialog("loading...", this);
		if(key.equals("topics")){
			txt_title.setText("话题");
			// Each load installs a new, empty adapter. The set*Data call later gives it the whole
			// Clist.
			topicsAdapter=new MyFavoriteTopicsListViewAdapter(this);
			listview_myfavorite_list.setAdapter(topicsAdapter);
			// The request blocks, so it runs on a worker thread. UserGetCollect4BarList itself
			// posts the arg1 1 result message, and the arg1 3 message sent afterwards matches no
			// branch in the handler, which only hides the dialog for it.
			new Thread(){
				public void run() {
					UserGetCollect4BarList("UserGetCollect4BarList",lastId+"",pageSize+"");
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}				
			}.start();
		}else if(key.equals("neighbor")){
			txt_title.setText("邻居");
			neighborAdapter=new MyFavoriteNeighborListViewAdapter(this);
			listview_myfavorite_list.setAdapter(neighborAdapter);
			new Thread(){
				public void run() {
					UserGetCollect4NeighborList("UserGetCollect4NeighborList",lastId+"",pageSize+"");
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}				
			}.start();
		}else if(key.equals("service")){
			txt_title.setText("生活服务");
			lifeAdapter=new MyFavoriteLifeServiceListViewAdapter(this);
			listview_myfavorite_list.setAdapter(lifeAdapter);
			new Thread(){
				public void run() {
					UserGetCollect4ServiceList("UserGetCollect4ServiceList",lastId+"",pageSize+"");
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}				
			}.start();
		}
	}
	/**
	 * Raw reply strings. Each is written on a worker thread just before its message is posted,
	 * then read by the handler on the main thread.
	 */
	String bardata=null;
	String neighnordata=null;
	String servicedata=null;
	String deleteData=null;
	//加载更多时追加到已有列表，否则替换
	public void setList(List<Map<String, Object>> list2){
		if(Clist!=null){
			if(moreKey!=0){
				for(int i=0;i<list2.size();i++){
					Clist.add(list2.get(i));
				}
			}else{
				Clist=null;
				Clist=list2;
			}
		}else{
			Clist=list2;
		}		
	}
	/**
	 * Maps each service entry into the keys the adapter reads ("scoles" holds the score), then
	 * merges them into Clist. Selection flags are rebuilt as all false for the whole Clist, so any
	 * ticks are cleared on every load.
	 */
	public void setSeviceData(List<GetMyFavoriteServiceListVO.ListEntity> listEntities) {
			list=new ArrayList<Map<String,Object>>();
			// 10 entries (a full page of pageSize) enable pull-to-load. 9 or fewer mean no
			// further page is expected.
			if(listEntities.size()>9){
				listview_myfavorite_list.setPullLoadEnable(true);
			}else {
				listview_myfavorite_list.setPullLoadEnable(false);
			}
			positionKeyMap=new HashMap<Integer, Boolean>();
			for(int i=0;i<listEntities.size();i++){
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("id", listEntities.get(i).getId());
				map.put("name", listEntities.get(i).getName());
				map.put("scoles",listEntities.get(i).getScore());
				map.put("address", listEntities.get(i).getLocation());
				map.put("imageurl", listEntities.get(i).getLogoImage());
				list.add(map);
				if(i==listEntities.size()-1){
					// Only the last entry sets lastId. If a page ends with id 57, the next
					// load-more sends "57". An empty page leaves lastId unchanged.
					lastId=listEntities.get(i).getId();
				}
			}
			// This must run before the flag loop below, because that loop is sized by the merged
			// Clist, not by this page.
			setList(list);
			for(int i=0;i<Clist.size();i++){
				positionKeyMap.put(i, false);
			}
			//判断是否有内容，没有内容就不现实编辑按钮
			if(Clist.size()!=0){
				btn_right.setVisibility(View.VISIBLE);
			}else{
				btn_right.setVisibility(View.GONE);
			}
			// The adapter receives the shared flag map and the Clist reference, then redraws.
			lifeAdapter.setPositionkey(positionKeyMap);
			lifeAdapter.setList(Clist);
			lifeAdapter.notifyDataSetChanged();
	}

	/**设置数据**/
	public void setBarData(List<GetMyFavoriteBarListVO.ListEntity> listEntitys) {
		list=new ArrayList<Map<String,Object>>();
		if(listEntitys.size()>9){
			listview_myfavorite_list.setPullLoadEnable(true);
		}else {
			listview_myfavorite_list.setPullLoadEnable(false);
		}
		positionKeyMap=new HashMap<Integer, Boolean>();
		for(int i=0;i<listEntitys.size();i++){
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("id", listEntitys.get(i).getId());
			map.put("title", listEntitys.get(i).getBarTitle());
			map.put("isDelete", listEntitys.get(i).getIsDelete());
			list.add(map);
			if(i==listEntitys.size()-1){
				lastId=listEntitys.get(i).getId();
			}
		}
		setList(list);
		for(int i=0;i<Clist.size();i++){
			positionKeyMap.put(i, false);
		}
		if(Clist.size()!=0){
			btn_right.setVisibility(View.VISIBLE);
		}else{
			btn_right.setVisibility(View.GONE);
		}
		topicsAdapter.setPositionkey(positionKeyMap);
		topicsAdapter.setList(Clist);
		topicsAdapter.notifyDataSetChanged();
	}
	/**设置数据**/
	public void setNeighborData(List<com.dramero.louyu.vo.GetMyFavoriteNeighborListVO.ListEntity> listEntitys) {
		list=new ArrayList<Map<String,Object>>();
		if(listEntitys.size()>9){
			listview_myfavorite_list.setPullLoadEnable(true);
		}else {
			listview_myfavorite_list.setPullLoadEnable(false);
		}
		positionKeyMap=new HashMap<Integer, Boolean>();
		for(int i=0;i<listEntitys.size();i++){
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("id", listEntitys.get(i).getId());
			map.put("imageurl", listEntitys.get(i).getHeadImage());
			map.put("name", listEntitys.get(i).getName());
			map.put("from", listEntitys.get(i).getRoom());
			map.put("whatsup", listEntitys.get(i).getSignature());
			list.add(map);
			if(i==listEntitys.size()-1){
				lastId=listEntitys.get(i).getId();
			}
		}

		setList(list);
		for(int i=0;i<Clist.size();i++){
			positionKeyMap.put(i, false);
		}
		if(Clist.size()!=0){
			btn_right.setVisibility(View.VISIBLE);
		}else{
			btn_right.setVisibility(View.GONE);
		}
		neighborAdapter.setPositionkey(positionKeyMap);
		neighborAdapter.setList(Clist);
		neighborAdapter.notifyDataSetChanged();
	}
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. arg1 picks the
	 * branch: 1 topics, 4 neighbors, 5 services, 2 delete result. Any other value only hides the
	 * dialog.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if(msg.arg1==1){
				// Both indicators are stopped whatever gesture started the load.
				listview_myfavorite_list.stopRefresh();
				listview_myfavorite_list.stopLoadMore();
				LogTrace.i("bardata", "bardata", bardata);
				// A null or empty reply gives a fixed error toast. Status 1 with a null list
				// changes nothing.
				if(bardata!=null && !"".equals(bardata)){
					Gson gson=new Gson();
					GetMyFavoriteBarListVO bao = gson.fromJson(bardata, GetMyFavoriteBarListVO.class);
					if(bao.getStatus()==1){
						List<GetMyFavoriteBarListVO.ListEntity> listEntitys = bao.getList();
						if(listEntitys!=null){
							setBarData(listEntitys);
						}
					}else {
						// A non-success status also disables pull-to-load, so the user cannot keep
						// requesting further pages, and the server's message is shown.
						listview_myfavorite_list.setPullLoadEnable(false);
						UtilManager.Toast(MyFavoritesListActivity.this, bao.getMsg());
					}
				}else{
					UtilManager.Toast(MyFavoritesListActivity.this, "服务器错误");
				}

			}else if(msg.arg1==2){
				LogTrace.i("DeleteMyFavorite", "DeleteMyFavorite", deleteData);
				if(deleteData!=null && !"".equals(deleteData)){
					Gson gson=new Gson();
					PublicVO publicVO = gson.fromJson(deleteData, PublicVO.class);
					// After a successful delete, the list reloads from the first page so the
					// removed rows disappear. onClick has already left edit mode before the
					// request was sent.
					if(publicVO.getStatus()==1){
						onRefresh();
					}else{
						UtilManager.Toast(MyFavoritesListActivity.this, publicVO.getMsg());
					}
				}else{
					UtilManager.Toast(MyFavoritesListActivity.this, "服务器错误");
				}

			}else if(msg.arg1==4){
				listview_myfavorite_list.stopRefresh();
				listview_myfavorite_list.stopLoadMore();
				LogTrace.i("neighnordata", "neighnordata", neighnordata);
				if(neighnordata!=null && !"".equals(neighnordata)){
					Gson gson=new Gson();
					GetMyFavoriteNeighborListVO getFa = gson.fromJson(neighnordata, GetMyFavoriteNeighborListVO.class);
					if(getFa.getStatus()==1){
						List<com.dramero.louyu.vo.GetMyFavoriteNeighborListVO.ListEntity> listEntitys = getFa.getList();
						if(listEntitys!=null){
							setNeighborData(listEntitys);
						}
					}else {
						listview_myfavorite_list.setPullLoadEnable(false);
						UtilManager.Toast(MyFavoritesListActivity.this, getFa.getMsg());
					}
				}else{
					UtilManager.Toast(MyFavoritesListActivity.this, "服务器错误");
				}

			}else if(msg.arg1==5){
				listview_myfavorite_list.stopRefresh();
				listview_myfavorite_list.stopLoadMore();
				LogTrace.i("servicedata", "servicedata", servicedata);
				if(servicedata!=null && !"".equals(servicedata)){
					Gson gson=new Gson();
					GetMyFavoriteServiceListVO getMyFavoriteServiceListVO = gson.fromJson(servicedata, GetMyFavoriteServiceListVO.class);
					if(getMyFavoriteServiceListVO.getStatus()==1){
						List<com.dramero.louyu.vo.GetMyFavoriteServiceListVO.ListEntity> listEntities = getMyFavoriteServiceListVO.getList();
						if(listEntities!=null){
							setSeviceData(listEntities);
						}
					}else {
						listview_myfavorite_list.setPullLoadEnable(false);
						UtilManager.Toast(MyFavoritesListActivity.this, getMyFavoriteServiceListVO.getMsg());
					}
				}else{
					UtilManager.Toast(MyFavoritesListActivity.this, "服务器错误");
				}

			}
		}		
	};
	/**我收藏的话题列表**/
	public void UserGetCollect4BarList(String methodName,String lastId,String pageSize) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp=System.currentTimeMillis();
		// The same timeStamp value is used to build the token and is sent as the timeStamp
		// property, so both carry one number.
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
		rpc.addProperty("timeStamp", timeStamp+"");
		rpc.addProperty("lastId", lastId);
		rpc.addProperty("pageSize", pageSize);
		// The reply is stored before the message is posted, so the handler reads this call's
		// result.
		bardata = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}
	/**我收藏的邻居列表**/
	public void UserGetCollect4NeighborList(String methodName,String lastId,String pageSize) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp=System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
		rpc.addProperty("timeStamp", timeStamp+"");
		rpc.addProperty("lastId", lastId);
		rpc.addProperty("pageSize", pageSize);
		// The reply goes to neighnordata, and arg1 4 routes it to the neighbor branch.
		neighnordata = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 4;
		handler.sendMessage(msg);
	}
	/**我收藏的生活服务列表**/
	public void UserGetCollect4ServiceList(String methodName,String lastId,String pageSize) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp=System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
		rpc.addProperty("timeStamp", timeStamp+"");
		rpc.addProperty("lastId", lastId);
		rpc.addProperty("pageSize", pageSize);
		// The reply goes to servicedata, and arg1 5 routes it to the service branch.
		servicedata = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 5;
		handler.sendMessage(msg);
	}
	/**删除我收藏的信息**/
	public void DeleteMyFavorite(String methodName,String type,String collectids) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp=System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
		rpc.addProperty("timeStamp", timeStamp+"");
		rpc.addProperty("type", type);
		rpc.addProperty("collectids", collectids);
		deleteData = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}
	/**
	 * 下拉刷新加载的数据
	 */
	@Override
	public void onRefresh() {
		lastId=0;
		moreKey=0;
		if(key.equals("topics")){
			topicsAdapter=new MyFavoriteTopicsListViewAdapter(this);
			listview_myfavorite_list.setAdapter(topicsAdapter);
			new Thread(){
				public void run() {
					UserGetCollect4BarList("UserGetCollect4BarList",lastId+"",pageSize+"");
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}				
			}.start();
		}else if(key.equals("neighbor")){
			neighborAdapter=new MyFavoriteNeighborListViewAdapter(this);
			listview_myfavorite_list.setAdapter(neighborAdapter);
			new Thread(){
				public void run() {
					UserGetCollect4NeighborList("UserGetCollect4NeighborList",lastId+"",pageSize+"");
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}				
			}.start();
		}else if(key.equals("service")){
			lifeAdapter=new MyFavoriteLifeServiceListViewAdapter(this);
			listview_myfavorite_list.setAdapter(lifeAdapter);
			new Thread(){
				public void run() {
					UserGetCollect4ServiceList("UserGetCollect4ServiceList",lastId+"",pageSize+"");
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}				
			}.start();
		}
	}
	/**加载更多加载的数据**/
	@Override
	public void onLoadMore() {
		// lastId is left at the last loaded id, so the request continues after it. moreKey above
		// zero makes setList append, and the new adapter then receives the full merged Clist.
		moreKey++;
		if(key.equals("topics")){
			topicsAdapter=new MyFavoriteTopicsListViewAdapter(this);
			listview_myfavorite_list.setAdapter(topicsAdapter);
			new Thread(){
				public void run() {
					UserGetCollect4BarList("UserGetCollect4BarList",lastId+"",pageSize+"");
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}				
			}.start();
		}else if(key.equals("neighbor")){
			neighborAdapter=new MyFavoriteNeighborListViewAdapter(this);
			listview_myfavorite_list.setAdapter(neighborAdapter);
			new Thread(){
				public void run() {
					UserGetCollect4NeighborList("UserGetCollect4NeighborList",lastId+"",pageSize+"");
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}				
			}.start();
		}else if(key.equals("service")){
			lifeAdapter=new MyFavoriteLifeServiceListViewAdapter(this);
			listview_myfavorite_list.setAdapter(lifeAdapter);
			new Thread(){
				public void run() {
					UserGetCollect4ServiceList("UserGetCollect4ServiceList",lastId+"",pageSize+"");
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}				
			}.start();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.top_right_btn:
			//启动选择状态
			//判断是否是编辑状态
			if(btn_right_click_key==0){
				btn_right_click_key=1;
				btn_right.setText("删除");
				if(key.equals("topics")){
					topicsAdapter.setEditKey(btn_right_click_key);
					topicsAdapter.notifyDataSetChanged();
				}else if(key.equals("neighbor")){
					neighborAdapter.setEditKey(btn_right_click_key);
					neighborAdapter.notifyDataSetChanged();
				}else if(key.equals("service")){
					lifeAdapter.setEditKey(btn_right_click_key);
					lifeAdapter.notifyDataSetChanged();
				}
			}else{
				btn_right_click_key=0;
				btn_right.setText("编辑");
				if(key.equals("topics")){
					topicsAdapter.setEditKey(btn_right_click_key);
					topicsAdapter.notifyDataSetChanged();
						// A delete is sent only when the adapter reports a non-empty selection.
						// Otherwise the press just leaves edit mode. getSelected is called again
						// on the worker thread when the request is built.
						if(!TextUtils.isEmpty(topicsAdapter.getSelected())){
							new Thread(){
								public void run() {
									DeleteMyFavorite("UserDeleteCollect","1",topicsAdapter.getSelected());
									Message msg = handler.obtainMessage();
									msg.arg1 = 3;
									handler.sendMessage(msg);
								}				
							}.start();
						}
				}else if(key.equals("neighbor")){
					neighborAdapter.setEditKey(btn_right_click_key);
					neighborAdapter.notifyDataSetChanged();
					if(!TextUtils.isEmpty(neighborAdapter.getSelected())){
						new Thread(){
							public void run() {
								// Type "2" marks neighbor favorites for the delete call.
								DeleteMyFavorite("UserDeleteCollect","2",neighborAdapter.getSelected());
								Message msg = handler.obtainMessage();
								msg.arg1 = 3;
								handler.sendMessage(msg);
							}				
						}.start();
					}
				}else if(key.equals("service")){
					lifeAdapter.setEditKey(btn_right_click_key);
					lifeAdapter.notifyDataSetChanged();
					if(!TextUtils.isEmpty(lifeAdapter.getSelected())){
						new Thread(){
							public void run() {
								// Type "3" marks service favorites for the delete call.
								DeleteMyFavorite("UserDeleteCollect","3",lifeAdapter.getSelected());
								Message msg = handler.obtainMessage();
								msg.arg1 = 3;
								handler.sendMessage(msg);
							}				
						}.start();
					}
				}
			}
			break;

		default:
			break;
		}
	}
}
