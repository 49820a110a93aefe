/*
 * Visitor-pass screens are tested here: each test logs in with loginAs, works the pass list, the
 * add form or the details screen through clicks, the wheel date picker and popup windows, then
 * checks toasts, visible text and the "visit" table of service.store(). The helpers read the list
 * through its XListView adapter, which has one extra entry before the passes and one after them:
 * row 1 is the first pass, and waitForRows subtracts 2 from the count. popup returns whichever
 * popup window the app showed last, so each popup must be read right after the click that opens
 * it. tap ends a wheel scroll, and the form fields change only after it.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramero.louyu.activity.community.AddVistorsCardActivity;
import com.dramero.louyu.activity.community.CommunityVIsitorsInActivity;
import com.dramero.louyu.activity.community.VistorsInCardDetailsActivity;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.wheelview.WheelView;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Visitor passes, as user 1, who has the seed's pass 1 (赵六, 阳光花园, 2 people, 探亲, till 03月20日 18时). */
public class VisitorTest extends AppTestBase {

	@Test
	public void addPassShowsInList() {
		loginAs("1", "13800000001", true);
		// Keeps the controller so the list can later be paused and resumed, which reloads it.
		ActivityController<CommunityVIsitorsInActivity> controller = Robolectric.buildActivity(CommunityVIsitorsInActivity.class).setup();
		CommunityVIsitorsInActivity list = controller.get();
		waitForRows(list, 1);
		list.findViewById(R.id.top_right_btn).performClick();
		Activity add = open(waitForStarted(list));
		((EditText) add.findViewById(R.id.id_edit_vistors_card_name)).setText("钱七");
		add.findViewById(R.id.id_edit_vistors_card_end_time).performClick();
		// Clicking the end-time field opens the date picker popup.
		View picker = popup().getContentView();
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(11);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(30);
		WheelView hour = (WheelView) picker.findViewById(R.id.min);
		hour.setCurrentItem(18);
		// The picker writes its time into the field only after a touch ends the scroll.
		tap(hour);
		assertEquals("12月31日 18时", ((TextView) add.findViewById(R.id.id_edit_vistors_card_end_time)).getText().toString());
		add.findViewById(R.id.id_edit_vistors_card_num).performClick();
		// Confirms the people-count popup without changing it; the stored pass shows this gives
		// "2".
		popup().getContentView().findViewById(R.id.id_txt_pop_item_personal_confirm).performClick();
		((EditText) add.findViewById(R.id.id_edit_vistors_card_purpose)).setText("送快递");
		add.findViewById(R.id.id_btn_vistors_card_confirm).performClick();
		waitForToast("创建成功,下拉刷新查看");
		assertTrue(add.isFinishing());

		// Pausing and resuming reloads the list, which now holds the seed pass and the new one.
		controller.pause().resume();
		waitForRows(list, 2);
		// The new pass is the first row, ahead of the seed pass.
		String row = visibleText(row(list, 1));
		assertTrue(row, row.contains("访客姓名：钱七") && row.contains("有效期至：12月31日 18时") && row.contains("访客小区：阳光花园"));
		// The new pass gets id "2", after the seed pass 1.
		JsonObject pass = service.store().byId("visit", "2");
		assertEquals("2", pass.get("peoplenum").getAsString());
		assertEquals("送快递", pass.get("reason").getAsString());
	}

	@Test
	public void endTimeDayFollowsTheChosenMonth() {
		loginAs("1", "13800000001", true);
		Activity add = start(AddVistorsCardActivity.class);
		add.findViewById(R.id.id_edit_vistors_card_end_time).performClick();
		View picker = popup().getContentView();
		WheelView month = (WheelView) picker.findViewById(R.id.month);
		// The day wheel only adjusts after the month scroll ends, so each month change is followed
		// by a tap.
		month.setCurrentItem(11);
		tap(month);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(30);
		((WheelView) picker.findViewById(R.id.min)).setCurrentItem(9);
		// April (index 3) has 30 days, so the day chosen as 31 drops to 30, and the hour index 9
		// shows as "09时".
		month.setCurrentItem(3);
		tap(month);
		assertEquals("04月30日 09时", ((TextView) add.findViewById(R.id.id_edit_vistors_card_end_time)).getText().toString());
	}

	@Test
	public void addRefusesEmptyFieldAndUnboundUser() {
		// User 2 has no bound community, so the form passes its own checks but the service refuses
		// it.
		loginAs("2", "13800000002", false);
		Activity add = start(AddVistorsCardActivity.class);
		((EditText) add.findViewById(R.id.id_edit_vistors_card_name)).setText("钱七");
		((TextView) add.findViewById(R.id.id_edit_vistors_card_num)).setText("1");
		((TextView) add.findViewById(R.id.id_edit_vistors_card_end_time)).setText("12月31日 18时");
		add.findViewById(R.id.id_btn_vistors_card_confirm).performClick();
		// The empty-purpose check runs on the device, so its toast is already there without
		// waiting.
		assertEquals("有选项未输入，请检查", latestToast());

		((EditText) add.findViewById(R.id.id_edit_vistors_card_purpose)).setText("送快递");
		add.findViewById(R.id.id_btn_vistors_card_confirm).performClick();
		waitForToast("您未绑定小区，请先至“我的”里面绑定小区");
		assertFalse(add.isFinishing());
		// Only the seed pass remains, so the refused form wrote nothing.
		assertEquals(1, service.store().table("visit").size());
	}

	@Test
	public void failedLoadMoreKeepsThePasses() throws Exception {
		loginAs("1", "13800000001", true);
		for (int i = 0; i < 10; i++) {
			// Ten copies plus the seed make 11 passes, of which the first page shows 10.
			service.store().insert("visit", service.store().byId("visit", "1").deepCopy());
		}
		CommunityVIsitorsInActivity list = start(CommunityVIsitorsInActivity.class);
		waitForRows(list, 10);
		// From here every service answer is an empty body, so the next page load fails.
		answerAll("");
		XListView view = listView(list);
		((ViewGroup) view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view)).getChildAt(0).performClick();
		waitForToast("服务器错误");
		// The count is still 12, the 10 loaded passes plus the 2 extra entries.
		assertEquals(12, view.getAdapter().getCount());
	}

	@Test
	public void detailsAndShare() {
		loginAs("1", "13800000001", true);
		CommunityVIsitorsInActivity list = start(CommunityVIsitorsInActivity.class);
		waitForRows(list, 1);
		row(list, 1).findViewById(R.id.id_txt_listitem_visors_details).performClick();
		Activity details = open(waitForStarted(list));
		// Waits for the service answer to fill the details before reading the rest of the text.
		waitForText(details, "访客姓名  赵六");
		String text = visibleText(details.getWindow().getDecorView());
		assertTrue(text, text.contains("访问小区  阳光花园") && text.contains("访问人数  2") && text.contains("访问目的  探亲")
				&& text.contains("有效期至03月20日 18时"));

		details.findViewById(R.id.id_btn_vistors_card_send).performClick();
		popup().getContentView().findViewById(R.id.id_txt_me_share_weichat).performClick();
		// The WeChat share request is kept in WXAPIFactory.lastReq, so its scene and image can be
		// checked.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		String url = ((WXImageObject) req.message.mediaObject).imageUrl;
		// The image address must sit under the service root, found by cutting "/service" and what
		// follows from the endpoint.
		assertTrue(url, url.startsWith(service.endPoint().replaceAll("/service.*", "") + "/files/visit/483920"));

		details.findViewById(R.id.id_btn_vistors_card_send).performClick();
		popup().getContentView().findViewById(R.id.id_txt_me_share_qq).performClick();
		assertEquals("分享成功", latestToast());
	}

	@Test
	public void anErrorPageShowsTheServerError() throws Exception {
		loginAs("1", "13800000001", true);
		// Every answer is now an HTML error page instead of the service's reply.
		answerAll("<html><body>502 Bad Gateway</body></html>");
		start(VistorsInCardDetailsActivity.class, new Intent(context(), VistorsInCardDetailsActivity.class).putExtra("id", "1"));
		waitForToast("服务器错误");
		// Clears recorded toasts so the next wait cannot match the one just seen.
		ShadowToast.reset();
		start(CommunityVIsitorsInActivity.class);
		waitForToast("服务器错误");
		Activity add = start(AddVistorsCardActivity.class);
		// Filling all four fields with "1" gets past the form's own check, so the request goes out
		// and meets the error page.
		for (int id : new int[] { R.id.id_edit_vistors_card_name, R.id.id_edit_vistors_card_num, R.id.id_edit_vistors_card_purpose,
				R.id.id_edit_vistors_card_end_time }) {
			((TextView) add.findViewById(id)).setText("1");
		}
		ShadowToast.reset();
		add.findViewById(R.id.id_btn_vistors_card_confirm).performClick();
		waitForToast("服务器错误");
		assertFalse(add.isFinishing());
	}

	@Test
	public void othersPassIsRefused() {
		// User 3 asks for pass 1, which belongs to user 1, and the service answers that it does
		// not exist.
		loginAs("3", "13800000004", true);
		start(VistorsInCardDetailsActivity.class, new Intent(context(), VistorsInCardDetailsActivity.class).putExtra("id", "1"));
		waitForToast("通行证不存在");
	}

	@Test
	public void deletePass() {
		loginAs("1", "13800000001", true);
		CommunityVIsitorsInActivity list = start(CommunityVIsitorsInActivity.class);
		waitForRows(list, 1);
		row(list, 1).findViewById(R.id.id_image_listitem_visitors_delete).performClick();
		// Lets the delete click open its confirm popup before popup() reads it.
		idle();
		popup().getContentView().findViewById(R.id.id_txt_pop_item_personal_confirm).performClick();
		waitForRows(list, 0);
		assertTrue(service.store().table("visit").isEmpty());
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A touch on the wheel without moving it, which ends a scroll. */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart, with no move between them.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static XListView listView(Activity a) {
		return (XListView) a.findViewById(R.id.id_xlistview_community_vistors_in);
	}

	/** The row view at the list position (1 is the first pass). */
	private static View row(Activity a, int position) {
		XListView list = listView(a);
		return list.getAdapter().getView(position, null, list);
	}

	private static void waitForRows(final Activity a, final int rows) {
		waitFor(rows + " passes", new Callable<Boolean>() {
			public Boolean call() {
				return listView(a).getAdapter().getCount() - 2 == rows;
			}
		});
	}
}
