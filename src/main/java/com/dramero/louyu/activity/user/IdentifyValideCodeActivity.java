/*
 * Has the service text a verification code to the phone passed in the intent, keeps the code the
 * service returns, and checks the user's entry against it before moving on. requestCode runs once
 * while the views are set up and again on every resend tap. Its worker thread calls SendCode,
 * which stores the raw reply in data and posts arg1 1 for parsing; the follow-up arg1 3 only hides
 * the progress dialog. On a match the "key" extra picks the next screen, and the phone is passed
 * along.
 */
package com.dramero.louyu.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.me.ChangePassActivity;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.SendSmsCodeVO;

import org.ksoap2.serialization.SoapObject;

public class IdentifyValideCodeActivity extends Activity implements View.OnClickListener {

	private TextView btn_left,  btn_right;
	private TextView txt_title;
	private TextView txt_next, txt_send_code;
	private TextView txt_phone;
	private EditText et_code;

	/**
	 * key chooses the next screen; code stays empty until a reply with status 1 arrives, and
	 * because an empty entry is rejected, "next" cannot pass before then.
	 */
	private String key = "", phone = "", code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify_code);
		App.getInstance().addActivity(this);
		key = getIntent().getStringExtra("key");
		phone = getIntent().getStringExtra("phone");
		findViews();

	}

	@SuppressWarnings("deprecation")
	private void findViews() {
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("填写验证码");
		btn_left.setOnClickListener(this);

		txt_phone = (TextView) findViewById(R.id.id_txt_identify_code_phone);
		txt_next = (TextView) findViewById(R.id.id_txt_identify_code_next);
		txt_send_code = (TextView) findViewById(R.id.id_txt_identify_code_repeat);
		et_code = (EditText) findViewById(R.id.id_edit_identify_code_code);

		txt_next.setOnClickListener(this);
		txt_send_code.setOnClickListener(this);
		SpannableString styledText = new SpannableString("我们已将短信验证码发到\n" + phone);
		// The prompt before the newline is 11 characters, so style0 covers indices 0 to 10 and
		// style2 covers the newline and the phone number; changing the prompt text means changing
		// these offsets.
		styledText.setSpan(new TextAppearanceSpan(this, R.style.style0), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(this, R.style.style2), 11, styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_phone.setText(styledText, TextView.BufferType.SPANNABLE);

		
		requestCode();
	}

	/** Shows the progress dialog and asks the service to text a code to the phone. */
	private void requestCode() {
		UtilManager.showpProgressDialog("loading...", this);
		new Thread() {
			public void run() {
				SendCode("smsSend", phone);
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		}.start();
		
	}

	String data = null;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if (msg.arg1 == 1) {
				LogTrace.i("SendCode", "SendCode", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					SendSmsCodeVO vo = gson.fromJson(data, SendSmsCodeVO.class);
					if (vo.getStatus() == 1) {
						// On status 1 the reply's msg is the code itself, and the comparison in
						// onClick uses it; a resend replaces it with the newest code.
						code = vo.getMsg(); 
					} else {
						UtilManager.Toast(IdentifyValideCodeActivity.this, vo.getMsg());
					}
				} else {
					UtilManager.Toast(IdentifyValideCodeActivity.this, "服务器错误");
				}
			} 
		};

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break; 
		case R.id.id_txt_identify_code_repeat:
			requestCode();
			break;
		case R.id.id_txt_identify_code_next:
			// getText().toString() is never null, so the test reduces to a non-empty entry equal
			// to the stored code.
			if (et_code.getText().toString() != null && !"".equals(et_code.getText().toString()) && et_code.getText().toString().equals(code)) {

				// "pass" routes to ChangePassActivity with both key and phone; anything else,
				// including a null key, goes to RegisterNameAndPassActivity with only the phone.
				if (key != null && !"".equals(key) && key.equals("pass")) {
					Intent intent = new Intent(IdentifyValideCodeActivity.this, ChangePassActivity.class);
					intent.putExtra("key", key);
					intent.putExtra("phone", phone);
					startActivity(intent);
				} else {
					Intent intent = new Intent(IdentifyValideCodeActivity.this, RegisterNameAndPassActivity.class);
					intent.putExtra("phone", phone);
					startActivity(intent);
				} 
				finish();
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			} else {
				UtilManager.Toast(IdentifyValideCodeActivity.this, "验证码错误，请点击重新发送");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Sends only the "mob" property, with no token or uid, then stores the reply in data and posts
	 * arg1 1; blocking, so it runs on the worker thread.
	 */
	public void SendCode(String methodName, String mob) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);

		rpc.addProperty("mob", mob);

		data = CoolHttpUtil.getData(methodName, rpc);

		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

}
