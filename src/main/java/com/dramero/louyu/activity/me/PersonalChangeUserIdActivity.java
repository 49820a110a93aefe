/*
 * Shows the phone number stored locally under "phone" and offers a button that moves on to
 * PersonalChangeUserIdConfirmActivity; the top-left button just closes the screen. Both actions go
 * through one onClick that switches on the view id.
 */
package com.dramero.louyu.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.SPUtil;

/**
 * 更改账号
 *
 */
public class PersonalChangeUserIdActivity extends Activity implements View.OnClickListener{
	private TextView btn_left;
	private TextView btn_right;
	private TextView txt_title;
	private TextView txt_phone;
	private Button btn_change;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_change_userid);
		App.getInstance().addActivity(this);
		
		findViews();
	}
	
	private void findViews(){
		btn_left = (TextView)findViewById(R.id.top_left_btn);
		btn_right = (TextView)findViewById(R.id.top_right_btn);
		txt_title = (TextView)findViewById(R.id.top_title);
		txt_title.setText("更改账号");
		btn_left.setOnClickListener(this);
		txt_phone = (TextView)findViewById(R.id.id_txt_personal_change_userid);
		btn_change = (Button)findViewById(R.id.id_btn_personal_change_userid);
		btn_change.setOnClickListener(this);
		
		// The number is read only here, when the screen is built, so a change stored elsewhere
		// appears only after the screen is reopened.
		txt_phone.setText("您目前绑定的手机号是:"+SPUtil.getDataFromLoacl(this, "phone"));
		
		
		
	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
			break;
		case R.id.id_btn_personal_change_userid:
			// Calling finish after startActivity removes this screen from the back stack, so
			// leaving the confirm screen skips it.
			startActivity(new Intent(this,PersonalChangeUserIdConfirmActivity.class));
			finish();
			overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
			break;
		}
		
	}

}
