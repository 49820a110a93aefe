/*
 * Login screen that checks both fields are filled, sends the phone and an MD5 hash of the password
 * to the SOAP "login" method on a worker thread, and handles the reply on the main thread. On
 * status 1 it stores a login flag, the returned uid, the phone and the hashed password locally,
 * then opens MainActivity and closes. Register and forgot-password both open RegisterActivity;
 * forgot-password adds key "pass", the same value IdentifyValideCodeActivity checks before routing
 * to ChangePassActivity.
 */
package com.dramero.louyu.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.MainActivity;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.MD5;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.SendSmsCodeVO;

import org.ksoap2.serialization.SoapObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText et_pass, et_username;
	private TextView txt_register;
	private TextView txt_login;

	private TextView txt_forget_pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		App.getInstance().addActivity(this);
		findViews();

	}

	private void findViews() {
		et_pass = (EditText) findViewById(R.id.id_edit_login_password);
		et_username = (EditText) findViewById(R.id.id_edit_login_username);
		txt_login = (TextView) findViewById(R.id.id_txt_login_login);
		txt_register = (TextView) findViewById(R.id.id_txt_login_register);
		txt_forget_pass = (TextView) findViewById(R.id.id_login_forget_pass);

		txt_forget_pass.setOnClickListener(this);
		txt_login.setOnClickListener(this);
		txt_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_txt_login_login:

			// Empty username or password shows a toast and sends nothing; no other format check is
			// made here.
			if (et_username.getText().length() != 0 && et_pass.getText().length() != 0) {

				UtilManager.showpProgressDialog("loading...", LoginActivity.this);
				new Thread() {
					public void run() {

						MD5 md5 = new MD5();

						// Only the hash is sent, and the same hash is what gets stored after
						// success.
						Login("login", et_username.getText().toString(), md5.getMD5ofStr(et_pass.getText().toString()));
						Message msg = handler.obtainMessage();
						// The handler has no arg1 3 branch, so this message only hides the
						// progress dialog, after the arg1 1 reply has already been handled.
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}
				}.start();

			} else {
				UtilManager.Toast(LoginActivity.this, "用户名或密码不能为空");
			}

			break;
		case R.id.id_txt_login_register:
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_login_forget_pass:

			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			intent.putExtra("key", "pass");
			startActivity(intent);

			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;

		default:
			break;
		}

	}

	String data = null;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if (msg.arg1 == 1) {
				LogTrace.i("Login", "Login", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					SendSmsCodeVO vo = gson.fromJson(data, SendSmsCodeVO.class);
					if (vo.getStatus() == 1) {

						SPUtil.insertDataToLoacl(LoginActivity.this, "loginTag", "true");
						// On success msg carries the user id; IdentifyConfirmActivity reads this
						// "uid" entry for its requests.
						SPUtil.insertDataToLoacl(LoginActivity.this, "uid", vo.getMsg());

						MD5 md5 = new MD5();
						SPUtil.insertDataToLoacl(LoginActivity.this, "phone", et_username.getText().toString());
						// The password is hashed again from the field so the stored value matches
						// what was sent.
						SPUtil.insertDataToLoacl(LoginActivity.this, "pass", md5.getMD5ofStr(et_pass.getText().toString()));

						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						finish();
						overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);

					} else {
						UtilManager.Toast(LoginActivity.this, vo.getMsg());
					}
				} else {
					UtilManager.Toast(LoginActivity.this, "服务器错误");
				}
			}
		};
	};

	/**
	 * Blocking SOAP call with only phone and password; it stores the reply in data and posts arg1
	 * 1 for the handler to parse.
	 */
	public void Login(String methodName, String phone, String password) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);

		rpc.addProperty("phone", phone);
		rpc.addProperty("password", password);

		data = CoolHttpUtil.getData(methodName, rpc);

		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

}
