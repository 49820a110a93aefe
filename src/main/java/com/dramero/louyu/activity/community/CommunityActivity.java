/*
 * Builds the community screen: a header, tappable entries, an advertisement pager with dot
 * indicators and a neighbor list. Setup shows a progress dialog and starts three background
 * threads. Each thread makes a SOAP call through CoolHttpUtil, stores the raw JSON reply in a
 * field and then posts a message. The main-thread handler parses each reply with Gson, chosen by
 * the message code, and fills the text views, the ad pager or the neighbor list. Taps on list
 * rows, ad images and entries start other activities with a fade transition.
 */
package com.dramero.louyu.activity.community;

import com.dramero.louyu.activity.BaseActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.AdvertisementDetailsActivity;
import com.dramero.louyu.activity.lifeservice.LifeServiceActivity;
import com.dramero.louyu.activity.me.PersonalInfomationActivity;
import com.dramero.louyu.activity.neighborhelp.NeighborHelpActivity;
import com.dramero.louyu.adapter.CommunityNeighborListViewAdapter;
import com.dramero.louyu.adapter.HomeViewPagerAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.ExpandableListViewOrGridView;
import com.dramero.louyu.vo.GetAdVO;
import com.dramero.louyu.vo.GetCommunityDataVO;
import com.dramero.louyu.vo.GetNeighborVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CommunityActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Most of these views are filled from the community info reply; help, car location, life
	 * service, visitors and more are also click targets handled by onClick.
	 */
	private TextView txt_school, txt_bus, txt_vistor, txt_help, txt_car_location,
			txt_life_service, txt_volume, txt_area, txt_address, txt_title,
			btn_left, btn_right, txt_num, txt_more, txt_name, txt_phone;
	private ListView listview_neighbor;
	/**
	 * Raw JSON replies are written by the worker threads and read by the handler after the
	 * matching message; each stays null until its call returns.
	 */
	String data = null, adData = null, neighhorData = null;
	/**
	 * One inflated page per ad, in the same order as viewpagerList.
	 */
	private List<View> pagesViews;
	private ViewGroup viewPoints;
	private ViewPager viewPager;
	/**
	 * One dot per page; index i of this array belongs to pager page i.
	 */
	private ImageView[] imgViews;
	/**
	 * One map per ad, with keys id, imageUrl and url, filled by setPageImage.
	 */
	private List<Map<String, Object>> viewpagerList;
	/**
	 * One map per neighbor; row position in the list view indexes this list.
	 */
	private List<Map<String, Object>> neighborList;
	private CommunityNeighborListViewAdapter adapter2;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentLayout(R.layout.activity_community);
		App.getInstance().addActivity(this);
		// findViews both binds views and starts the loads, so it must run after the content layout
		// is set.
		findViews();
	}

	private void findViews() {
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("小区");
		btn_left.setVisibility(View.INVISIBLE);
		txt_help = (TextView) findViewById(R.id.id_txt_community_help);
		txt_car_location = (TextView) findViewById(R.id.id_txt_community_car_location);
		txt_life_service = (TextView) findViewById(R.id.id_txt_community_life_service);
		txt_vistor = (TextView) findViewById(R.id.id_txt_community_guest_in);
		txt_address = (TextView) findViewById(R.id.id_txt_community_address);
		txt_volume = (TextView) findViewById(R.id.id_txt_community_volume);
		txt_area = (TextView) findViewById(R.id.id_txt_community_area);
		txt_name = (TextView) findViewById(R.id.id_txt_property_name);
		txt_phone = (TextView) findViewById(R.id.id_txt_property_phone);
		txt_school = (TextView) findViewById(R.id.id_txt_community_school);
		txt_num = (TextView) findViewById(R.id.id_txt_community_user_count);
		txt_bus = (TextView) findViewById(R.id.id_txt_community_bus);
		txt_more = (TextView) findViewById(R.id.id_txt_neighbor_more);
		txt_help.setOnClickListener(this);
		txt_car_location.setOnClickListener(this);
		txt_life_service.setOnClickListener(this);
		txt_vistor.setOnClickListener(this);
		txt_more.setOnClickListener(this);
		listview_neighbor = (ListView) findViewById(R.id.id_listview_community);
		// The adapter starts empty; rows appear once setData hands it the neighbor maps.
		adapter2 = new CommunityNeighborListViewAdapter(this);
		listview_neighbor.setAdapter(adapter2);
		listview_neighbor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CommunityActivity.this,
						PersonalInfomationActivity.class);
				// The same neighborList was given to the adapter, so row i opens the profile for
				// the i-th neighbor's id.
				intent.putExtra("userId",
						neighborList.get(position).get("id").toString());
				startActivity(intent);
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}

		});
		viewPager = (ViewPager) findViewById(R.id.id_viewpager_home);
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		// 开启绘制进度
		UtilManager.showpProgressDialog("loading...", this);
		// Each thread sends two messages: its fetch method posts the data code (2, 1 or 4), then
		// the thread posts code 3, which no handler branch matches, so it only hides the dialog.
		new Thread() {
			public void run() {
				GetAd("AdGetList", "3");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		}.start();
		new Thread() {
			public void run() {
				GetCommunityData("CommuityGetInfo");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		}.start();
		new Thread() {
			public void run() {
				// Requests the first page with lastId 0 and pageSize 10; setData's more-link test
				// is tied to that size.
				GetNeighbor("CommuityGetUserList", "0", "10");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Runs on a worker thread: builds the request, blocks in CoolHttpUtil.getData, stores the
	 * reply in data and posts code 1. The token is built from the same timestamp string that is
	 * sent as timeStamp, so both carry one value.
	 */
	public void GetCommunityData(String methodName) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",
				UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),
				"uid"));
		rpc.addProperty("timeStamp", timeStamp + "");

		// The field is assigned before the message is sent, so the handler sees this reply when it
		// reads data.
		data = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Same request shape as GetCommunityData plus a type property; findViews passes "3". Stores
	 * the reply in adData and posts code 2.
	 */
	public void GetAd(String methodName, String type) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",
				UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),
				"uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("type", type);

		adData = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}

	/**
	 * Paged neighbor request with lastId and pageSize; stores the reply in neighhorData and posts
	 * code 4.
	 */
	public void GetNeighbor(String methodName, String lastId, String pageSize) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",
				UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),
				"uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("lastId", lastId);
		rpc.addProperty("pageSize", pageSize);

		neighhorData = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 4;
		handler.sendMessage(msg);
	}

	/**
	 * Constructed without a Looper argument, so it binds to the thread creating the activity, the
	 * main thread, and handleMessage may touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 关闭绘制进度
			UtilManager.hideProgressDialog();
			// Code 1 is community info, 2 ads, 4 neighbors. In each branch status 1 means success,
			// any other status shows the server's msg, and a null or empty reply shows a
			// server-error toast.
			if (msg.arg1 == 1) {
				LogTrace.i("GetCommunityData", "GetCommunityData", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					GetCommunityDataVO communityDataVO = gson.fromJson(data,
							GetCommunityDataVO.class);
					if (communityDataVO.getStatus() == 1) {
						GetCommunityDataVO.ModelEntity modelEntity = communityDataVO
								.getModel();
						txt_address.setText(modelEntity.getAddress());
						txt_volume.setText(modelEntity.getRate());
						txt_area.setText(modelEntity.getArea());
						txt_name.setText(modelEntity.getProperty_name());
						txt_phone.setText(modelEntity
								.getProperty_phone());
						txt_school.setText(modelEntity.getSchool());
						txt_num.setText(modelEntity.getUsernum());
						txt_bus.setText(modelEntity.getTraffic());
						// The pager takes focus again after the text views change.
						viewPager.setFocusable(true);
						viewPager.setFocusableInTouchMode(true);
						viewPager.requestFocus();
						
					} else {
						UtilManager
								.Toast(CommunityActivity.this,
										communityDataVO.getMsg());
					}
				} else {
					UtilManager.Toast(CommunityActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 2) {
				LogTrace.i("GetAd", "GetAd", adData);
				if (adData != null && !"".equals(adData)) {
					Gson gson = new Gson();
					GetAdVO getAdVO = gson.fromJson(adData, GetAdVO.class);
					if (getAdVO.getStatus() == 1) {
						List<GetAdVO.ListEntity> listEntities = getAdVO.getList();
						// A null ad list leaves the pager without an adapter and with no dots.
						if (listEntities != null) {
							setPageImage(listEntities);
						}
					} else {
						UtilManager.Toast(CommunityActivity.this,
								getAdVO.getMsg());
					}
				} else {
					UtilManager.Toast(CommunityActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 4) {
				LogTrace.i("neighhorData", "neighhorData", neighhorData);
				if (neighhorData != null && !"".equals(neighhorData)) {
					Gson gson = new Gson();
					GetNeighborVO neighborVO = gson.fromJson(neighhorData,
							GetNeighborVO.class);
					if (neighborVO.getStatus() == 1) {
						List<GetNeighborVO.ListEntity> list = neighborVO
								.getList();
						if (list != null) {
							// A null neighbor list leaves the adapter empty.
							setData(list);
						}
					} else {
						UtilManager.Toast(CommunityActivity.this,
								neighborVO.getMsg());
					}
				} else {
					UtilManager.Toast(CommunityActivity.this, "服务器错误");
				}
			}
		}
	};

	public void setData(List<GetNeighborVO.ListEntity> list) {
		// The more link is shown only for more than nine entries: a full page of 10 shows it,
		// while 9 or fewer leave it as the layout set it.
		if (list.size() > 9)
			txt_more.setVisibility(View.VISIBLE);
		// A new list is built on every call, so rows from an earlier call are replaced, not
		// appended.
		neighborList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", list.get(i).getId());
			map.put("imageurl", list.get(i).getHeadImage());
			map.put("name", list.get(i).getName());
			map.put("from", list.get(i).getRoom());
			map.put("whatsup", list.get(i).getSignature());
			neighborList.add(map);
		}
		adapter2.setList(neighborList);
		adapter2.notifyDataSetChanged();
		// This runs after the adapter holds the new rows, so the list view is sized against the
		// current data.
		ExpandableListViewOrGridView.setListViewHeightBasedOnChildren(listview_neighbor);
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
	}

	/**
	 * 绘制页面ViewPager图片
	 */
	private void setImageViewPage() {
		LayoutInflater inflater = getLayoutInflater();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.ic_launcher) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
		// Container that receives one dot view per page below.
		viewPoints = (ViewGroup) findViewById(R.id.id_viewpager_home_points);
		pagesViews = new ArrayList<View>();

		for (int i = 0; i < viewpagerList.size(); i++) {
			final ImageView image;
			View contentView = inflater.inflate(R.layout.viewpager_item, null);
			pagesViews.add(contentView);
			image = (ImageView) contentView
					.findViewById(R.id.id_image_viewpager_home);
			// The image is loaded from the ad's imageUrl; the launcher icon is shown while loading
			// and on failure.
			ImageLoader.getInstance().displayImage(
					viewpagerList.get(i).get("imageUrl").toString(), image,
					options);

			image.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommunityActivity.this,
							AdvertisementDetailsActivity.class);
					// The target is looked up by the pager's current item rather than by i; the
					// tapped page is the shown one, so tapping page 2 opens the url at index 2.
					intent.putExtra("url", viewpagerList.get(
							viewPager.getCurrentItem()).get("url").toString());
					startActivity(intent);

				}
			});

		}
		// Sized from pagesViews so dot i matches page i.
		imgViews = new ImageView[pagesViews.size()];
		for (int i = 0; i < pagesViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setClickable(false);
			imageView.setEnabled(false);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			imageView.setPadding(7, 7, 7, 7);
			imgViews[i] = imageView;
			// The first dot starts selected to match the pager's initial page 0.
			if (i == 0) {
				// 默认选中第一张图片
				imgViews[i].setImageResource(R.drawable.btn_service_list_dott_f);
			} else {
				imgViews[i].setImageResource(R.drawable.btn_service_list_dott_n);
			}
			// Dots are appended to viewPoints in page order.
			viewPoints.addView(imgViews[i], lp);
		}

		// The adapter and listener are set after imgViews is filled, because onPageSelected
		// indexes that array.
		viewPager.setAdapter(new HomeViewPagerAdapter(this, pagesViews));
		viewPager.setOnPageChangeListener(new pageListener());
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
	}

	/**
	 * 填值ViewPager集合
	 */
	protected void setPageImage(List<GetAdVO.ListEntity> listEntities) {
		// Keys match what setImageViewPage reads: imageUrl for the picture and url for the tap
		// target.
		viewpagerList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < listEntities.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", listEntities.get(i).getId());
			map.put("imageUrl", listEntities.get(i).getImageurl());
			map.put("url", listEntities.get(i).getUrl());
			viewpagerList.add(map);
		}
		// Pages and dots are built only after the whole list is mapped, so page count equals ad
		// count.
		setImageViewPage();
	}

	/**
	 * Only onPageSelected acts; scroll callbacks are left empty.
	 */
	private class pageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Sets every dot to the normal drawable except the selected one: with three pages and
			// position 1, dot 1 gets the focused drawable, dots 0 and 2 the normal one.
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

	@Override
	protected void onResume() {
		setChecked(2);
		// Focus is requested again on each resume, as after each content update.
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Each entry that opens a screen uses the same fade-in and fade-out transition pair.
		int viewId = v.getId();
		switch (viewId) {
		case R.id.id_txt_community_help: {
			Intent intent = new Intent(this, NeighborHelpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		}
		case R.id.id_txt_community_guest_in: {
			Intent intent = new Intent(this, CommunityVIsitorsInActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		}
		case R.id.id_txt_community_life_service: {
			Intent intent = new Intent(this, LifeServiceActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		}
		// The car location entry only shows a not-available toast.
		case R.id.id_txt_community_car_location: {
			UtilManager.Toast(this, "您的小区未开放此功能,敬请期待...");
			break;
		}
		// The more link opens the full neighbor list, shown only when the first page was full.
		case R.id.id_txt_neighbor_more: {
			Intent intent = new Intent(this, AllNeighborsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		}
		default:
			break;
		}
	}
}
