/*
 * Shows three favourite categories and opens MyFavoritesListActivity with a "key" extra of
 * "topics", "neighbor" or "service", depending on which row was tapped; the top-left button closes
 * the screen. One onClick serves all four views by switching on the view id.
 */
package com.dramero.louyu.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramero.louyu.R;
import com.dramero.louyu.app.App;

/**
 * 我的->收藏
 *
 */
public class MyFavoriteActivity extends Activity implements View.OnClickListener{
	private TextView btn_left;
	private TextView btn_right;
	private TextView txt_title;
	private LinearLayout linear_topics;
	private LinearLayout linear_neighbor;
	private LinearLayout linear_life_service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);
		App.getInstance().addActivity(this);
		
		findViews();
	}
	
	private void findViews(){
		btn_left = (TextView)findViewById(R.id.top_left_btn);
		btn_right = (TextView)findViewById(R.id.top_right_btn);
		txt_title = (TextView)findViewById(R.id.top_title);
		txt_title.setText("我的收藏");
		
		linear_topics = (LinearLayout)findViewById(R.id.id_linear_favorite_topics);
		linear_neighbor = (LinearLayout)findViewById(R.id.id_linear_favorite_neighbor);
		linear_life_service = (LinearLayout)findViewById(R.id.id_linear_favorite_life_service);
		linear_topics.setOnClickListener(this);
		linear_neighbor.setOnClickListener(this);
		linear_life_service.setOnClickListener(this);
		btn_left.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		// The intent is built before the switch, so the back-button case creates it without
		// starting it.
		Intent intent = new Intent(this,MyFavoritesListActivity.class);
		switch (v.getId()) {
		case R.id.id_linear_favorite_topics:
			// Each row differs only in the key value; all three then start the list screen with
			// the same fade transition.
			intent.putExtra("key", "topics");
			startActivity(intent);
			overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
			break;
		case R.id.id_linear_favorite_neighbor:
			intent.putExtra("key", "neighbor");
			startActivity(intent);
			overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
			break;
		case R.id.id_linear_favorite_life_service:
			intent.putExtra("key", "service");
			startActivity(intent);
			overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
			break;
		// Closing uses the same fade animation pair as opening, matching the other screens under
		// this menu.
		case R.id.top_left_btn:
			finish();
			overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
			break;
		}
	}

}
