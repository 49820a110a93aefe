/*
 * Shows the property-service menu: most entries open another property screen, the back button
 * closes it, and the phone entry fetches contact numbers from a SOAP service. The phone fetch runs
 * on a worker thread that calls PropertyGetPhone, which stores the raw reply in the shared data
 * field and posts a message with arg1 1. The main-thread handler then parses that reply as JSON
 * and either builds the phone popup through initPopwindow or shows a toast. The popup is kept in
 * pop_phone and reused, and each of its number rows dismisses it before opening a dial dialog for
 * the chosen number.
 */
package com.dramero.louyu.activity.property;

import android.annotation.SuppressLint;
import com.dramero.louyu.activity.BaseActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.GetPropertyPhonesVO;
import com.dramero.louyu.vo.GetPropertyPhonesVO.ModelEntity;

import org.ksoap2.serialization.SoapObject;

public class PropertyServiceActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView btn_left, btn_right; // 顶部左右按钮
	private TextView txt_title; // 顶部标题
	private TextView txt_repair; // 一键报修按钮
	private TextView txt_pay, txt_phone, txt_institution, txt_scoles,
			txt_advice, txt_notification;
	private PopupWindow pop_phone;
	private LinearLayout linear;
	/**
	 * Intent extra read once in onCreate; a missing or empty value hides the back button in
	 * findViews.
	 */
	private String fromkey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_property_service);
		App.getInstance().addActivity(this);
		fromkey = getIntent().getStringExtra("fromkey");
		findViews();
	}

	private void findViews() {
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("物业服务");
		// With no fromkey the back button stays hidden and gets no listener, so the top_left_btn
		// case in onClick can only fire when the extra was given.
		if (TextUtils.isEmpty(fromkey)) {
			btn_left.setVisibility(View.INVISIBLE);
		} else {
			btn_left.setVisibility(View.VISIBLE);
			btn_left.setOnClickListener(this);
		}

		txt_repair = (TextView) findViewById(R.id.id_txt_property_service_repair);
		txt_pay = (TextView) findViewById(R.id.id_txt_property_service_pay);
		txt_phone = (TextView) findViewById(R.id.id_txt_property_service_phone);
		txt_institution = (TextView) findViewById(R.id.id_txt_property_service_institution);
		txt_scoles = (TextView) findViewById(R.id.id_txt_property_service_score);
		txt_advice = (TextView) findViewById(R.id.id_txt_property_service_advice);
		txt_notification = (TextView) findViewById(R.id.id_txt_property_service_notification);
		linear = (LinearLayout) findViewById(R.id.id_linear_property_service);

		txt_repair.setOnClickListener(this);
		txt_notification.setOnClickListener(this);
		txt_pay.setOnClickListener(this);
		txt_phone.setOnClickListener(this);
		txt_institution.setOnClickListener(this);
		txt_scoles.setOnClickListener(this);
		txt_advice.setOnClickListener(this);
	}

	/**
	 * Runs a blocking SOAP call, so it is only called from the worker thread started in onClick;
	 * the reply reaches the main thread through the data field and a message with arg1 1.
	 */
	public void PropertyGetPhone(String methodName) {

		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		// One timestamp feeds both the token and the timeStamp property, so the two always match
		// within a request.
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(),
				"" + timeStamp));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(
				getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", "" + timeStamp);

		// A null or empty reply is not filtered here; the handler turns it into the server error
		// toast.
		data = CoolHttpUtil.getData(methodName, rpc);

		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Written by the worker thread before the message is sent and read by the handler after the
	 * message arrives.
	 */
	String data = null;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only arg1 == 1 carries the phone result. Any other message is ignored, and so is the
			// result once the screen is finishing, which has no window left for the popup.
			if (msg.arg1 == 1 && !isFinishing()) {
				// 解析物业电话信息
				LogTrace.i("PropertyGetPhone", "PropertyGetPhone", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					GetPropertyPhonesVO getPropertyPhonesVO = gson.fromJson(
							data, GetPropertyPhonesVO.class);
					// Status 1 with a model opens the popup; any other status, or status 1 without
					// a model, shows the server's msg text instead.
					if (getPropertyPhonesVO.getStatus() == 1 && getPropertyPhonesVO.getModel() != null) {
						ModelEntity modelEntity = getPropertyPhonesVO
								.getModel();
						initPopwindow(modelEntity);
					}
					else{
						UtilManager.Toast(PropertyServiceActivity.this, getPropertyPhonesVO.getMsg());
					}
				} else {
					UtilManager.Toast(PropertyServiceActivity.this, "服务器错误");
				}

			}

		}
	};

	/**
	 * Inflates a fresh view on every call, fills in the three labelled numbers and wires each row.
	 * The listeners read pop_phone only when clicked, and it is assigned below before the popup is
	 * shown.
	 */
	public void initPopwindow(final ModelEntity modelEntity) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.pop_item_property_phone, null);
		TextView txt_property = (TextView) view
				.findViewById(R.id.id_txt_pop_item_property_phone);
		TextView txt_security = (TextView) view
				.findViewById(R.id.id_txt_pop_item_security_phone);
		TextView txt_police = (TextView) view
				.findViewById(R.id.id_txt_pop_item_police_phone);
		TextView txt_cancel = (TextView) view
				.findViewById(R.id.id_txt_pop_item_cancel);

		txt_property.setText("小区物业:" + modelEntity.getPropertyPhone());
		txt_security.setText("小区保安:" + modelEntity.getSecurityPhone());
		txt_police.setText("小区警察:" + modelEntity.getPolicePhone());

		txt_property.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is MATCH_PARENT in both directions and covers the screen, so it is
				// closed before the dial dialog opens.
				pop_phone.dismiss();
				UtilManager.showPhoneDiaolog(PropertyServiceActivity.this,
						modelEntity.getPropertyPhone());
			}
		});
		txt_security.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_phone.dismiss();
				UtilManager.showPhoneDiaolog(PropertyServiceActivity.this,
						modelEntity.getSecurityPhone());
			}
		});
		txt_police.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_phone.dismiss();
				UtilManager.showPhoneDiaolog(PropertyServiceActivity.this,
						modelEntity.getPolicePhone());
			}
		});
		txt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_phone.dismiss();
			}
		});

		// The popup is built only on the first call. Later calls reuse it with the newly filled view.
		if (pop_phone == null) {
			pop_phone = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			pop_phone.setFocusable(true);
			pop_phone.setBackgroundDrawable(new BitmapDrawable());
		}
		pop_phone.setContentView(view);
		// The menu layout serves only as the anchor that supplies a window; the popup is centred
		// on the screen.
		pop_phone.showAtLocation(linear, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onResume() {
		setChecked(1);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_txt_property_service_repair:
			startActivity(new Intent(PropertyServiceActivity.this,
					PropertyRepairActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);

			break;
		case R.id.id_txt_property_service_pay:
			startActivity(new Intent(PropertyServiceActivity.this,
					PropertyPayActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_property_service_notification:
			startActivity(new Intent(PropertyServiceActivity.this,
					PropertyNoticeActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_property_service_phone:

			// The SOAP call must stay off the main thread, so each click starts a new thread. The
			// arg1 3 message it sends afterwards is ignored by the handler.
			new Thread() {
				public void run() {
					PropertyGetPhone("PropertyGetPhone");
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				}
			}.start();

			break;
		case R.id.id_txt_property_service_institution:
			startActivity(new Intent(PropertyServiceActivity.this,
					PropertyInstitutionActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_property_service_score:
			startActivity(new Intent(PropertyServiceActivity.this,
					PropertyScolesActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_property_service_advice:
			startActivity(new Intent(PropertyServiceActivity.this,
					PropertyAdviceActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		// Reached only when fromkey was set, since findViews wires the back button only in that
		// case.
		case R.id.top_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

}
