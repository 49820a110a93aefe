/*
 * Lets the user pick a city, community, building and room in that order, each through a separate
 * picker screen started for a result, and then go on to identity confirmation with the chosen room
 * id. onClick starts the pickers and passes each one the id chosen one level up. onActivityResult
 * stores the returned name in the label and the id in a field, clears the lower levels and makes
 * the next picker clickable. The fromkey extra decides where the skip button leads and is
 * forwarded to the confirmation screen.
 */
package com.dramero.louyu.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dramero.louyu.R;
import com.dramero.louyu.activity.MainActivity;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.UtilManager;

public class BangCommunityActivity extends Activity implements
		View.OnClickListener {
	private TextView txt_city, txt_community, txt_house, txt_room, txt_next,
			txt_wait;
	private TextView btn_left, btn_right; // 顶部左右按钮
	private TextView txt_title; // 顶部标题
	/**
	 * Ids returned by the pickers; each is passed to the picker one level down, and roomId goes to
	 * the confirmation screen. They start as empty strings, not null.
	 */
	private String cityCode = "", communityId = "";
	private String HouseId = "";
	private String roomId = "";
	private String fromkey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bang_community);
		App.getInstance().addActivity(this);
		fromkey = getIntent().getStringExtra("fromkey");
		findViews();
	}

	private void findViews() {
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		btn_left.setOnClickListener(this);
		txt_title.setText("绑定小区");

		txt_city = (TextView) findViewById(R.id.id_txt_register_choice_city);
		txt_community = (TextView) findViewById(R.id.id_txt_register_choice_community);
		txt_next = (TextView) findViewById(R.id.id_txt_rerister_next);
		txt_room = (TextView) findViewById(R.id.id_txt_register_choice_room);

		txt_wait = (TextView) findViewById(R.id.id_txt_rerister_wait_bang);
		txt_house = (TextView) findViewById(R.id.id_txt_register_choice_house);

		txt_wait.setOnClickListener(this);
		txt_next.setOnClickListener(this);
		txt_community.setOnClickListener(this);
		txt_room.setOnClickListener(this);
		txt_city.setOnClickListener(this);
		txt_house.setOnClickListener(this);

		// Only the city picker works at first; onActivityResult enables community after a city,
		// building after a community and room after a building.
		txt_community.setClickable(false);
		txt_house.setClickable(false);
		txt_room.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_txt_register_choice_city:
			Intent intentCity = new Intent(BangCommunityActivity.this,
					ChoiceCityActivity.class);
			startActivityForResult(intentCity, 100);
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_register_choice_community:

			Intent intent2 = new Intent(BangCommunityActivity.this,
					ChoiceCommunityActivity.class);
			intent2.putExtra("cityCode", cityCode);
			startActivityForResult(intent2, 2);
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_register_choice_house:
			Intent intent3 = new Intent(BangCommunityActivity.this,
					ChoiceHouseAndRoomActivity.class);
			intent3.putExtra("communityId", communityId);
			// Key 0 makes the shared picker list the buildings of communityId; key 1 below makes
			// it list the rooms of HouseId. The two replies come back under request codes 1 and 3.
			intent3.putExtra("key", "0");
			startActivityForResult(intent3, 1);
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_register_choice_room:
			Intent intent = new Intent(BangCommunityActivity.this,
					ChoiceHouseAndRoomActivity.class);
			intent.putExtra("key", "1");
			intent.putExtra("houseId", HouseId);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_rerister_wait_bang:
			// getStringExtra can return null, so emptiness is checked before equals. Coming from
			// "me" the screen just closes; from anywhere else MainActivity is opened first.
			if (!TextUtils.isEmpty(fromkey) && fromkey.equals("me")) {
				finish();
				overridePendingTransition(R.anim.bg_alpha_in,
						R.anim.bg_alpha_out);
			} else {
				startActivity(new Intent(BangCommunityActivity.this,
						MainActivity.class));
				finish();
				overridePendingTransition(R.anim.bg_alpha_in,
						R.anim.bg_alpha_out);

			}

			break;
		case R.id.id_txt_rerister_next:
			// Every new choice in onActivityResult empties the labels below it, so a changed city
			// or community makes this check fail until those levels are picked again.
			if (!TextUtils.isEmpty(txt_city.getText().toString())
					&& !TextUtils.isEmpty(txt_community.getText().toString())
					&& !TextUtils.isEmpty(txt_house.getText().toString())
					&& !TextUtils.isEmpty(txt_room.getText().toString())) {
				Intent intent_next = new Intent(BangCommunityActivity.this,
						IdentifyConfirmActivity.class);
				intent_next.putExtra("room_id", roomId);
				// Passed on so the confirmation screen can apply the same origin rule.
				intent_next.putExtra("fromkey", fromkey);
				startActivity(intent_next);
				finish();
				overridePendingTransition(R.anim.bg_alpha_in,
						R.anim.bg_alpha_out);
			} else {
				UtilManager.Toast(BangCommunityActivity.this, "有选项未填写，请检查");
			}

			break;
		case R.id.top_left_btn:
			finish();
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. A cancelled picker leaves the current selection unchanged. A
		// new choice empties the choices below it, which must then be picked again.
		switch (resultCode) {
		case RESULT_OK:
			// Each picker returns its name and id in the result extras, under keys that differ per
			// request code.
			Bundle b = data.getExtras();
			String str;
			switch (requestCode) {
			case 1:// 选择楼栋回调
				str = b.getString("house");
				txt_house.setText(str);
				HouseId = b.getString("id");
				txt_room.setText("");
				txt_room.setClickable(true);
				break;
			case 2:// 选择小区回调
				str = b.getString("community");
				txt_community.setText(str);
				communityId = b.getString("communityId");
				txt_house.setText("");
				txt_room.setText("");
				txt_house.setClickable(true);
				break;
			case 3:// 选择户号回调
				str = b.getString("room");
				txt_room.setText(str);
				roomId = b.getString("room_id");
				break;
			// Example: choosing a new city after a full selection empties the community, building
			// and room labels, so Next shows the toast until all three are picked again.
			case 100:// 选择城市回调
				str = b.getString("city");
				cityCode = b.getString("code");
				txt_city.setText(str);
				txt_community.setText("");
				txt_house.setText("");
				txt_room.setText("");
				txt_community.setClickable(true);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}
}
