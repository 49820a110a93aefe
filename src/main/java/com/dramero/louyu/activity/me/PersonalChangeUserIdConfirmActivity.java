/*
 * Lets a logged-in user move their account to a new phone number in two steps: request an SMS code
 * for the new number, then confirm it. Each network call runs on a plain background thread, writes
 * its raw reply into a field (data or EditInfodata), and posts a message whose arg1 says which
 * reply is ready. The handler then parses that reply as JSON on the UI thread. Confirming only
 * proceeds once a send-code reply has filled code, and a successful update stores the new number
 * under the local "phone" key and closes the screen.
 */
package com.dramero.louyu.activity.me;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.EditUserInfoVO;
import com.dramero.louyu.vo.SendSmsCodeVO;

import org.ksoap2.serialization.SoapObject;

public class PersonalChangeUserIdConfirmActivity extends Activity implements
		View.OnClickListener {

	private TextView btn_left, btn_right;
	private TextView txt_title;

	private TextView txt_phone;
	private TextView txt_next;
	private TextView txt_send_code;
	private EditText et_code;
	private EditText et_new_phone;

	/**
	 * Filled only from a send-code reply with status 1; while it is still empty the confirm button
	 * is refused, so the send step must come first.
	 */
	private String code = "";

	/**
	 * Raw replies written by the worker threads and read by the handler; the message posted after
	 * each write makes the read happen after it.
	 */
	String data = null;
	String EditInfodata = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_change_userid_confirm);
		App.getInstance().addActivity(this);
		findViews();
	}

	private void findViews() {
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("更改账号");
		btn_left.setOnClickListener(this);
		txt_phone = (TextView) findViewById(R.id.id_txt_personal_change_old_phone);
		txt_next = (TextView) findViewById(R.id.id_txt_personal_change_confirm);
		txt_send_code = (TextView) findViewById(R.id.id_txt_personal_change_code_repeat);
		et_code = (EditText) findViewById(R.id.id_edit_personal_change_valicode);
		et_new_phone=(EditText) findViewById(R.id.id_edit_personal_change_new_phone);
		txt_next.setOnClickListener(this);
		txt_send_code.setOnClickListener(this);
		// Shows the number currently saved under the local "phone" key, which a successful change
		// overwrites.
		txt_phone.setText("您目前绑定的手机号是:"
				+ SPUtil.getDataFromLoacl(PersonalChangeUserIdConfirmActivity.this,
						"phone"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_txt_personal_change_code_repeat:

			// Only an input of exactly 11 characters is accepted; for example 10 digits gives the
			// input-error toast and sends no request.
			if (et_new_phone.getText().length() != 0
					&& et_new_phone.getText().length()==11) {
				new Thread() {
					public void run() {
						SendCode("smsSend",
								et_new_phone.getText().toString());
						// A second message with arg1 3 follows the reply message; the handler has
						// no branch for 3, so it only hides the progress dialog.
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}
				}.start();
			} else {
				UtilManager.Toast(PersonalChangeUserIdConfirmActivity.this, "号码输入有误");
			}
			break;
		case R.id.id_txt_personal_change_confirm:
				// Rejects when no code has been received yet or when the typed code differs from
				// the stored one.
				if ("".equals(code) || !code.equals(et_code.getText().toString())) {
					UtilManager.Toast(PersonalChangeUserIdConfirmActivity.this, "验证码错误");
					break;
				}
				// 发送请求更新手机号
				UtilManager.showpProgressDialog("loading...", PersonalChangeUserIdConfirmActivity.this);
				new Thread() {
					public void run() {
						ChangeUserPhone("EditUserInfo", et_new_phone.getText().toString());
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}
				}.start();
			break;
		case R.id.top_left_btn:
			PersonalChangeUserIdConfirmActivity.this.finish();
			PersonalChangeUserIdConfirmActivity.this.overridePendingTransition(
					R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;

		}
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and may touch views;
	 * every message first hides the progress dialog, whatever its arg1.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			UtilManager.hideProgressDialog();
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				LogTrace.i("SendCode", "SendCode", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					SendSmsCodeVO sendSmsCodeVO = gson.fromJson(data,
							SendSmsCodeVO.class);
					// Status 1 means the reply's msg field carries the code itself, which is kept
					// for the confirm check; any other status shows msg as an error.
					if (sendSmsCodeVO.getStatus() == 1) {
						code=sendSmsCodeVO.getMsg();
					} else {

						UtilManager.Toast(
								PersonalChangeUserIdConfirmActivity.this,
								sendSmsCodeVO.getMsg());
					}
				} else {

					UtilManager.Toast(
							PersonalChangeUserIdConfirmActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 4) {
				LogTrace.i("EditUserInfo", "EditUserInfo", EditInfodata);
				if (EditInfodata != null && !"".equals(EditInfodata)) {
					Gson gson = new Gson();
					EditUserInfoVO editUserInfoVO = gson.fromJson(EditInfodata,
							EditUserInfoVO.class);
					if (editUserInfoVO.getStatus() == 1) {
						// Only after the server accepts the change is the local copy updated, so
						// the header text stays in step with the account.
						SPUtil.insertDataToLoacl(PersonalChangeUserIdConfirmActivity.this, "phone", et_new_phone.getText().toString());
						//关闭Activity
						PersonalChangeUserIdConfirmActivity.this.finish();
						PersonalChangeUserIdConfirmActivity.this.overridePendingTransition(
								R.anim.bg_alpha_in, R.anim.bg_alpha_out);
					} else {

						UtilManager.Toast(
								PersonalChangeUserIdConfirmActivity.this,
								editUserInfoVO.getMsg());
					}
				} else {

					UtilManager.Toast(
							PersonalChangeUserIdConfirmActivity.this, "服务器错误");
				}
			}
		}
	};

	// 发送验证码
	public void SendCode(String METHOD_NAME, String mob) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, METHOD_NAME);

		rpc.addProperty("mob", mob);

		// Blocking SOAP call, so it must run off the UI thread, as the send-code click does.
		data = CoolHttpUtil.getData(METHOD_NAME, rpc);

		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}
	
	/**
	 * 修改用户的手机号
	 */
	public void ChangeUserPhone(String METHOD_NAME, String phone) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, METHOD_NAME);
		// One timestamp feeds both the token and the timeStamp property, so the two sent values
		// agree.
		long timeStamp = System.currentTimeMillis();

		rpc.addProperty("token", UtilManager.getToken(
				getApplicationContext(), timeStamp
						+ ""));
		rpc.addProperty(
				"uid",
				SPUtil.getDataFromLoacl(getApplicationContext(),
						"uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("phone", phone);

		// Blocking SOAP call made from the confirm thread; the reply is left in EditInfodata for
		// the arg1 4 branch.
		EditInfodata = CoolHttpUtil.getData(METHOD_NAME, rpc);

		Message msg = handler.obtainMessage();
		msg.arg1 = 4;
		handler.sendMessage(msg);
	}

}
