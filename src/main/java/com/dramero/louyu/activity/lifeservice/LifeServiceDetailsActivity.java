/*
 * Shows one service's details. On creation it starts a Baidu LocationClient. The first location
 * fix saves the user's position, stops the client and requests the service details over SOAP on a
 * worker thread. Each request method stores its reply string in a field and posts a Handler
 * message whose arg1 names the reply kind. The Handler then parses that JSON with Gson on the main
 * thread and fills the text views, image pager, price list and favorite state. The favorite
 * button, address and phone actions read the state those replies left, such as collectKey, store
 * coordinates and storePhone.
 */
package com.dramero.louyu.activity.lifeservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.HomeViewPagerAdapter;
import com.dramero.louyu.adapter.ServiceDetailsPriceListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.ExpandableListViewOrGridView;
import com.dramero.louyu.vo.GetAdVO;
import com.dramero.louyu.vo.GetServiceDetailsVO;
import com.dramero.louyu.vo.PublicVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Listens for its own header, address, phone and "more" clicks; the image pages get their own
 * listeners, and location fixes arrive through MyLocationListener.
 */
public class LifeServiceDetailsActivity extends Activity implements View.OnClickListener {
	private List<View> pagesViews;
	private TextView btn_left, txt_more;
	private ImageView btn_favorite, btn_share, txt_phone;
	private TextView txt_title, txt_name, txt_address, txt_rate, txt_time,
			txt_startmonty, txt_money, txt_sendinfo, txt_payway, txt_image_index;
	private RatingBar rt;
	private ViewPager viewPager;
	private ListView listView;
	private List<Map<String, Object>> viewpagerList;
	private ServiceDetailsPriceListViewAdapter adapter_price;
	private List<Map<String, Object>> listPrice;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Both stay 0 until the first location fix; onRestart treats the pair 0,0 as "no fix yet".
	 */
	private double currentLat, currentLon = 0;
	private String startName = "";
	/**
	 * Filled from the details reply and used as the navigation end point; before that reply they
	 * are 0 and the name is empty.
	 */
	private double storeLat, storeLon = 0;
	private String storeName = "";
	private String storePhone;
	private String id;
	private String storeDetailsUrl = "";
	/**
	 * 1 means the service is favorited and 0 means it is not; the value chooses whether the
	 * favorite button sends an add or a remove request.
	 */
	private int collectKey = 0;
	private String fromid = "";// 为"15"时点击图片可打开美食相册

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_service_details);
		App.getInstance().addActivity(this);
		// The same id is sent as serviceId in every request and passed on to the photo album
		// screen.
		id = getIntent().getStringExtra("id");// 根据此ID查询所有，店铺信息
		fromid = getIntent().getStringExtra("fromid");
		// findViews also starts location, so the details request only goes out once a fix arrives.
		findViews();
	}

	private void findViews() {
		// The listener is registered before mLocationClient.start() runs at the end of findViews,
		// so the first fix is delivered to it.
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		btn_left = (TextView) findViewById(R.id.id_txt_bar_details_back);
		btn_share = (ImageView) findViewById(R.id.id_txt_bar_details_share);
		btn_favorite = (ImageView) findViewById(R.id.id_txt_bar_details_favorite);
		txt_title = (TextView) findViewById(R.id.id_txt_bar_details_title);
		btn_left.setOnClickListener(this);
		btn_favorite.setOnClickListener(this);
		btn_share.setVisibility(View.GONE);
		txt_title.setText("服务详情");
		txt_image_index = (TextView) findViewById(R.id.id_txt_life_service_details_image_index);
		txt_name = (TextView) findViewById(R.id.id_txt_life_service_details_name);
		txt_rate = (TextView) findViewById(R.id.id_txt_life_service_details_rate);
		txt_address = (TextView) findViewById(R.id.id_txt_life_service_details_address);
		txt_more = (TextView) findViewById(R.id.id_txt_life_service_details_more);
		txt_time = (TextView) findViewById(R.id.id_txt_service_details_time);
		txt_startmonty = (TextView) findViewById(R.id.id_txt_service_details_price_start);
		txt_money = (TextView) findViewById(R.id.id_txt_service_details_price);
		txt_sendinfo = (TextView) findViewById(R.id.id_txt_service_details_send_message);
		txt_payway = (TextView) findViewById(R.id.id_txt_service_details_pay_way);
		rt = (RatingBar) findViewById(R.id.id_rtb_life_service_details_rate);
		txt_phone = (ImageView) findViewById(R.id.id_image_life_service_details_iphone);
		txt_address.setOnClickListener(this);
		txt_phone.setOnClickListener(this);
		txt_more.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.id_viewpager_home);
		listView = (ListView) findViewById(R.id.id_listView_life_service_details);
		adapter_price = new ServiceDetailsPriceListViewAdapter(this);
		listView.setAdapter(adapter_price);
		// The height is measured here with an empty adapter and measured again in setPriceData
		// once rows exist.
		ExpandableListViewOrGridView.setListViewHeightBasedOnChildren(listView);
		// The dialog stays up until the Handler receives its first message, which is normally the
		// reply that follows the first fix.
		UtilManager.showpProgressDialog("loading...", this);
		UtilManager.initLocation(mLocationClient);
		mLocationClient.start();
	}

	@Override
	protected void onStop() {
		// Stopping here means no fix is delivered while the screen is hidden; onRestart starts the
		// client again only if no fix was received.
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Left before the first fix: the client starts again, so the fix still sends the request.
		if (currentLat == 0 && currentLon == 0) {
			mLocationClient.start();
		}
	}

	/**
	 * Worker threads write these reply strings and the Handler reads them after the matching
	 * message. Each request kind has its own field, so a favorite reply does not overwrite the
	 * details reply.
	 */
	String adData = null;
	String data = null;
	String favoriteData = null;
	String unfavoriteData = null;

	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views. The arg1 codes are: 1 = details, 2 = ad, 4 =
	 * add favorite, 5 = remove favorite.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This runs for every message, so the extra arg1 = 3 message posted after each request
			// matches no branch and only hides the dialog.
			UtilManager.hideProgressDialog();
			if (msg.arg1 == 1) {
				LogTrace.i("GetServiceDetails", "GetServiceDetails", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					GetServiceDetailsVO getServiceDetailsVO = gson.fromJson(
							data, GetServiceDetailsVO.class);
					// Status 1 means success; any other status shows the server's msg as a toast.
					if (getServiceDetailsVO.getStatus() == 1) {
						GetServiceDetailsVO.ModelEntity modelEntity = getServiceDetailsVO
								.getModel();
						txt_address.setText(modelEntity.getLocation());
						txt_name.setText(modelEntity.getName());
						txt_time.setText("服务时间："
								+ modelEntity.getBegintime() + "---"
								+ modelEntity.getEndtime());
						txt_startmonty.setText("起送价："
								+ modelEntity.getMinprice());
						txt_money.setText("配送费："
								+ modelEntity.getDistributionprice());
						txt_sendinfo.setText("配送信息："
								+ modelEntity.getDistributioninfo());
						txt_payway.setText("支付方式：" + modelEntity.getPay());
						// The reply carries the coordinates as strings, which are parsed here into
						// doubles for startNavi.
						storeLat = Double.valueOf(modelEntity.getLat());
						storeLon = Double.valueOf(modelEntity.getLon());
						storeName = modelEntity.getName();
						storePhone = modelEntity.getPhone();
						storeDetailsUrl = modelEntity.getDetailUrl();
						// The score string is used twice: for example "4.5" gives a rating of 4.5
						// stars and the text "4.5分".
						rt.setRating(Float.valueOf(modelEntity.getScore()));
						txt_rate.setText(modelEntity.getScore() + "分");
						// equals is called on getIsCollect(), so the reply must include the field;
						// any value other than "1" counts as not favorited.
						if (modelEntity.getIsCollect().equals("1")) {
							// 已收藏
							collectKey = 1;
							btn_favorite
									.setImageResource(R.drawable.bg_navi_icon_service_shoucang);
						} else {
							// 未收藏
							collectKey = 0;
							btn_favorite
									.setImageResource(R.drawable.bg_navi_icon_service_shoucang_n);
						}
						List<GetServiceDetailsVO.ModelEntity.ImageListEntity> imageListEntities = modelEntity
								.getImageList();
						// A null image list leaves the pager without an adapter; a null product
						// list leaves the price list empty.
						if (imageListEntities != null) {
							setPageImage(imageListEntities);
						}
						List<GetServiceDetailsVO.ModelEntity.ProductListEntity> productListEntities = modelEntity
								.getProductList();
						if (productListEntities != null) {
							setPriceData(productListEntities);
						}

					} else {
						UtilManager.Toast(LifeServiceDetailsActivity.this,
								getServiceDetailsVO.getMsg());
					}
				} else {
					UtilManager.Toast(LifeServiceDetailsActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 2) {
				LogTrace.i("GetAd", "GetAd", adData);
				if (adData != null && !"".equals(adData)) {
					Gson gson = new Gson();
					GetAdVO getAdVO = gson.fromJson(adData, GetAdVO.class);
					// A successful ad reply changes no view here; only a failure status produces a
					// toast.
					if (getAdVO.getStatus() != 1) {
						UtilManager.Toast(LifeServiceDetailsActivity.this,
								getAdVO.getMsg());
					}
				} else {
					UtilManager.Toast(LifeServiceDetailsActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 4) {
				// 收藏
				LogTrace.i("AddFavorite", "AddFavorite", favoriteData);
				if (favoriteData != null && !"".equals(favoriteData)) {
					Gson gson = new Gson();
					PublicVO publicVO = gson.fromJson(favoriteData,
							PublicVO.class);
					// On success both the icon and collectKey switch, so the next tap on the
					// button sends a removal.
					if (publicVO.getStatus() == 1) {
						UtilManager.Toast(LifeServiceDetailsActivity.this,
								"收藏成功");
						btn_favorite
								.setImageResource(R.drawable.bg_navi_icon_service_shoucang);
						collectKey = 1;
					} else {
						UtilManager.Toast(LifeServiceDetailsActivity.this,
								publicVO.getMsg());
					}
				} else {
					UtilManager.Toast(LifeServiceDetailsActivity.this, "服务器错误");
				}

			} else if (msg.arg1 == 5) {
				// 取消收藏
				LogTrace.i("unfavoriteData", "unfavoriteData", unfavoriteData);
				if (unfavoriteData != null && !"".equals(unfavoriteData)) {
					Gson gson = new Gson();
					PublicVO publicVO = gson.fromJson(unfavoriteData,
							PublicVO.class);
					// On success collectKey goes back to 0, so the next tap sends ServiceCollect
					// again.
					if (publicVO.getStatus() == 1) {
						UtilManager.Toast(LifeServiceDetailsActivity.this,
								"取消成功");
						btn_favorite
								.setImageResource(R.drawable.bg_navi_icon_service_shoucang_n);
						collectKey = 0;
					} else {
						UtilManager.Toast(LifeServiceDetailsActivity.this,
								publicVO.getMsg());
					}
				} else {
					UtilManager.Toast(LifeServiceDetailsActivity.this, "服务器错误");
				}

			}
		}
	};

	/**
	 * The method calls CoolHttpUtil.getData and posts to the Handler only after that call returns,
	 * so it is meant to run on a worker thread. One timestamp string is used both as the token
	 * input and as the timeStamp property, so the two values agree.
	 */
	public void GetAd(final String methodName, final String userId) {

		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(),
				timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),
				"uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("userId", userId);
		// adData is assigned before the message is sent, so the Handler reads this reply and not
		// an earlier one.
		adData = CoolHttpUtil.getData(methodName, rpc);

		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}

	/**
	 * This uses the same request pattern as GetAd, with serviceId as the extra property; the reply
	 * goes to data and is posted with arg1 = 1.
	 */
	public void GetServiceDetails(final String methodName, final String serviceId) {

		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(),
				timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),
				"uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("serviceId", serviceId);
		data = CoolHttpUtil.getData(methodName, rpc);

		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	/**
	 * The reply goes to favoriteData and is posted with arg1 = 4.
	 */
	public void AddFavorite(final String methodName, final String serviceId) {

		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(),
				timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),
				"uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("serviceId", serviceId);
		favoriteData = CoolHttpUtil.getData(methodName, rpc);

		Message msg = handler.obtainMessage();
		msg.arg1 = 4;
		handler.sendMessage(msg);
	}

	/**
	 * The reply goes to unfavoriteData and is posted with arg1 = 5.
	 */
	public void RemoveFavorite(final String methodName, final String serviceId) {

		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(),
				timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),
				"uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("serviceId", serviceId);
		unfavoriteData = CoolHttpUtil.getData(methodName, rpc);

		Message msg = handler.obtainMessage();
		msg.arg1 = 5;
		handler.sendMessage(msg);
	}

	/**
	 * Each product becomes a row map with the keys id, title, price and level. For example, a
	 * price of 12 with unit "份" gives "￥12" and "份". A new list replaces the old one on each call.
	 */
	public void setPriceData(List<GetServiceDetailsVO.ModelEntity.ProductListEntity> productListEntities) {
		listPrice = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < productListEntities.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", productListEntities.get(i).getId());
			map.put("title", productListEntities.get(i).getName());
			map.put("price", "￥" + productListEntities.get(i).getPrice());
			map.put("level", productListEntities.get(i).getUnit());
			listPrice.add(map);
		}
		adapter_price.setList(listPrice);
		adapter_price.notifyDataSetChanged();
		// The list's height is measured again after the rows change, so that all rows are shown.
		ExpandableListViewOrGridView.setListViewHeightBasedOnChildren(listView);
	}

	/**
	 * Builds one inflated page per URL in viewpagerList and loads each image asynchronously. The
	 * launcher icon is shown while loading and on failure. Images are cached in memory and on disk
	 * and decoded as RGB_565, which uses two bytes per pixel.
	 */
	private void setImageViewPage() {
		// 一个LayoutInflater来载入布局文件
		LayoutInflater inflater = getLayoutInflater();
		View view;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		pagesViews = new ArrayList<View>();
		for (int i = 0; i < viewpagerList.size(); i++) {
			// 获得每个页面
			view = inflater.inflate(R.layout.viewpager_item_life_service, null);
			pagesViews.add(view);// 添加到list中
			ImageView imageView = (ImageView) view
					.findViewById(R.id.id_image_viewpager_home);
			ImageLoader.getInstance().displayImage(
					viewpagerList.get(i).get("url").toString(), imageView,
					options);
			// The click only opens the photo album when fromid is "15"; for any other value,
			// including a missing extra, the tap does nothing.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (fromid != null && !"".equals(fromid)
							&& fromid.equals("15")) {
						Intent intent = new Intent(
								LifeServiceDetailsActivity.this,
								ServiceFoodPhotosActivity.class);
						intent.putExtra("id", id);
						startActivity(intent);
						overridePendingTransition(R.anim.bg_alpha_in,
								R.anim.bg_alpha_out);
					}
				}
			});
		}
		viewPager.setAdapter(new HomeViewPagerAdapter(this, pagesViews));
		// The counter starts at the first page, for example "1/3" for three images, or "0/0" when
		// the list is empty.
		if (pagesViews.size() > 0) {
			txt_image_index.setText("1/" + pagesViews.size());
		} else {

			txt_image_index.setText("0/0");
		}

		// The page listener keeps the counter in step as the user swipes.
		viewPager.setOnPageChangeListener(new pageListener());
	}

	/**
	 * This is called from the Handler, so building the pages on the main thread is allowed. Only
	 * the image URL is kept from each entry.
	 */
	protected void setPageImage(List<GetServiceDetailsVO.ModelEntity.ImageListEntity> imageListEntities) {
		viewpagerList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < imageListEntities.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("url", imageListEntities.get(i).getImageUrl());
			viewpagerList.add(map);
		}
		setImageViewPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 页卡切换监听
	 */
	private class pageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * arg0 is the zero-based position of the new page, so page 0 of 3 shows "1/3".
		 */
		@Override
		public void onPageSelected(int arg0) {
			// 更新图片页码
			for (int i = 0; i < pagesViews.size(); i++) {
				txt_image_index.setText((arg0 + 1) + "/" + pagesViews.size());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// collectKey, set by the details reply and each favorite reply, chooses the request. Both
		// branches post an arg1 = 3 message afterwards, which only hides the dialog.
		case R.id.id_txt_bar_details_favorite:
			// 状态不同接口不同
			if (collectKey == 0) {
				UtilManager
						.showpProgressDialog("loading...", LifeServiceDetailsActivity.this);
				// The SOAP call blocks, so it runs on a new thread; its reply comes back through
				// the Handler.
				new Thread() {
					@Override
					public void run() {
						AddFavorite("ServiceCollect", id);
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}
				}.start();
			} else {
				UtilManager
						.showpProgressDialog("loading...", LifeServiceDetailsActivity.this);
				new Thread() {
					@Override
					public void run() {
						RemoveFavorite("ServiceUnCollect", id);
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}
				}.start();
			}

			break;
		// Before the first fix the start point is 0,0 with an empty name, and before the details
		// reply the end point is also 0,0.
		case R.id.id_txt_life_service_details_address:
			startNavi();
			break;
		case R.id.id_image_life_service_details_iphone:
			// storePhone stays null until the details reply has arrived.
			UtilManager.showPhoneDiaolog(LifeServiceDetailsActivity.this,
					storePhone);
			break;
		case R.id.id_txt_life_service_details_more:
			Intent intent = new Intent(LifeServiceDetailsActivity.this,
					ServiceStoreDetailsActivity.class);
			// storeDetailsUrl is an empty string until the details reply sets it.
			intent.putExtra("url", storeDetailsUrl);
			startActivity(intent);
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_bar_details_back:
			finish();
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_bar_details_share:
			break;
		}
	}

	// 开启百度导航
	public void startNavi() {
		// The start point is the last location fix and the end point is the store from the details
		// reply.
		LatLng pt_start = new LatLng(currentLat, currentLon);
		LatLng pt_end = new LatLng(storeLat, storeLon);
		// 构建 导航参数
		NaviParaOption para = new NaviParaOption().startPoint(pt_start)
				.endPoint(pt_end).startName(startName).endName(storeName);
		BaiduMapNavigation.setSupportWebNavi(true);
		BaiduMapNavigation.openBaiduMapNavi(para, this);

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		/**
		 * The log line records the fix's time, locType, coordinates and radius.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location

			StringBuffer sb = new StringBuffer(256);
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

			// Saving the coordinates makes them non-zero, which stops onRestart from restarting
			// the client.
			currentLat = location.getLatitude();
			currentLon = location.getLongitude();
			startName = location.getStreet();
			// Stopping after the first fix means the details request is sent once per start of the
			// client.
			mLocationClient.stop();
			// The details request runs off the main thread; its arg1 = 1 message fills the screen.
			// The arg1 = 3 message that follows only hides the dialog.
			new Thread() {
				@Override
				public void run() {
					GetServiceDetails("ServiceGetInfo", id);
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}

			}.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时结束导航
		BaiduMapNavigation.finish(LifeServiceDetailsActivity.this);
	}
}
