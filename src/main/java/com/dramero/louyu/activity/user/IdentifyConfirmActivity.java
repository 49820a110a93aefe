/*
 * Looks up the phone number tied to a room, shows it, and asks the user to type the four digits
 * hidden behind "****" to confirm their identity. Each server call runs on a new worker thread.
 * The thread stores the raw JSON reply in a field and posts a message whose arg1 tells the
 * main-thread handler which reply to parse: 1 for the phone lookup, 2 for the mobile check. Each
 * thread also posts arg1 3, which only dismisses the progress dialog. A successful check saves a
 * local "bind" flag. The screen then either just closes or opens MainActivity, depending on the
 * "fromkey" extra.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.MainActivity;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.SendSmsCodeVO;

import org.ksoap2.serialization.SoapObject;

public class IdentifyConfirmActivity extends Activity implements View.OnClickListener {

	private TextView btn_left,  btn_right;
	private TextView txt_title;
	private TextView txt_cancel, txt_complete;
	private TextView txt_phone;
	private EditText et_phone;

	private LinearLayout linear;

	private PopupWindow pop_phone;

	/**
	 * Read from the "room_id" extra and sent as "roomid" with both requests; getStringExtra
	 * returns null if the extra is absent, replacing this empty default.
	 */
	private String room_id = "";
	
	/**
	 * Only the exact value "me" makes cancel and a successful bind just close this screen; null,
	 * empty or any other value opens MainActivity first.
	 */
	private String fromkey = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify_confirm);
		App.getInstance().addActivity(this);
		
		room_id = getIntent().getStringExtra("room_id");
		fromkey = getIntent().getStringExtra("fromkey");
		
		findViews();

	}

	@SuppressWarnings("deprecation")
	private void findViews() {
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("身份确认");

		txt_cancel = (TextView) findViewById(R.id.id_txt_identify_confirm_cancel);
		txt_complete = (TextView) findViewById(R.id.id_txt_identify_confirm_confirm);
		txt_phone = (TextView) findViewById(R.id.id_txt_identify_confirm_phone);
		et_phone = (EditText) findViewById(R.id.id_edit_identify_confirm_four);
		linear = (LinearLayout) findViewById(R.id.id_linear_identify_confirm);

		btn_left.setOnClickListener(this);
		txt_cancel.setOnClickListener(this);
		txt_complete.setOnClickListener(this);
		
		// The dialog is hidden by the handler on the first message it receives, which is the arg1
		// 1 reply, since GetUserPhone posts before the thread posts arg1 3.
		UtilManager.showpProgressDialog("loading...", this);
		new Thread() {
			public void run() {
				GetUserPhone("getUserPhone", room_id);
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		}.start();
 
	}

	/**
	 * Written by the worker threads and read by the handler only after the matching message
	 * arrives; data holds the phone-lookup reply and Checkdata holds the mobile-check reply.
	 */
	String data = null;
	String Checkdata=null;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if (msg.arg1 == 1) {
				LogTrace.i("GetUserPhone", "GetUserPhone", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					SendSmsCodeVO vo = gson.fromJson(data, SendSmsCodeVO.class);
					// Status 1 means msg carries the number to display, which later supplies the
					// "****" template for the check; any other status means msg is an error text,
					// shown as a toast.
					if (vo.getStatus() == 1) {
						
						txt_phone.setText(vo.getMsg());
						
					} else {
						UtilManager.Toast(IdentifyConfirmActivity.this, vo.getMsg());
					}
				} else {
					UtilManager.Toast(IdentifyConfirmActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 2) {
				LogTrace.i("CheckMobile", "CheckMobile", Checkdata);
				if (Checkdata != null && !"".equals(Checkdata)) {
					Gson gson = new Gson();
					SendSmsCodeVO vo = gson.fromJson(Checkdata, SendSmsCodeVO.class);
					if (vo.getStatus() == 1) { 
						
						UtilManager.Toast(IdentifyConfirmActivity.this, "绑定成功");
						
						SPUtil.insertDataToLoacl(IdentifyConfirmActivity.this, "bind", "true");
						
						// TextUtils.isEmpty keeps a null fromkey from reaching equals, so a
						// missing extra falls to the MainActivity branch.
						if(!TextUtils.isEmpty(fromkey)&&fromkey.equals("me")){
							
							finish();
							overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
							
						}else{
							startActivity(new Intent(IdentifyConfirmActivity.this,MainActivity.class));
							finish();
							overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
						}
					} else {
						UtilManager.Toast(IdentifyConfirmActivity.this, vo.getMsg());
					}
				} else {
					UtilManager.Toast(IdentifyConfirmActivity.this, "服务器错误");
				}
				
			} else if (msg.arg1 == 3) {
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
		case R.id.id_txt_identify_confirm_cancel:
			
			if(!TextUtils.isEmpty(fromkey)&&fromkey.equals("me")){
				
				finish();
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
				
			}else{
				startActivity(new Intent(IdentifyConfirmActivity.this,MainActivity.class));
				finish();
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
			
			break;
		case R.id.id_txt_identify_confirm_confirm:

			// Exactly four characters are required; shorter or longer input only shows the
			// mismatch toast below and sends nothing.
			if (et_phone.getText().length() == 4) {
				
				new Thread() {
					public void run() {
						// the masked "****" part of the shown number is filled in with the entered digits
						CheckMobile("checkMobile", txt_phone.getText().toString().replace("****", et_phone.getText().toString()), room_id);
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}
				}.start();
				
				
			} else {
				UtilManager.Toast(IdentifyConfirmActivity.this, "您填写的手机号码与预留手机号有误，请重新填写或点击“跳过验证”");
			}
			break;
		default:
			break;
		}

	}
	
	
	
	
	/**
	 * Blocking SOAP call, so it must run off the main thread. The same millisecond timestamp feeds
	 * both the token and the timeStamp property, and the uid comes from local storage where
	 * LoginActivity saved it. The reply string goes into data, then arg1 1 is posted.
	 */
	public void GetUserPhone(String methodName, String roomid) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);

		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", timeStamp + "");

		rpc.addProperty("roomid",roomid);

		data = CoolHttpUtil.getData(methodName, rpc);

		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}
	
	
	
	/**
	 * Sends the same token, uid and timeStamp set as GetUserPhone plus the assembled full mobile
	 * number, stores the reply in Checkdata and posts arg1 2.
	 */
	public void CheckMobile(String methodName, String mobile,String roomid) {
		
		System.out.println("mobile=  "+mobile);
		
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);

		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", timeStamp + "");

		rpc.addProperty("mobile", mobile);
		rpc.addProperty("roomid",roomid);

		Checkdata = CoolHttpUtil.getData(methodName, rpc);

		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}
	
}
