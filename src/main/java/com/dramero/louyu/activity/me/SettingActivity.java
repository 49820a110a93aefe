/*
 * Backs the settings screen: a push notification switch, an app update check, links to the
 * change-password, about-us and guide screens, and logout. Each server call runs on a new
 * background thread, builds a SOAP request through CoolHttpUtil, stores the raw JSON reply in one
 * of the string fields and posts a Message whose arg1 picks the branch of the main-thread handler
 * that parses it with Gson. Each thread then posts a second message with arg1 3, which matches no
 * branch and only hides the progress dialog. The push switch is loaded from the server when the
 * views are built, and later changes to it are uploaded back.
 */
package com.dramero.louyu.activity.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.GuideActivity;
import com.dramero.louyu.activity.user.LoginActivity;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.GetAppUpdateVO;
import com.dramero.louyu.vo.GetUserSetVO;
import com.dramero.louyu.vo.PublicVO;

import org.ksoap2.serialization.SoapObject;

public class SettingActivity extends Activity implements View.OnClickListener {

	private TextView btn_left, btn_right, txt_title;
	private TextView txt_logout;
	private LinearLayout linear_update, linear_changepass, linear_aboutus,
			linear_guide;
	private CheckBox cb_push;
	/**
	 * Local push service handle, turned on or off to follow the checkbox, the loaded server
	 * setting and logout.
	 */
	private PushManager pushManager;
	/**
	 * Raw replies, one per request kind: updatedata for the version check, data for the push
	 * upload, adData for the push setting fetch and logoutData for logout; each is written on a
	 * worker thread before its message is sent, so the handler reads it only after the write.
	 */
	String updatedata = null, data = null, adData = null, logoutData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		App.getInstance().addActivity(this);
		findViews();
	}

	/**
	 * Wires all click targets, then shows a progress dialog and starts the fetch of the saved push
	 * setting, whose reply sets the checkbox.
	 */
	private void findViews() {
		// 得到PushManager对象
		pushManager = new PushManager();

		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		btn_left.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("设置");
		txt_logout = (TextView) findViewById(R.id.id_txt_setting_logout);
		linear_update = (LinearLayout) findViewById(R.id.id_linear_setting_set_wlan);
		txt_logout.setOnClickListener(this);
		linear_update.setOnClickListener(this);

		cb_push = (CheckBox) findViewById(R.id.id_cb_setting_push);
		linear_changepass = (LinearLayout) findViewById(R.id.id_linear_setting_change_pass);
		linear_aboutus = (LinearLayout) findViewById(R.id.id_linear_setting_about_us);
		linear_guide = (LinearLayout) findViewById(R.id.id_linear_setting_function_page);
		linear_changepass.setOnClickListener(this);
		linear_aboutus.setOnClickListener(this);
		linear_guide.setOnClickListener(this);

		// Each change switches the local push service at once and then uploads 1 or 0 as isPush.
		// It also fires when the arg1 4 branch calls setChecked and the state really changes, so a
		// freshly loaded value is uploaded back as well.
		cb_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pushManager.turnOnPush(SettingActivity.this);
					new Thread() {
						public void run() {
							UpLoadPush("UserSetPush", "1");
							// Posted after UpLoadPush has already queued its arg1 1 result, so the
							// result is handled first; this second message only hides the dialog.
							Message msg = handler.obtainMessage();
							msg.arg1 = 3;
							handler.sendMessage(msg);
							super.run();
						}
					}.start();

				} else {
					pushManager.turnOffPush(SettingActivity.this);
					new Thread() {
						public void run() {
							UpLoadPush("UserSetPush", "0");
							Message msg = handler.obtainMessage();
							msg.arg1 = 3;
							handler.sendMessage(msg);
							super.run();
						}
					}.start();
				}
			}
		});
		// Stays visible until the handler takes the first message, which is the arg1 4 result
		// posted inside GetUserSet.
		UtilManager.showpProgressDialog("loading...", this);
		new Thread() {
			public void run() {
				GetUserSet("UserIsPush");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
				super.run();
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Screen changes use the same fade animation pair; the update and logout cases start
		// network work instead.
		switch (v.getId()) {
		case R.id.id_linear_setting_change_pass:
			startActivity(new Intent(this, ChangePassActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_linear_setting_set_wlan:
			// The dialog is hidden by the arg1 2 result, which either shows the update prompt or a
			// toast.
			UtilManager.showpProgressDialog("loading...", SettingActivity.this);
			new Thread() {

				@Override
				public void run() {
				  GetAppUpdateInfo("UserGetAPPVersion");
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
					super.run();
				}
			
			}.start();
			break;
		case R.id.id_linear_setting_about_us:
			startActivity(new Intent(this, AboutUsActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_linear_setting_function_page:
			Intent intent = new Intent(this, GuideActivity.class);
			// Tells GuideActivity it was opened from here through the keyfrom extra with value
			// about.
			intent.putExtra("keyfrom", "about");
			startActivity(intent);
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_setting_logout:
			logout();
			break;
		case R.id.top_left_btn:
			// The top left view acts as back: it closes this screen with the fade animation.
			finish();
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Built with no Looper while the activity is being created, so it runs on the main thread and
	 * may touch views; worker threads only hand over replies through the string fields.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, result or arg1 3, so the dialog closes on the first one
			// handled.
			UtilManager.hideProgressDialog();
			if (msg.arg1 == 1) {
				LogTrace.i("UpLoadPush", "UpLoadPush", data);
				// A null or empty reply gives the server error toast; a reply with status 1 is
				// accepted silently, any other status shows the server's msg.
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					PublicVO publicVO = gson.fromJson(data, PublicVO.class);
					if (publicVO.getStatus() == 1) {

					} else {
						UtilManager.Toast(SettingActivity.this,
								publicVO.getMsg());
					}
				} else {
					UtilManager.Toast(SettingActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 2) {
				LogTrace.i("GetAppUpdateInfo", "GetAppUpdateInfo", updatedata);
				if (updatedata != null && !"".equals(updatedata)) {
					Gson gson = new Gson();
					GetAppUpdateVO getAppUpdateVO = gson.fromJson(updatedata,
							GetAppUpdateVO.class);
					if (getAppUpdateVO.getStatus() == 1) {
						final GetAppUpdateVO.ModelEntity modelEntity = getAppUpdateVO
								.getModel();
						// Any string difference prompts an update, not only a newer server
						// version: server 1.0.2 against local 1.0.3 still opens the dialog.
						if (!modelEntity.getVersion().equals(
								UtilManager.getVersionName(SettingActivity.this))) {
							dialog_update(modelEntity.getUrl());
						} else {
							UtilManager
									.Toast(SettingActivity.this, "已是最新版本");
						}
					} else {
						UtilManager.Toast(SettingActivity.this,
								getAppUpdateVO.getMsg());
					}
				} else {
					UtilManager.Toast(SettingActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 4) {
				LogTrace.i("GetUserSet", "GetUserSet", adData);
				if (adData != null && !"".equals(adData)) {
					Gson gson = new Gson();
					GetUserSetVO getUserSetVO = gson.fromJson(adData,
							GetUserSetVO.class);
					if (getUserSetVO.getStatus() == 1) {
						// Only the string 1 means enabled; any other isPush value unchecks the box
						// and stops the local push service.
						if (getUserSetVO.getIsPush().equals("1")) {
							cb_push.setChecked(true);
							pushManager.turnOnPush(SettingActivity.this);
						} else {
							cb_push.setChecked(false);
							pushManager.turnOffPush(SettingActivity.this);
						}
					} else {
						UtilManager.Toast(SettingActivity.this,
								getUserSetVO.getMsg());
					}
				} else {
					UtilManager.Toast(SettingActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 5) {
				LogTrace.i("UnRegister", "UnRegister", logoutData);
				if (logoutData != null && !"".equals(logoutData)) {
					Gson gson = new Gson();
					PublicVO publicVO = gson.fromJson(logoutData,
							PublicVO.class);
					if (publicVO.getStatus() == 1) {
						// Wipes all stored user data, then writes back firstin as true so only
						// that key survives the logout.
						SPUtil.clearDataFromLoacl(SettingActivity.this);
						SPUtil.insertDataToLoacl(SettingActivity.this, "firstin",
								"true");
						pushManager.turnOffPush(SettingActivity.this);
						Intent logoutIntent = new Intent(SettingActivity.this, LoginActivity.class);
						// CLEAR_TASK with NEW_TASK empties the back stack, so back from the login
						// screen cannot return to a signed-in page.
						logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(logoutIntent);
						finish();
						overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
					} else {
						UtilManager.Toast(SettingActivity.this, publicVO.getMsg());
					}
				} else {
					UtilManager.Toast(SettingActivity.this, "服务器错误");
				}
			}
		};
	};

	/**
	 * 检查更新
	 * */
	public void GetAppUpdateInfo(String methodName) {
		// Sends only the method name, with no token or uid, unlike the other three requests.
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		updatedata = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}

	/**
	 * 上传推送服务设置
	 * */
	public void UpLoadPush(String methodName, String isPush) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		// One timestamp feeds both the token and the timeStamp field so the two values match.
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty(
				"token",
				UtilManager.getToken(SettingActivity.this.getApplicationContext(),
						"" + timeStamp));
		// The uid comes from local storage, so these requests depend on data saved at login.
		rpc.addProperty("uid",
				SPUtil.getDataFromLoacl(SettingActivity.this.getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", "" + timeStamp);
		rpc.addProperty("isPush", isPush);
		// Blocks this worker thread until the reply arrives; the arg1 1 message is then handled on
		// the main thread.
		data = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	/**
	 * 推送服务设置获取
	 * */
	public void GetUserSet(String methodName) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty(
				"token",
				UtilManager.getToken(SettingActivity.this.getApplicationContext(),
						"" + timeStamp));
		rpc.addProperty("uid",
				SPUtil.getDataFromLoacl(SettingActivity.this.getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", "" + timeStamp);
		// Fills adData before the arg1 4 message, which the handler uses to set the checkbox.
		adData = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 4;
		handler.sendMessage(msg);
	}
	
	/**
	 * Same token, uid and timeStamp fields as the other signed requests; its arg1 5 result clears
	 * local data and opens the login screen only when status is 1.
	 */
	public void UnRegister(String methodName){
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty(
				"token",
				UtilManager.getToken(SettingActivity.this.getApplicationContext(),
						"" + timeStamp));
		rpc.addProperty("uid",
				SPUtil.getDataFromLoacl(SettingActivity.this.getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", "" + timeStamp);
		logoutData = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 5;
		handler.sendMessage(msg);
	}

	/**
	 * Asks before updating; confirming hands the server's url to UtilManager.downLoadApp,
	 * cancelling just closes the dialog.
	 */
	public void dialog_update(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		builder.setMessage("有新版本可用，是否更新？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UtilManager.downLoadApp(SettingActivity.this, url);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Asks for confirmation first; only the positive button starts the UserLoginOut call, and no
	 * progress dialog is shown for it.
	 */
	public void logout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		builder.setMessage("确定要注销吗");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new Thread() {
							public void run() {
								UnRegister("UserLoginOut");
								Message msg = handler.obtainMessage();
								msg.arg1 = 3;
								handler.sendMessage(msg);
								super.run();
							}
						}.start();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
