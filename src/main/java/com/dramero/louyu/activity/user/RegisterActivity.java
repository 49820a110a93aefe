/*
 * Collects an 11-character phone number as the first step of either registration or phone
 * verification, chosen by the "key" extra. The privacy checkbox switches whether the next button
 * is clickable and how it looks. The privacy link opens the terms page. A valid number is passed,
 * with the same key, to the code-verification screen, and this screen then closes.
 */
package com.dramero.louyu.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.UtilManager;

/**
 * 
 * 注册界面
 * 
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	private TextView btn_left;// 标题栏左侧按钮
	private TextView btn_right;// 标题栏右侧按钮
	private TextView txt_title;// 标题栏标题
	private TextView txt_next;// 下一步确认按钮
	private TextView txt_privacy;// 隐私条款
	private EditText et_phone;// 手机号码编辑框
	private ImageView image_delete;// 删除按钮
	private CheckBox cb_privacy;// 是否隐私条款
	/**
	 * Overwritten from the intent in onCreate, so it is null when the extra is absent. It is
	 * forwarded unchanged to the next screen.
	 */
	private String key = "";// 标识符，"pass"从修改密码界面进入，""从注册界面进入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		App.getInstance().addActivity(this);
		key = getIntent().getStringExtra("key");
		findViews();
	}

	private void findViews() {
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_left.setOnClickListener(this);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		// Null and empty are checked first because key comes straight from the intent. Any value
		// other than exactly "pass" gives the registration title.
		if (key != null && !"".equals(key) && key.equals("pass")) {
			txt_title.setText("验证手机号码");
		} else {
			txt_title.setText("注册");
		}
		txt_next = (TextView) findViewById(R.id.id_txt_register_next);
		txt_privacy= (TextView) findViewById(R.id.id_txt_register_privacy);
		cb_privacy= (CheckBox) findViewById(R.id.id_cb_register);
		et_phone = (EditText) findViewById(R.id.id_edit_register_mobile);
		image_delete = (ImageView) findViewById(R.id.id_image_register_delete);
		image_delete.setOnClickListener(this);
		txt_next.setOnClickListener(this);
		txt_privacy.setOnClickListener(this);
		// The button's look and clickability follow the checkbox only when it changes. Its state
		// before the first toggle comes from the layout.
		cb_privacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					txt_next.setBackgroundResource(R.drawable.btn_login_confirm_focus);
					txt_next.setClickable(true);
					txt_next.setTextColor(Color.WHITE);
				} else {
					txt_next.setBackgroundResource(R.drawable.btn_login_confirm_no);
					// With clickable false, taps on the button don't reach onClick, so the number
					// can't be submitted while the box is unchecked.
					txt_next.setClickable(false);
					txt_next.setTextColor(Color.GRAY);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.id_image_register_delete:// 手机号码编辑框删除按钮
			et_phone.setText("");
			break;
		case R.id.id_txt_register_next:// 下一步确认按钮
			// Only the length is checked. Exactly 11 characters passes, while 10 or 12 show the
			// error toast; the characters themselves are not inspected here.
			if (et_phone.getText()
					.toString() != null&&!"".equals(et_phone.getText().toString())&&et_phone.getText().toString().length()==11) {
				Intent intent = new Intent(this,
						IdentifyValideCodeActivity.class);
				intent.putExtra("key", key);
				intent.putExtra("phone", et_phone.getText().toString());
				startActivity(intent);
				// finish() removes this screen from the back stack, so pressing back on the code
				// screen skips it.
				finish();
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			} else {
				UtilManager.Toast(this, "手机号码输入有误，请检查");
			}
			break;
		case R.id.id_txt_register_privacy://隐私条款
			// No "url" extra is added, so PrivacyItemActivity fetches the address from the service
			// itself.
			Intent intent = new Intent(this,PrivacyItemActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		default:
			break;
		}
	}
}
