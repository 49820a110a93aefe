/*
 * Base screen that every tabbed activity extends to share a bottom bar of four tabs: home (0),
 * notification (1), community (2) and me (3). onCreate inflates the shared frame, wires the tabs
 * and leaves an empty container, and subclasses then fill that container with setContentLayout and
 * mark their own tab with setChecked. The static Consts.tagKey is the state shared across
 * activities. setChecked writes the current tab index there, and every tab listener reads it, so
 * tapping the already current tab starts nothing. The notification and community tabs open only
 * when a non-empty "bind" value is found in local storage.
 */
package com.dramero.louyu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramero.louyu.R;
import com.dramero.louyu.activity.community.CommunityActivity;
import com.dramero.louyu.activity.me.MeActivity;
import com.dramero.louyu.activity.property.PropertyServiceActivity;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.Consts;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;

/**
 *  基础的Activity
 *  实现底部Tab共用
 *  
 */
public class BaseActivity extends Activity{

	/**
	 * Container that receives each subclass's content; it stays null until onCreate has found it
	 * in the base layout.
	 */
	private LinearLayout ly_content;
	private ImageView image_home;		//首页ImageView
	private ImageView image_notification;	//通知ImageView
	private ImageView image_me;		//我的ImageView
	private ImageView image_community;	//小区信息ImageView
	private LinearLayout linear_home;		//首页Linear
	private LinearLayout linear_notification;//通知Linear	
	private LinearLayout linear_me;		//我的Linear
	private LinearLayout linear_community;	//小区信息Linear
	private TextView txt_community;
	private TextView txt_home;
	private TextView txt_me;
	private TextView txt_notification;
	/**
	 * Holds the view inflated by setContentLayout(int) and is what getLyContentView returns; it
	 * stays null when only the View overload is used.
	 */
	private View contentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		App.getInstance().addActivity(this);
		// A missing network only produces a toast; the rest of onCreate still runs.
		if(!UtilManager.isNetworkAvailable(BaseActivity.this)){
			UtilManager.Toast(BaseActivity.this, "无网络可用");
		}
		ly_content=(LinearLayout)findViewById(R.id.id_linear_content);
		image_home =(ImageView)findViewById(R.id.iv_tab_home);
		image_notification =(ImageView)findViewById(R.id.iv_tab_notification);
		image_me =(ImageView)findViewById(R.id.iv_tab_me);
		image_community =(ImageView)findViewById(R.id.iv_tab_community);
		linear_home=(LinearLayout)findViewById(R.id.id_linear_home);
		linear_notification=(LinearLayout)findViewById(R.id.id_linear_notification);
		linear_me=(LinearLayout)findViewById(R.id.id_linear_me);
		linear_community =(LinearLayout)findViewById(R.id.id_linear_community);
		
		txt_community =(TextView)findViewById(R.id.id_txt_base_community);
		txt_home =(TextView)findViewById(R.id.id_txt_base_home);
		txt_me =(TextView)findViewById(R.id.id_txt_base_me);
		txt_notification =(TextView)findViewById(R.id.id_txt_base_notification);

			
		/**
		 *  实现首页跳转
		 */
		linear_home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new HomeActivity starts only when tab 0 is not the one last recorded by
				// setChecked.
				if(Consts.tagKey != 0){
					startActivity(new Intent(BaseActivity.this,HomeActivity.class));
					overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
				}
				
			}
		});
		
		/**
		 *  实现通知跳转，判断未绑定情况
		 */
		linear_notification.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Consts.tagKey != 1){
					// TextUtils.isEmpty treats null and "" alike, so a missing or empty "bind"
					// value shows the toast and opens no screen.
					if(!TextUtils.isEmpty(SPUtil.getDataFromLoacl(BaseActivity.this,"bind"))){
						startActivity(new Intent(BaseActivity.this,PropertyServiceActivity.class));
						overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
					}else{
						UtilManager.Toast(BaseActivity.this, "您未绑定小区，请先至“我的”里面绑定小区");
					}
				}
			}
		});
		
		/**
		 *  实现小区信息跳转，判断未绑定情况
		 */
		linear_community.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same bind check as the notification tab, applied to tab index 2.
				if(Consts.tagKey != 2){
					if(!TextUtils.isEmpty(SPUtil.getDataFromLoacl(BaseActivity.this,"bind"))){
						startActivity(new Intent(BaseActivity.this,CommunityActivity.class));
						overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
					}else{
						UtilManager.Toast(BaseActivity.this, "您未绑定小区，请先至“我的”里面绑定小区");
					}
				}
			}
		});
		
		/**
		 *  实现我的跳转
		 */
		linear_me.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Consts.tagKey != 3){
					startActivity(new Intent(BaseActivity.this,MeActivity.class));
					overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
				}	
			}
		});
	}
	
	/**
	 *  实现每个Activity的内容布局
	 */
	public void setContentLayout(int resId){
		// The view is inflated with no parent, so its root layout params are lost; explicit
		// MATCH_PARENT params are set to make it fill the container.
		LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView=inflater.inflate(resId, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(layoutParams);
		// Clearing the inflated root's background lets the base layout's background show through
		// behind the content.
		contentView.setBackgroundDrawable(null);
		// If this is called before super.onCreate, ly_content is still null and the view is
		// silently not added. Subclasses must call it after onCreate of this class.
		if(ly_content !=null){
			ly_content.addView(contentView);
		}
	}
	
	/**
	 * Adds a caller-built view unchanged, keeping its own layout params, and leaves contentView as
	 * it was.
	 */
	public void setContentLayout(View view){
		if(ly_content !=null){
			ly_content.addView(view);
		}
	}
	
	/**
	 *  得到该Linear下的View
	 */
	public View getLyContentView(){
		return contentView;
	}


	/**
	 *  设置当前选中的Tab
	 */
	public void setChecked(int key){
		// Example: setChecked(2) stores 2 in Consts.tagKey and turns the community icon and label
		// blue. Other tabs are left as the layout draws them, and a key outside 0 to 3 changes
		// nothing, not even tagKey.
		switch (key) {
		case 0:
			Consts.tagKey =0;
			image_home.setImageResource(R.drawable.btn_index_icon_tab_shouye_f);
			txt_home.setTextColor(getResources().getColor(R.color.blue));
			break;
		case 1:
			Consts.tagKey =1;
			image_notification.setImageResource(R.drawable.btn_index_icon_tab_tongzhi_f);
			txt_notification.setTextColor(getResources().getColor(R.color.blue));
			break;
		case 2:
			Consts.tagKey =2;
			image_community.setImageResource(R.drawable.btn_index_icon_tab_xiaoqu_f);
			txt_community.setTextColor(getResources().getColor(R.color.blue));
			break;
		case 3:
			Consts.tagKey =3;
			image_me.setImageResource(R.drawable.btn_index_icon_tab_me_f);
			txt_me.setTextColor(getResources().getColor(R.color.blue));
			break;
		default:
			break;
		}
	}
}
