/*
 * Drives the property screens through their UI as a logged-in user against the test service, then
 * checks both what the screens show and what the service's store holds afterwards. Each test logs
 * in, starts one activity, clicks its views and waits for the asynchronous reply before asserting.
 * The phone tests cover the popup, the dial confirmation, a reply arriving after the screen has
 * closed, and a refusal from the service. The notice, regulation, complaint and rating tests cover
 * paging, read marks, pull to reload and input checks, and the last test makes every request
 * return an HTML error page.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.dramero.louyu.activity.property.PropertyAdviceActivity;
import com.dramero.louyu.activity.property.PropertyInstitutionActivity;
import com.dramero.louyu.activity.property.PropertyNoticeActivity;
import com.dramero.louyu.activity.property.PropertyNoticeDetailsActivity;
import com.dramero.louyu.activity.property.PropertyScolesActivity;
import com.dramero.louyu.activity.property.PropertyServiceActivity;
import com.dramero.louyu.view.XListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** The property service: phones, notices, regulations, complaints and rating, as user 1 (room 1). */
public class PropertyTest extends AppTestBase {

	@Test
	public void phonesShownAndOneOfferedToCall() {
		// Logged in as user 1, the service returns the three phone numbers below for this user's
		// community.
		loginAs("1", "13800000001", true);
		PropertyServiceActivity a = start(PropertyServiceActivity.class, new Intent(context(), PropertyServiceActivity.class).putExtra("fromkey", "home"));
		a.findViewById(R.id.id_txt_property_service_phone).performClick();
		// The popup opens only after the service replies, so the test waits for it to be showing
		// before reading its text.
		waitFor("the phone popup", new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return pop != null && pop.isShowing();
			}
		});
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		String text = visibleText(pop.getContentView());
		assertTrue(text, text.contains("小区物业:021-50000001") && text.contains("小区保安:021-50000002") && text.contains("小区警察:110"));
		// Picking the security number closes the popup and asks for confirmation in a dialog whose
		// message is the bare number.
		pop.getContentView().findViewById(R.id.id_txt_pop_item_security_phone).performClick();
		assertFalse(pop.isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("021-50000002", shadowOf(dialog).getMessage().toString());
		// The positive button starts the dial, and idle() runs anything still queued on the main
		// looper so the intent is recorded before it is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-50000002", dial.getDataString());
	}

	@Test
	public void phonesArrivingAfterLeavingOpenNoPopup() throws Exception {
		loginAs("1", "13800000001", true);
		PropertyServiceActivity a = start(PropertyServiceActivity.class, new Intent(context(), PropertyServiceActivity.class).putExtra("fromkey", "home"));
		a.findViewById(R.id.id_txt_property_service_phone).performClick();
		// The back button is pressed before the phone request can be answered, so the reply
		// arrives for a screen that has already gone.
		a.findViewById(R.id.top_left_btn).performClick();
		waitFor("the phone request answered", new Callable<Boolean>() {
			public Boolean call() {
				return appThreadsDone();
			}
		});
		// After the app's threads have finished, idle() delivers the reply's posted callbacks; no
		// popup may appear for the closed screen.
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void phonesRefusedByTheServiceShowItsMessage() {
		loginAs("2", "13800000002", true); // bound here, but the service knows no room of user 2
		PropertyServiceActivity a = start(PropertyServiceActivity.class);
		a.findViewById(R.id.id_txt_property_service_phone).performClick();
		// The service's own refusal text reaches the user as a toast, and no popup is opened.
		waitForToast("您未绑定小区，请先至“我的”里面绑定小区");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void noticesListPageMarkReadAndOpen() {
		loginAs("1", "13800000001", true);
		// Ten notices for user 1 fill the first page; a notice for user 3 is added to prove it is
		// filtered out.
		for (int i = 1; i <= 10; i++) {
			notice(1, 2, "物业公告" + i, "/pages/notice1.html"); // ids 10-19
		}
		notice(3, 2, "别人的公告", "/pages/notice1.html");
		PropertyNoticeActivity a = start(PropertyNoticeActivity.class);
		final XListView list = (XListView) a.findViewById(R.id.id_xlistview_property_notification);
		waitForRows(list, 10);
		// Position 1 holds 物业公告10, the last notice added (id 19), so the highest id is listed
		// first.
		assertEquals("物业公告10", title(list, 1));
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
		// The click above, on the first child of the adapter's last row, loads the next page: two
		// more rows from the service's own data, bringing the count to 12.
		waitForRows(list, 12);
		assertEquals("春季消杀安排", title(list, 11));
		assertEquals("停水通知", title(list, 12)); // the other user's and other types' notices stay out

		// The row at position 11 is notice id 9, whose page is notice2.html.
		list.performItemClick(null, 11, 11);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(PropertyNoticeDetailsActivity.class.getName(), page.getComponent().getClassName());
		// The page URL is built from the service endpoint with everything from /service on
		// removed, plus the page path.
		String url = service.endPoint().replaceAll("/service.*", "") + "/pages/notice2.html";
		assertEquals(url, page.getStringExtra("url"));
		// The row is marked read locally at once, while the service's store is updated by a
		// separate request awaited just below.
		assertEquals("1", ((Map<?, ?>) list.getAdapter().getItem(11)).get("isShow").toString());
		waitFor("notice 9 read", new Callable<Boolean>() {
			public Boolean call() {
				return service.store().byId("notice", "9").get("isShow").getAsInt() == 1;
			}
		});
		// The details screen loads the same URL it was given in the extra.
		WebView web = (WebView) open(page).findViewById(R.id.id_webview_details);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void regulationsLoadAndPullReloads() {
		loginAs("1", "13800000001", true);
		PropertyInstitutionActivity a = start(PropertyInstitutionActivity.class);
		final WebView web = (WebView) a.findViewById(R.id.id_webview_property_institution);
		final String url = service.endPoint().replaceAll("/service.*", "") + "/pages/regulation.html";
		waitFor("the regulations page", new Callable<Boolean>() {
			public Boolean call() {
				return url.equals(shadowOf(web).getLastLoadedUrl());
			}
		});
		// Loading another page first changes the last loaded URL, so the later wait can only pass
		// when the regulations page is loaded again.
		web.loadUrl("about:blank"); // a followed link
		View swipe = a.findViewById(R.id.id_swipe_ly);
		// A drag from y 10 to 640 in 16 moves of 40 pixels pulls the layout far enough to start
		// refreshing.
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 640; y += 40) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
		assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
		a.onRefresh(); // what the layout calls when its spinner animation ends, which Robolectric never draws
		waitFor("the page reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return url.equals(shadowOf(web).getLastLoadedUrl());
			}
		});
	}

	@Test
	public void complaintSentAndEmptyRefused() {
		loginAs("1", "13800000001", true);
		PropertyAdviceActivity a = start(PropertyAdviceActivity.class);
		a.findViewById(R.id.top_right_btn).performClick();
		// An empty complaint is refused at once, before any request is made.
		assertEquals("未输入任何内容", latestToast());
		((EditText) a.findViewById(R.id.id_property_service_advice_content)).setText("电梯经常停运");
		a.findViewById(R.id.top_right_btn).performClick();
		waitForToast("感谢您的建议");
		assertTrue(a.isFinishing());
		// Exactly one complain row is written, tied to the logged-in uid 1.
		assertEquals(1, service.store().table("complain").size());
		JsonObject c = service.store().table("complain").get(0);
		assertEquals("电梯经常停运", c.get("content").getAsString());
		assertEquals(1, c.get("uid").getAsInt());
	}

	@Test
	public void ratingSentAndKeptAndUnchosenRefused() {
		loginAs("1", "13800000001", true);
		PropertyScolesActivity a = start(PropertyScolesActivity.class);
		int[] bars = {R.id.id_ratingbar_environment, R.id.id_ratingbar_property_security, R.id.id_ratingbar_property_facility};
		// Bars 0 to 2 get 3, 4 and 5 stars; the attitude bar is left at zero so the first submit
		// is refused.
		for (int i = 0; i < bars.length; i++) {
			((RatingBar) a.findViewById(bars[i])).setRating(i + 3);
		}
		((EditText) a.findViewById(R.id.id_edit_property_scoles_content)).setText("保安很负责");
		// With one rating unset the screen stays open and nothing is sent.
		a.findViewById(R.id.top_right_btn).performClick();
		assertEquals("有评分未选择，请检查", latestToast());
		assertFalse(a.isFinishing());
		((RatingBar) a.findViewById(R.id.id_ratingbar_property_attitude)).setRating(2);
		a.findViewById(R.id.top_right_btn).performClick();
		waitForToast("感谢您的评分");
		assertTrue(a.isFinishing());
		JsonObject s = service.store().table("propertyScore").get(0);
		assertEquals(1, service.store().table("propertyScore").size());
		// The environment bar is stored as sanitation, so the row reads 3.0, 4.0, 5.0 and 2.0 in
		// bar order, after uid 1 and before the text.
		assertEquals("1 3.0 4.0 5.0 2.0 保安很负责", s.get("uid").getAsString() + " " + s.get("sanitation") + " " + s.get("security") + " "
				+ s.get("facility") + " " + s.get("attitude") + " " + s.get("content").getAsString());
	}

	@Test
	public void errorPagesShowTheServerError() throws Exception {
		loginAs("1", "13800000001", true);
		// Every request from here on gets a 502 HTML page instead of a service reply.
		answerAll("<html><body>502 Bad Gateway</body></html>");
		start(PropertyInstitutionActivity.class);
		waitForToast("服务器错误");
		// Toasts recorded so far are cleared so each following wait is met only by the toast from
		// its own screen.
		ShadowToast.reset();
		start(PropertyNoticeActivity.class);
		waitForToast("服务器错误");
		PropertyAdviceActivity advice = start(PropertyAdviceActivity.class);
		((EditText) advice.findViewById(R.id.id_property_service_advice_content)).setText("电梯经常停运");
		ShadowToast.reset();
		advice.findViewById(R.id.top_right_btn).performClick();
		waitForToast("服务器错误");
		// A failed complaint leaves the screen open so the text can be sent again.
		assertFalse(advice.isFinishing());
		PropertyServiceActivity phones = start(PropertyServiceActivity.class);
		ShadowToast.reset();
		phones.findViewById(R.id.id_txt_property_service_phone).performClick();
		waitForToast("服务器错误");
	}

	/**
	 * Adapter items are maps, and the notice title is read from their title key.
	 */
	private static String title(XListView list, int position) {
		return ((Map<?, ?>) list.getAdapter().getItem(position)).get("title").toString();
	}
}
