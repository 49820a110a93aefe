/*
 * Checks the property-fee screens for user 1 against the test service. The cases are the unpaid
 * fee with its records and their details, and a WeChat payment through the payment SDK's
 * PaymentActivity whose unpaid answer shows a failure dialog. They also cover the last paid fee
 * when nothing is due, and the toasts for an unbound user or an already paid order. Fee rows live
 * in the store's "fee" table, and tests set isPayed there to move the screens between the unpaid
 * and paid cases.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.dramero.louyu.activity.property.PropertyPayActivity;
import com.dramero.louyu.activity.property.PropertyPayConfirmActivity;
import com.dramero.louyu.activity.property.PropertyPayDetailsActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Property fees and payment, as user 1 (room 1: fee PF20160301001 unpaid, two paid before it). */
public class FeeTest extends AppTestBase {

	@Test
	public void currentFeeAndRecordsShownAndRecordOpensDetails() {
		loginAs("1", "13800000001", true);
		PropertyPayActivity a = start(PropertyPayActivity.class);
		// Two replies fill this screen, so the total and the details are each awaited before the
		// whole text is read.
		waitForText(a, "本次待缴费用合计1368元");
		waitForText(a, "阳光花园 1号楼 101室"); // the details reply: the amount above is also the placeholder
		waitForText(a, "2015年9月-11月物业费1368元");
		String text = visibleText(a.getWindow().getDecorView());
		// The items 1200, 120 and 48 add up to the 1368 total.
		assertTrue(text, text.contains("阳光花园 1号楼 101室") && text.contains("2016-03-01至2016-05-31") && text.contains("1200元")
				&& text.contains("120元") && text.contains("48元") && text.contains("2015年12月-2016年2月物业费1368元") && text.contains("已缴费"));

		((ListView) a.findViewById(R.id.id_xlistview_property_pay_record)).performItemClick(null, 1, 1);
		// Record position 1, the first after the list header, is a paid record whose details
		// screen shows its paid total and period.
		Intent details = waitForStarted(a);
		assertEquals(PropertyPayDetailsActivity.class.getName(), details.getComponent().getClassName());
		Activity d = open(details);
		waitForText(d, "本次已缴费用合计1368元");
		waitForText(d, "2015-09-01-2015-11-30");
	}

	@Test
	public void payWithWeChatOpensPaymentWhoseUnpaidAnswerShowsFailure() {
		loginAs("1", "13800000001", true);
		PropertyPayActivity a = start(PropertyPayActivity.class);
		waitForText(a, "本次待缴费用合计1368元");
		waitForText(a, "阳光花园 1号楼 101室"); // the details reply, with the order number
		a.findViewById(R.id.id_btn_property_pay_details_pay).performClick();
		PropertyPayConfirmActivity c = (PropertyPayConfirmActivity) open(waitForStarted(a));
		waitForText(c, "缴费订单号：PF20160301001");
		String text = visibleText(c.getWindow().getDecorView());
		assertTrue(text, text.contains("阳光花园 1号楼 101室") && text.contains("物业费总价：1368元") && text.contains("微信支付"));

		((ListView) c.findViewById(R.id.id_listview_pay_chanel)).performItemClick(null, 1, 0);
		// Channel row 1 is chosen before paying, and the charge then names channel "wx".
		c.findViewById(R.id.id_btn_property_pay_details_pay).performClick();
		Intent pay = waitForStarted(c);
		// The intent targets the app's wxapi entry activity, which the package manager resolves as
		// an alias of PaymentActivity.
		assertEquals("com.dramero.louyu.wxapi.WXPayEntryActivity", pay.getComponent().getClassName());
		assertEquals(PaymentActivity.class.getName(), context().getPackageManager().resolveActivity(pay, 0).activityInfo.targetActivity);
		JsonObject charge = JsonParser.parseString(pay.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getAsJsonObject();
		assertEquals("wx", charge.get("channel").getAsString());
		assertEquals("PF20160301001", charge.get("order_no").getAsString());
		// The charge amount is in hundredths of the shown total: 1368 × 100 = 136800.
		assertEquals(136800, charge.get("amount").getAsInt());

		// PaymentActivity is run on its own and its result is handed back as onActivityResult
		// would receive it; this answer shows "支付失败" and leaves isPayed at 0.
		ShadowActivity payment = shadowOf(Robolectric.buildActivity(PaymentActivity.class, pay).setup().get());
		shadowOf(c).receiveResult(pay, payment.getResultCode(), payment.getResultIntent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付失败", shadowOf(dialog).getMessage().toString());
		assertEquals(0, service.store().find("fee", "order_no", "PF20160301001").get("isPayed").getAsInt());
		// Confirming the dialog finishes the confirm screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(c.isFinishing());
	}

	@Test
	public void nothingUnpaidShowsLastPaidFeeAndItsDetails() {
		loginAs("1", "13800000001", true);
		// Marking the only unpaid fee as paid switches the screen to the last paid fee, with 0
		// days remaining.
		service.store().find("fee", "order_no", "PF20160301001").addProperty("isPayed", 1);
		PropertyPayActivity a = start(PropertyPayActivity.class);
		waitForText(a, "本次物业服务还剩0天");
		assertTrue(visibleText(a.getWindow().getDecorView()).contains("2016年3月-5月物业费\n"));
		a.findViewById(R.id.id_txt_property_pay_record_details).performClick();
		Intent details = waitForStarted(a);
		// The details link passes the paid fee's order number.
		assertEquals("PF20160301001", details.getStringExtra("order_no"));
		waitForText(open(details), "2016-03-01-2016-05-31");
	}

	@Test
	public void refusalsShownAsToasts() {
		// User 2 is unbound, so the fee screen answers with the bind toast.
		loginAs("2", "13800000002", false);
		start(PropertyPayActivity.class);
		waitForToast("您未绑定小区，请先至“我的”里面绑定小区");

		loginAs("1", "13800000001", true);
		PropertyPayConfirmActivity c = start(PropertyPayConfirmActivity.class);
		waitForText(c, "缴费订单号：PF20160301001");
		// The fee is marked paid after the confirm screen loaded it, so the pay tap gets the
		// already-paid toast and starts no payment.
		service.store().find("fee", "order_no", "PF20160301001").addProperty("isPayed", 1);
		c.findViewById(R.id.id_btn_property_pay_details_pay).performClick();
		waitForToast("该订单已缴费");
		assertNull(shadowOf(c).getNextStartedActivity());
	}
}
