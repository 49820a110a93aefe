/*
 * Shows a swipeable guide of four full-page images with a row of dot indicators and a start
 * button. onCreate reads the "keyfrom" extra, then findviews builds the pages through setViewData
 * and setSingleViewData, creates one dot per page, and attaches the adapter and the click
 * handlers. pageListener keeps the filled dot on the current page and reveals the start area on
 * the last page. When opened with keyfrom "about", a close button is shown instead of the start
 * flow. The OK button stores "firstin" as "true", opens LoginActivity and finishes the guide.
 */
package com.dramero.louyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dramero.louyu.R;
import com.dramero.louyu.activity.user.LoginActivity;
import com.dramero.louyu.adapter.MyViewPagerAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *	引导页的Activity 
 *  
 */
public class GuideActivity extends Activity {

	private static final String TAG = "UsingHelpActivity";
	private ViewPager viewPager;
	private List<View> pagesViews;
	private ImageView imgViews[];
	private ViewGroup viewPoints;
	private Button btn_Ok;
	/**
	 * The order of this array gives the page order, and its length (4) sets the number of pages
	 * and dots.
	 */
	int directImages[] = { R.drawable.bg_guide_1, R.drawable.bg_guide_2,R.drawable.bg_guide_3, R.drawable.bg_guide_4 };
	private LinearLayout linear_start;
	private ImageView imageView;
	private ImageView btnClose;
	private String key ="";
	/**
	 * Read from the launching intent and null when the extra is absent; only the value "about"
	 * changes the close button and the start area.
	 */
	private String keyfrom ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		App.getInstance().addActivity(this);
		keyfrom =getIntent().getStringExtra("keyfrom");
		findviews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化控件及页面指示点
	 * 
	 */
	public void findviews() {
		// Must run first, because pagesViews.size() sizes imgViews and drives the dot loop below.
		setViewData();
		linear_start = (LinearLayout) findViewById(R.id.id_more_usinghelp_btn_l);
		btn_Ok = (Button) findViewById(R.id.id_more_usinghelp_btn_ok);
		viewPager = (ViewPager) findViewById(R.id.id_more_usinghelp_viewpager);
		imgViews = new ImageView[pagesViews.size()];
		viewPoints = (ViewGroup) findViewById(R.id.id_more_usinghelp_linear_viewGroup);
		for (int i = 0; i < pagesViews.size(); i++) {
			imageView = new ImageView(GuideActivity.this);
			imageView.setClickable(false);
			imageView.setEnabled(false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			imageView.setPadding(7,7,7,7);
			imgViews[i] = imageView;
			// The first dot starts filled to match setCurrentItem(0).
			if (i == 0) {
				imgViews[i].setImageResource(R.drawable.btn_service_list_dott_f);
			} else {
				imgViews[i].setImageResource(R.drawable.btn_service_list_dott_n);
			}
			viewPoints.addView(imgViews[i], params);
		}

		viewPager.setAdapter(new MyViewPagerAdapter(this, pagesViews));
		viewPager.setOnPageChangeListener(new pageListener());
		viewPager.setCurrentItem(0);

		btnClose = (ImageView) findViewById(R.id.id_more_usinghelp_btn_close);
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_Ok.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Finishing after starting LoginActivity removes the guide from the back stack, so
				// Back does not return to it.
				SPUtil.insertDataToLoacl(GuideActivity.this, "firstin","true");
				startActivity(new Intent(GuideActivity.this,LoginActivity.class));
				finish();	
				overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
			}
			
		});
		
		// The close button is visible only when keyfrom is exactly "about". Null, empty or any
		// other value hides it, and the null check comes first so that equals is never called on
		// null.
		if(keyfrom != null && !"".equals(keyfrom) && keyfrom.equals("about")){
			btnClose.setVisibility(View.VISIBLE);
		}else{
			btnClose.setVisibility(View.GONE);
		}
	}

	/**
	 * 组数据
	 * 
	 */
	public void setViewData() {
		pagesViews = new ArrayList<View>();
		for (int i = 0; i < directImages.length; i++) {
			pagesViews.add(setSingleViewData(i));
		}
	}
	
	/**
	 * 组成单条数据 
	 * 
	 */
	public View setSingleViewData(int key) {
		// The image is set as the ImageView's background, not its source, so it is drawn stretched
		// to the view's bounds.
		View myView = getLayoutInflater().inflate(R.layout.guide_singleview,null);
		ImageView imageView = (ImageView) myView.findViewById(R.id.id_img_usinghelp_single);
		imageView.setBackgroundResource(directImages[key]);
		return myView;
	}

	/**
	 * 定义ViewPager的页面改变监听器
	 * 
	 */
	private class pageListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The start area appears on the last page, index imgViews.length-1 = 3, except when
			// keyfrom is "about". No code here hides it again, so it stays visible after swiping
			// back.
			if(keyfrom != null && !"".equals(keyfrom)){
				if(!keyfrom.equals("about")&&arg0==imgViews.length-1)
					linear_start.setVisibility(View.VISIBLE);
			}else{
				if(arg0==imgViews.length-1)
					linear_start.setVisibility(View.VISIBLE);
			}
			// Each pass sets every dot, so exactly the dot at index arg0 ends filled.
			for (int i = 0; i < imgViews.length; i++) {
				if (arg0 != i) {
					imgViews[i]
							.setImageResource(R.drawable.btn_service_list_dott_n);
				} else {
					imgViews[arg0]
							.setImageResource(R.drawable.btn_service_list_dott_f);
				}
			}
		}
	}
}
