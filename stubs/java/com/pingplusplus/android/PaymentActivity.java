package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Ping++ payment SDK's PaymentActivity (no registry serves it). It is a billing
 * service with no payment service behind it: it reads the charge and answers at once, unpaid
 * ("pay_result" "fail", never "success").
 */
public class PaymentActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PaymentActivity", "charge: " + getIntent().getStringExtra(EXTRA_CHARGE));
		Intent data = new Intent();
		data.putExtra("pay_result", "fail");
		data.putExtra("error_msg", "stand-in: no payment service");
		data.putExtra("extra_msg", "");
		setResult(RESULT_OK, data);
		finish();
	}
}
