/*
 * Runs the app's home screen. It starts several SOAP requests on plain threads, each storing the
 * raw JSON reply in a field and then posting a Message whose arg1 tells the main-thread handler
 * which field to parse: the bar list, the banner ads, the community-binding check or the version
 * check. Parsed entries become maps in barList and viewpagerList, which feed the list adapter and
 * the banner pager. A location listener fills the city label once, and tapping that label opens a
 * city chooser whose result replaces the label. The grid buttons open feature screens, and two of
 * them need the locally stored "bind" flag.
 */
package com.dramero.louyu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.lifeservice.LifeServiceActivity;
import com.dramero.louyu.activity.lifeservice.LifeServiceListActivity;
import com.dramero.louyu.activity.louyubar.BarDetailsActivity;
import com.dramero.louyu.activity.louyubar.LouyuBarActivity;
import com.dramero.louyu.activity.neighborhelp.NeighborHelpActivity;
import com.dramero.louyu.activity.notification.NotificationActivity;
import com.dramero.louyu.activity.property.PropertyPayActivity;
import com.dramero.louyu.activity.property.PropertyServiceActivity;
import com.dramero.louyu.activity.user.ChoiceCityActivity;
import com.dramero.louyu.activity.user.ListViewForScrollView;
import com.dramero.louyu.adapter.HomeBarListViewAdapter;
import com.dramero.louyu.adapter.HomeViewPagerAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.GetAdVO;
import com.dramero.louyu.vo.GetAppUpdateVO;
import com.dramero.louyu.vo.GetHomeBarVO;
import com.dramero.louyu.vo.SendSmsCodeVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Also acts as the click listener for the top-right city button and the eight feature tiles, all
 * routed through onClick by view id.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
	private TextView btn_left, btn_right, txt_title;
	private ImageView image_top;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Last city name and city code from the location service; city is only logged and shown on the
	 * label.
	 */
	private String city;
	private String cityCode = "";
	private TextView txt_neighbor_help, txt_property_service, txt_community_bar,
			txt_life_service, txt_life_pay, txt_smart_furniture,
			txt_nearby_food, txt_notification;
	/**
	 * One map per banner ad, keyed "id", "imageUrl" and "url"; rebuilt by setPageImage and read by
	 * the page click handler.
	 */
	private List<Map<String, Object>> viewpagerList;
	/**
	 * One map per bar post; the list item click reads "id" from it at the clicked position, so its
	 * order must match the adapter's.
	 */
	private List<Map<String, Object>> barList;
	private ListViewForScrollView listview_home_bar;

	private ViewPager viewPager;
	private ViewGroup viewPoints;
	private List<View> pagesViews;
	/**
	 * Page indicator dots, one per banner page, indexed the same as the pages.
	 */
	private ImageView[] imgViews;
	private HomeBarListViewAdapter adapter;

	/**
	 * Raw JSON replies written by worker threads and read in the handler; each is assigned before
	 * its message is sent, so the handler sees the value from that request.
	 */
	String updatedata = null;
	String data = null;
	String adData = null;
	String Checkdata = null;
	/**
	 * Built as a field of an activity created on the main thread, so its messages run on the UI
	 * thread where views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 is posted by getHomeBarList; it is the only branch that hides the loading
			// dialog shown in findViews.
			if (msg.arg1 == 1) {
				// bar
				UtilManager.hideProgressDialog();
				LogTrace.i("getHomeBarList", "getHomeBarList", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					GetHomeBarVO getHomeBarVO = gson.fromJson(data,
							GetHomeBarVO.class);
					// Status 1 means success; any other status shows the server's msg text, and a
					// null or empty reply shows a generic server error.
					if (getHomeBarVO.getStatus() == 1) {
						List<GetHomeBarVO.ListEntity> listEntities = getHomeBarVO.getList();
						if (listEntities != null) {
							setData(listEntities);
						}
					} else {
						UtilManager.Toast(HomeActivity.this,
								getHomeBarVO.getMsg());
					}
				} else {
					UtilManager.Toast(HomeActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 2) {
				// banner
				LogTrace.i("GetAd", "GetAd", adData);
				// Code 2 comes from GetAd; a non-1 status is ignored silently, with no toast,
				// unlike the bar branch.
				if (adData != null && !"".equals(adData)) {
					Gson gson = new Gson();
					GetAdVO getAdVO = gson.fromJson(adData, GetAdVO.class);

					// Only a non-null list rebuilds the banner, so an empty reply leaves the pager
					// as it was.
					if (getAdVO.getStatus() == 1) {
						List<com.dramero.louyu.vo.GetAdVO.ListEntity> listEntities = getAdVO
								.getList();
						if (listEntities != null) {
							setPageImage(listEntities);
						}
					}
				} else {
					UtilManager.Toast(HomeActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 4) {
				// 绑定
				LogTrace.i("CheckBinding", "CheckBinding", Checkdata);
				// Code 4 comes from CheckBinding; a status of 1 saves "bind" = "true", which later
				// skips this check and unlocks the property-service and payment tiles.
				if (Checkdata != null && !"".equals(Checkdata)) {
					Gson gson = new Gson();
					SendSmsCodeVO sendSmsCodeVO = gson.fromJson(Checkdata,
							SendSmsCodeVO.class);
					if (sendSmsCodeVO.getStatus() == 1) {
						SPUtil.insertDataToLoacl(HomeActivity.this, "bind",
								"true");
					}
				} else {
					UtilManager.Toast(HomeActivity.this, "服务器错误");
				}
			}else if(msg.arg1==5){
				//更新
				LogTrace.i("GetAppUpdateInfo", "GetAppUpdateInfo", updatedata);
				if(updatedata!=null &&!"".equals(updatedata)){
					Gson gson=new Gson();
					GetAppUpdateVO getAppUpdateVO=gson.fromJson(updatedata, GetAppUpdateVO.class);
					if (getAppUpdateVO.getStatus()==1) {
						GetAppUpdateVO.ModelEntity modelEntity=getAppUpdateVO.getModel();
						// Shows the update dialog whenever the server version string differs from
						// the installed version name, not only when it is newer; isFinishing() is
						// checked so no dialog is attached to an activity that is closing.
						if(!isFinishing() && !modelEntity.getVersion().equals(UtilManager.getVersionName(HomeActivity.this))){
							dialog_update(modelEntity.getUrl());
						}
					}
				}
			}
		}

		
	};
	/**
	 * Layout is set through the base class's setContentLayout, and the activity is registered with
	 * the App instance before its views are looked up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_home);
		App.getInstance().addActivity(this);
		findViews();
	}

	/**
	 * Besides finding views, this starts location, initialises push, and launches up to four
	 * background requests, so it must run after the layout is set.
	 */
	private void findViews() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);// 注册监听函数
		// Push setup gets the application context rather than the activity.
		PushManager.getInstance().initialize(this.getApplicationContext());
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		image_top = (ImageView) findViewById(R.id.id_image_top);
		image_top.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.GONE);
		btn_left.setText("");
		Drawable drawable = getResources().getDrawable(
				R.drawable.btn_navi_icon_logo);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// setCompoundDrawables draws using the drawable's existing bounds, which is why setBounds
		// is called first with the minimum size.
		btn_left.setCompoundDrawables(drawable, null, null, null);
		Drawable drawable_right = getResources().getDrawable(
				R.drawable.btn_navi_icon_xiala);
		drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(),
				drawable_right.getMinimumHeight());
		btn_right.setCompoundDrawables(null, null, drawable_right, null);
		btn_right.setText("");
		btn_right.setOnClickListener(this);
		btn_right.setVisibility(View.VISIBLE);

		txt_neighbor_help = (TextView) findViewById(R.id.id_txt_neighbor_help);
		txt_property_service = (TextView) findViewById(R.id.id_txt_property_service);
		txt_community_bar = (TextView) findViewById(R.id.id_txt_community_bar);
		txt_life_service = (TextView) findViewById(R.id.id_txt_life_service);
		txt_life_pay = (TextView) findViewById(R.id.id_txt_life_pay);
		txt_smart_furniture = (TextView) findViewById(R.id.id_txt_smart_furniture);
		txt_nearby_food = (TextView) findViewById(R.id.id_txt_property_food);
		txt_notification = (TextView) findViewById(R.id.id_txt_smart_notification);
		txt_nearby_food.setOnClickListener(this);
		txt_notification.setOnClickListener(this);
		txt_neighbor_help.setOnClickListener(this);
		txt_property_service.setOnClickListener(this);
		txt_community_bar.setOnClickListener(this);
		txt_life_pay.setOnClickListener(this);
		txt_life_service.setOnClickListener(this);
		txt_smart_furniture.setOnClickListener(this);
		listview_home_bar = (ListViewForScrollView) findViewById(R.id.id_listview_home);
		adapter = new HomeBarListViewAdapter(this);
		listview_home_bar.setAdapter(adapter);
		viewPager = (ViewPager) findViewById(R.id.id_viewpager_home);
		// Opens the detail screen for the tapped post with its id as a string; barList is filled
		// only after the bar reply arrives.
		listview_home_bar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(HomeActivity.this,
						BarDetailsActivity.class);
				intent.putExtra("id", barList.get(position).get("id")
						.toString());
				startActivity(intent);
				HomeActivity.this.overridePendingTransition(
						R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});
		// Focus goes to the pager at creation and again in onResume.
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		// The client is configured through UtilManager before start(); MyLocationListener stops it
		// after the first fix.
		UtilManager.initLocation(mLocationClient);
		mLocationClient.start();
		// Image loading pauses while the list scrolls or flings, which keeps scrolling smooth.
		listview_home_bar.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		// Dismissed only in the handler's arg1 == 1 branch, after the bar list request returns.
		UtilManager.showpProgressDialog("loading...", this);
		// Each request runs on its own thread because CoolHttpUtil.getData blocks, and the replies
		// may arrive in any order.
		new Thread() {
			@Override
			public void run() {
				getHomeBarList("BarGetListIndex");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		}.start();
		new Thread(){
			@Override
			public void run(){
				GetAd("AdGetList", "1");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);		
			}
		}.start();

		// The binding check runs only while no "bind" value is stored locally; once the handler
		// saves it, later launches skip the request.
		if(TextUtils.isEmpty(SPUtil.getDataFromLoacl(this, "bind"))){
			new Thread(){
				@Override
				public void run(){
					CheckBinding("CheckBinding");
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			}.start();
		}
		
		// UtilManager.update is a static flag set to 1 before the thread starts, so the version
		// check runs once while the flag stays at 1, even if this screen is created again.
		if(UtilManager.update==0){
			UtilManager.update=1;
			new Thread(){
				@Override
				public void run(){
					GetAppUpdateInfo("UserGetAPPVersion");
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	

	/**
	 * 更新
	 */

	public void GetAppUpdateInfo(String methodName) {

		// Unlike the other requests, the version query sends no token, uid or timestamp.
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);

		updatedata = CoolHttpUtil.getData(methodName, rpc);

		Message msg = handler.obtainMessage();
		msg.arg1 = 5;
		handler.sendMessage(msg);
	}

	/**
	 * Runs on a worker thread; it sends token, uid and timestamp, stores the reply in data and
	 * posts code 1.
	 */
	public void getHomeBarList(String methodName) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		// The same millisecond value is passed to getToken and sent as timeStamp, so one request
		// carries one value in both fields.
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",
				UtilManager.getToken(getApplicationContext(), "" + timeStamp));
		rpc.addProperty("uid",
				SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", "" + timeStamp);
		data = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Same request pattern as getHomeBarList plus a type argument; findViews passes "1". The reply
	 * goes to adData and code 2 is posted.
	 */
	public void GetAd(String methodName, String type) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",
				UtilManager.getToken(getApplicationContext(), "" + timeStamp));
		rpc.addProperty("uid",
				SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", "" + timeStamp);
		// type is sent as given, without any check.
		rpc.addProperty("type", type);
		adData = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}

	/**
	 * 检测绑定小区
	 */
	public void CheckBinding(String methodName) {
		// Stores the reply in Checkdata and posts code 4, where a status of 1 saves the bind flag.
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",
				UtilManager.getToken(getApplicationContext(), "" + timeStamp));
		rpc.addProperty("uid",
				SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", "" + timeStamp);
		Checkdata = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 4;
		handler.sendMessage(msg);
	}

	/**
	 * 下载最新版本提示框
	 */
	public void dialog_update(final String url) {
		// Built with the activity as context; the caller checks isFinishing() first.
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		builder.setMessage("有新版本可用，是否更新？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog is dismissed before the download starts; cancelling only dismisses
				// it, so the prompt can return when the check runs again.
				UtilManager.downLoadApp(HomeActivity.this, url);
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}

	@Override
	protected void onStop() {
		// Stops location updates when the screen leaves view; onCreate started the client once,
		// and nothing in this class restarts it.
		mLocationClient.stop();
		super.onStop();
	}

	/**
	 * Each call builds a new barList and hands it to the adapter, replacing the old rows rather
	 * than appending to them.
	 */
	public void setData(List<GetHomeBarVO.ListEntity> listEntities) {
		// The map keys must match those the adapter reads; "id" is also read by the item click
		// handler.
		barList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < listEntities.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", listEntities.get(i).getId());
			map.put("title", listEntities.get(i).getTitle());
			map.put("imageurl", listEntities.get(i).getImageList());
			map.put("time", listEntities.get(i).getTm());
			map.put("commontsNum", listEntities.get(i).getCommentNum());
			barList.add(map);
		}
		adapter.setList(barList);
		adapter.notifyDataSetChanged();
	}

	/****
	 * viewpager
	 ****/
	private void setImageViewPage() {
		// Builds one page per entry of viewpagerList plus one indicator dot per page, so
		// setPageImage must fill that list first.
		LayoutInflater inflater = getLayoutInflater();
		viewPoints = ((ViewGroup) findViewById(R.id.id_viewpager_home_points));
		// 存放页面的集合
		pagesViews = new ArrayList<View>();
		// 加载图片时，默认显示背景图
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// With RGB_565 each cached bitmap uses two bytes per pixel, and the launcher icon shows
		// while an image loads or if it fails.
		for (int i = 0; i < viewpagerList.size(); i++) {
			View v1 = inflater.inflate(R.layout.viewpager_item, null);
			pagesViews.add(v1);
			ImageView imageView2 = (ImageView) v1
					.findViewById(R.id.id_image_viewpager_home);
			ImageLoader.getInstance().displayImage(
					viewpagerList.get(i).get("imageUrl").toString(), imageView2,
					options);
			imageView2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeActivity.this,
							AdvertisementDetailsActivity.class);
					// The ad is found from the pager's current page rather than the loop index;
					// both point to the same entry because pages and list entries share one order.
					intent.putExtra("url", viewpagerList.get(viewPager.getCurrentItem()).get("url").toString());
					startActivity(intent);
				}
			});
		}

		// One dot per page; for three ads dot 0 starts filled and dots 1 and 2 empty.
		imgViews = new ImageView[pagesViews.size()];
		for (int i = 0; i < pagesViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setClickable(false);
			imageView.setEnabled(false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			imageView.setPadding(7, 7, 7, 7);
			imgViews[i] = imageView;
			if (i == 0) {
				imgViews[i].setImageResource(R.drawable.btn_service_list_dott_f);
			} else {
				imgViews[i].setImageResource(R.drawable.btn_service_list_dott_n);
			}
			// Dots are added to the dot container without first removing any existing children.
			viewPoints.addView(imgViews[i], params);
		}

		// The adapter and page listener are set after the pages and dots exist, because
		// onPageSelected indexes imgViews.
		viewPager.setAdapter(new HomeViewPagerAdapter(this, pagesViews));
		viewPager.setOnPageChangeListener(new pageListener());
	}

	/**
	 * Copies id, image URL and target URL of each ad into a map in list order, then builds the
	 * banner from them.
	 */
	protected void setPageImage(List<com.dramero.louyu.vo.GetAdVO.ListEntity> listEntities) {
		viewpagerList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < listEntities.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", listEntities.get(i).getId());
			map.put("imageUrl", listEntities.get(i).getImageurl());
			map.put("url", listEntities.get(i).getUrl());
			viewpagerList.add(map);
		}
		setImageViewPage();
	}

	@Override
	protected void onResume() {
		// Focus is requested again on every resume so the pager has it whenever the screen
		// returns.
		setChecked(0);
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Each case opens its screen with the same fade animation; the smart-home tile only shows
		// a message.
		switch (v.getId()) {
		case R.id.id_txt_neighbor_help:// 邻里互助
			Intent intent = new Intent(this, NeighborHelpActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.bg_alpha_in,
					R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_community_bar:// 社区吧
			startActivity(new Intent(this, LouyuBarActivity.class));
			this.overridePendingTransition(R.anim.bg_alpha_in,
					R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_property_service:// 物业服务
			// Property service and payment need a non-empty "bind" value saved by the binding
			// check; otherwise a toast tells the user to bind a community first.
			if(!TextUtils.isEmpty(SPUtil.getDataFromLoacl(this, "bind"))){
				Intent intent3 = new Intent(this, PropertyServiceActivity.class);
				intent3.putExtra("fromkey", "home");
				startActivity(intent3);
				this.overridePendingTransition(R.anim.bg_alpha_in,
						R.anim.bg_alpha_out);
			}else{
				UtilManager.Toast(this, "您未绑定小区，请先至“我的”里面绑定小区");
			}
			
			break;
		case R.id.id_txt_smart_notification:// 智慧通知
			startActivity(new Intent(this, NotificationActivity.class));
			this.overridePendingTransition(R.anim.bg_alpha_in,
					R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_life_service:// 生活服务
			startActivity(new Intent(this, LifeServiceActivity.class));
			this.overridePendingTransition(R.anim.bg_alpha_in,
					R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_property_food:// 周边美食
			// The food list reuses the life-service list screen, passing a fixed title and id as
			// extras.
			Intent intent2 = new Intent(this, LifeServiceListActivity.class);
			intent2.putExtra("title", "周边美食");
			intent2.putExtra("id", "15");
			startActivity(intent2);
			this.overridePendingTransition(R.anim.bg_alpha_in,
					R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_life_pay:// 生活缴费
			if(!TextUtils.isEmpty(SPUtil.getDataFromLoacl(this, "bind"))){
				startActivity(new Intent(this, PropertyPayActivity.class));
				this.overridePendingTransition(R.anim.bg_alpha_in,
						R.anim.bg_alpha_out);
			}else{
				UtilManager.Toast(this, "您未绑定小区，请先至“我的”里面绑定小区");
			}
			
			break;
		case R.id.id_txt_smart_furniture:// 智能家居
			UtilManager.Toast(this, " 我们正在努力为您的小区接入智能化设备.");
			
			break;
		case R.id.top_right_btn:
			// 选择城市
			Intent intent3 = new Intent(this, ChoiceCityActivity.class);
			intent3.putExtra("key", "home");
			startActivityForResult(intent3, 0);
			this.overridePendingTransition(R.anim.bg_alpha_in,
					R.anim.bg_alpha_out);
			break;
		default:
			break;
		}

	}

	/**
	 * Only page selection matters here; the scroll callbacks are left empty.
	 */
	private class pageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Fills only the selected dot and empties the rest; for example, selecting page 2 of 3
			// sets dots 0 and 1 to the empty image and dot 2 to the filled one.
			for (int i = 0; i < imgViews.length; i++) {
				if (position != i) {
					imgViews[i]
							.setImageResource(R.drawable.btn_service_list_dott_n);
				} else {
					imgViews[position]
							.setImageResource(R.drawable.btn_service_list_dott_f);
				}
			}
		}

	}

	/**
	 * 百度接口获取城市
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The buffer holds time, location type, coordinates and radius, and is written only to
			// the log.
			StringBuffer sb = new StringBuffer(256);
			// Receive Location
			city = location.getCity();
			// An empty city leaves the label as it was; otherwise every "市" is removed, so "北京市"
			// shows as "北京".
			if (!TextUtils.isEmpty(city)) {
				btn_right.setText(city.replace("市", ""));
			}

			cityCode = location.getCityCode();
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
			Log.i("louyuAdd", sb.toString());

			Log.i("city", city + " " + cityCode);
			// Stops the client after the first fix, so each start() yields one location update.
			mLocationClient.stop();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; RESULT_OK must come with a "city" extra, and that city
		// replaces the label after the same "市" removal.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			String city = bundle.getString("city");
			btn_right.setText(city.replace("市", ""));
			break;

		default:
			break;
		}
	}
}
