/*
 * Shows the fee breakdown of one property-fee payment record, identified by the order_no extra of
 * the launching intent. onCreate starts a background thread that calls a SOAP method with that
 * order number, stores the JSON reply in data, and posts an arg1 1 message. The handler parses the
 * reply on the UI thread and fills in the period, the property, garage and other fees, and the
 * total.
 */
package com.dramero.louyu.activity.property;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.GetPropertyPayRecordDetailsVO;

import org.ksoap2.serialization.SoapObject;

public class PropertyPayDetailsActivity extends Activity {
	private TextView btn_left, btn_right, txt_title, txt_time, txt_content_che,
			txt_content_home, txt_others, txt_fee;
	private String order_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_pay_details);
		App.getInstance().addActivity(this);
		// Read before findViews, because the worker thread started there sends this value in its
		// request.
		order_no=getIntent().getStringExtra("order_no");
		findViews();
	}

	private void findViews() {
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("缴费明细");
		txt_time = (TextView) findViewById(R.id.id_txt_property_pay_details_time);
		txt_content_che = (TextView) findViewById(R.id.id_txt_property_pay_details_content_che);
		txt_content_home = (TextView) findViewById(R.id.id_txt_property_pay_details__home);
		txt_others = (TextView) findViewById(R.id.id_txt_property_pay_details_content_others);
		txt_fee = (TextView) findViewById(R.id.id_txt_property_pay_wait);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.bg_alpha_in,
						R.anim.bg_alpha_out);
			}
		});
		UtilManager.showpProgressDialog("loading...",
				PropertyPayDetailsActivity.this);
		// The arg1 3 message posted after the request matches no branch, so the handler only hides
		// the progress dialog again.
		new Thread() {
			public void run() {
				GetPropetyPayRecordDetails("FeeGetInfo",order_no);
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	String data = null;
	/**
	 * The handler is created in a field initializer on the main thread, so handleMessage runs on
	 * the UI thread. Every message hides the progress dialog, and only arg1 1 parses data.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if (msg.arg1 == 1) {
				LogTrace.i("GetPropetyPayRecordDetails",
						"GetPropetyPayRecordDetails", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					GetPropertyPayRecordDetailsVO getPropertyPayRecordDetailsVO = gson
							.fromJson(
									data,
									GetPropertyPayRecordDetailsVO.class);
					if (getPropertyPayRecordDetailsVO.getStatus() == 1) {
						GetPropertyPayRecordDetailsVO.ModelEntity modelEntity = getPropertyPayRecordDetailsVO.getModel();
						// The period is shown as the begin and end dates joined by a hyphen, and 元
						// is appended to each fee.
						txt_time.setText(modelEntity.getBegindate()+"-"+modelEntity.getEnddate());
						txt_content_home.setText(modelEntity.getProperty_fee()+"元");
						txt_content_che.setText(modelEntity.getGarage_fee()+"元");
						txt_others.setText(modelEntity.getOrther_fee()+"元");
						txt_fee.setText("本次已缴费用合计"+modelEntity.getFee()+"元");
					} else {
						UtilManager.Toast(PropertyPayDetailsActivity.this,
								getPropertyPayRecordDetailsVO.getMsg());
					}
				} else {
					UtilManager.Toast(PropertyPayDetailsActivity.this, "服务器错误");
				}
			}
		};
	};

	/**
	 * Runs on the worker thread and blocks on CoolHttpUtil.getData. The token is derived from the
	 * same timestamp that is also sent as timeStamp. The reply goes to data, then an arg1 1
	 * message is posted.
	 */
	public void GetPropetyPayRecordDetails(String method,String order_no) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, method);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",
				UtilManager.getToken(getApplicationContext(), "" + timeStamp));
		rpc.addProperty("uid",
				SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", "" + timeStamp);
		rpc.addProperty("order_no", order_no);
		data = CoolHttpUtil.getData(method, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

}
