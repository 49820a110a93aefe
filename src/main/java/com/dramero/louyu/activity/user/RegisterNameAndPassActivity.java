/*
 * Completes registration by sending the phone number from the previous screen, a nickname and an
 * MD5-hashed password to the SOAP service, then picks the next screen from the user's room
 * information. Each service call runs on a worker thread, stores its raw reply in a field, and
 * posts a message whose arg1 tells the main-thread handler which reply to parse: 1 for
 * registration, 2 for room info. A successful registration saves login data locally before the
 * room-info request starts, because that request reads the saved uid.
 */
package com.dramero.louyu.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.MD5;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.SendSmsCodeVO;

import org.ksoap2.serialization.SoapObject;

/**
 * 
 * 注册填写昵称和密码界面
 * 
 */
public class RegisterNameAndPassActivity extends Activity implements
		View.OnClickListener {
	private TextView btn_left;// 标题栏左侧按钮
	private TextView btn_right;// 标题栏右侧按钮
	private TextView txt_title;// 标题栏标题
	private TextView txt_next;// 下一步确认按钮
	private EditText et_name;// 昵称编辑框
	private EditText et_pass;// 密码编辑框
	/**
	 * Taken from the intent. It is null if the caller didn't pass it, and it is sent to the
	 * service as-is.
	 */
	private String phone = "";// 手机号码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_name_pass);
		App.getInstance().addActivity(this);
		phone = getIntent().getStringExtra("phone");
		findViews();
	}

	private void findViews() {
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("填写昵称和密码");
		btn_left.setOnClickListener(this);
		txt_next = (TextView) findViewById(R.id.id_txt_register_name_pass_next);
		et_name = (EditText) findViewById(R.id.id_edit_register_name);
		et_pass = (EditText) findViewById(R.id.id_edit_register_pass);
		txt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn://标题栏左侧按钮
			finish();
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_register_name_pass_next://确认按钮
			// Both bounds are strict. The nickname must be 1 to 9 characters and the password 7 to
			// 15, so a 6-character password is rejected and a 7-character one passes.
			if (!TextUtils.isEmpty(et_name.getText().toString())&&et_name.getText().toString().length()<10) {
				if (!TextUtils.isEmpty(et_pass.getText().toString()) && et_pass.getText().length()>6&& et_pass.getText().length()<16 ) {
					// The dialog stays up until handler receives its first message, which hides it
					// whatever arg1 is.
					UtilManager.showpProgressDialog("loading...", this);
					new Thread(){
						public void run(){
							MD5 md5=new MD5();
							// Only the MD5 result of the password is sent, not the typed text.
							Register("register",phone, et_name.getText().toString(), md5.getMD5ofStr(et_pass.getText().toString()));
							Message msg = handler.obtainMessage();
							// arg1 3 matches neither branch of handler, but it still triggers the
							// dialog hide at the top of handleMessage.
							msg.arg1 = 3;
							handler.sendMessage(msg);
						}
				    }.start();
				}else{
					UtilManager.Toast(this, "密码不符合，请检查");
				}
			}else{
				UtilManager.Toast(this, "昵称不符合，请检查");
			}
			break;
		}
	}

	/**
	 * 注册操作
	 * 
	 * @param methodName
	 *            注册的方法名称
	 * @param phone
	 *            手机号码
	 * @param nickname
	 *            昵称
	 * @param password
	 *            密码
	 */
	public void Register(String methodName, String phone, String nickname,
			String password) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		rpc.addProperty("phone", phone);// 手机号码
		rpc.addProperty("nickname", nickname);// 昵称
		rpc.addProperty("password", password);// 密码
		// This is a blocking call on the worker thread. data is set before the message is sent, so
		// handler reads this reply.
		data = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	String data = null;
	/**
	 * Room-info reply, kept apart from data so the two replies don't overwrite each other.
	 */
	String Userdata=null;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This runs for every message before arg1 is checked.
			UtilManager.hideProgressDialog();
			if (msg.arg1 == 1) {
				LogTrace.i("Register", "Register", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					SendSmsCodeVO sendSmsCodeVO = gson.fromJson(data, SendSmsCodeVO.class);
					// On status 1 the reply's msg field carries the value stored as uid. Otherwise
					// msg is the text shown in the toast.
					if (sendSmsCodeVO.getStatus() == 1) {
						UtilManager.Toast(RegisterNameAndPassActivity.this, "注册成功，请登录");
						// The login flag, uid, phone and the same MD5 of the password that was
						// sent are all written locally before the room-info request begins.
						SPUtil.insertDataToLoacl(RegisterNameAndPassActivity.this, "loginTag", "true");
						SPUtil.insertDataToLoacl(RegisterNameAndPassActivity.this, "uid", sendSmsCodeVO.getMsg());
						MD5 md5=new MD5();
						SPUtil.insertDataToLoacl(RegisterNameAndPassActivity.this, "phone", phone);
						SPUtil.insertDataToLoacl(RegisterNameAndPassActivity.this, "pass",md5.getMD5ofStr(et_pass.getText().toString()));
						new Thread(){
							public void run(){
								// Started only after uid is stored, since GetUserRoomInfo reads it
								// back from local storage.
								GetUserRoomInfo("getUserRoomInfo", "");
								Message msg = handler.obtainMessage();
								msg.arg1 = 3;
								handler.sendMessage(msg);
							}
					     }.start();
					} else {
						UtilManager.Toast(RegisterNameAndPassActivity.this, sendSmsCodeVO.getMsg());
					}
				} else {
					UtilManager.Toast(RegisterNameAndPassActivity.this, "服务器错误");
				}
			}else if(msg.arg1 == 2){
				LogTrace.i("GetUserRoomInfo", "GetUserRoomInfo", Userdata);
				if (Userdata != null && !"".equals(Userdata)) {
					Gson gson = new Gson();
					SendSmsCodeVO sendSmsCodeVO = gson.fromJson(Userdata, SendSmsCodeVO.class);
					// Status 1 leads to CommunityConfirmActivity and any other status to
					// BangCommunityActivity. Both paths close this screen.
					if (sendSmsCodeVO.getStatus() == 1) {
						startActivity(new Intent(RegisterNameAndPassActivity.this, CommunityConfirmActivity.class));
						finish();
						overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
					} else {
						startActivity(new Intent(RegisterNameAndPassActivity.this, BangCommunityActivity.class));
						finish();
						overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
					}
				} else {
					UtilManager.Toast(RegisterNameAndPassActivity.this, "服务器错误");
				}
			}
		}
	};
	/**
	 * 获取用户房屋信息
	 * @param methodName
	 *            获取用户房屋信息的方法名称
	 * @param citycode
	 *            城市编号（区号）
	 */
	public void GetUserRoomInfo(String methodName, String citycode) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		// One timestamp feeds both the token and the timeStamp property, so the two values sent
		// match.
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(),
				"" + timeStamp));// token验证机制
		rpc.addProperty("uid",
				SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", "" + timeStamp);
		rpc.addProperty("citycode", citycode);
		// The reply is stored in Userdata and reported with arg1 2, which routes it to the second
		// branch of handler.
		Userdata = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}
}
