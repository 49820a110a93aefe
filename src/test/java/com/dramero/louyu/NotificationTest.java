/*
 * Tests the notice screen as user 1: paging the list, what each notice type opens, multi-select
 * delete, and push handling. Extra notices are added before the screen starts, and rows are read
 * from the XListView adapter by position. Results are checked against the store, the started
 * intents and the toasts. The push test registers a client id, then broadcasts a payload straight
 * to LouyuPushReceiver and follows the screen it opens back to MainActivity.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dramero.louyu.activity.MainActivity;
import com.dramero.louyu.activity.community.CommunityVIsitorsInActivity;
import com.dramero.louyu.activity.me.MyScolesActivity;
import com.dramero.louyu.activity.neighborhelp.NeighborHelpDetailsActivity;
import com.dramero.louyu.activity.notification.NotificationActivity;
import com.dramero.louyu.activity.notification.NotificationDetailsActivity;
import com.dramero.louyu.activity.property.PropertyPayActivity;
import com.dramero.louyu.activity.property.PropertyRepairDetailsActivity;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.receiver.LouyuPushReceiver;
import com.dramero.louyu.view.XListView;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Notices: the list, opening, deleting, and push, as user 1, who has the seed's nine notices (ids 1-9). */
public class NotificationTest extends AppTestBase {

	@Test
	public void listPagesAndOpensByType() {
		loginAs("1", "13800000001", true);
		for (int i = 1; i <= 3; i++) {
			// The three new notices are the newest, so the list begins with 新公告3.
			notice(1, 5, "新公告" + i, ""); // ids 10-12
		}
		// The row titled 别人的通知 must never appear in user 1's list.
		notice(3, 5, "别人的通知", "");
		NotificationActivity a = start(NotificationActivity.class);
		XListView list = (XListView) a.findViewById(R.id.id_xlistview_notification);
		waitForRows(list, 10);
		assertEquals("新公告3", titles(list).get(0));
		ListAdapter rows = list.getAdapter();
		((ViewGroup) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0).performClick();
		waitForRows(list, 12);
		assertEquals("停水通知", titles(list).get(11));
		assertFalse(titles(list).contains("别人的通知"));
		long t = SystemClock.uptimeMillis();
		// A 290-pixel drag down from the top pulls to refresh, and the list returns to its first
		// page of 10.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the list's tap delays
		waitForRows(list, 10);
		assertNull(shadowOf(a).getNextStartedActivity()); // the pull opens no row
		assertNull(latestToast());

		// rows 4-10: notices 9 (page), 8 (visitor pass), 7 (repair 1), 6 (help 1), 5 (points), 4 (toast), 3 (fee)
		Class<?>[] opens = {NotificationDetailsActivity.class, CommunityVIsitorsInActivity.class, PropertyRepairDetailsActivity.class,
				NeighborHelpDetailsActivity.class, MyScolesActivity.class, null, PropertyPayActivity.class};
		// Position 0 holds no notice and positions 1–3 are notices 12–10, so position 4 is notice
		// 9; opens[row - 4] gives the screen each row should start.
		for (int row = 4; row <= 10; row++) {
			list.performItemClick(null, row, row);
			Intent next = shadowOf(a).getNextStartedActivity();
			if (opens[row - 4] == null) {
				assertNull(next);
				assertEquals("是啊，方便多了！", latestToast());
			} else {
				assertEquals(opens[row - 4].getName(), next.getComponent().getClassName());
			}
			// The page URL is the endpoint cut from /service onwards, followed by
			// /pages/notice2.html.
			if (row == 4) {
				assertEquals(service.endPoint().replaceAll("/service.*", "") + "/pages/notice2.html", next.getStringExtra("url"));
			} else if (row == 6 || row == 7) {
				assertEquals("1", next.getStringExtra("id"));
			}
		}
		// Opening a notice sets its isShow to 1, and this wait covers every notice opened above.
		waitFor("notices 3-9 read", new Callable<Boolean>() {
			public Boolean call() {
				for (JsonObject n : service.store().table("notice")) {
					int id = n.get("id").getAsInt();
					if (id >= 3 && id <= 9 && n.get("isShow").getAsInt() != 1) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void deleteSeveral() {
		loginAs("1", "13800000001", true);
		NotificationActivity a = start(NotificationActivity.class);
		XListView list = (XListView) a.findViewById(R.id.id_xlistview_notification);
		waitForRows(list, 9);
		TextView edit = (TextView) a.findViewById(R.id.top_right_btn);
		edit.performClick();
		// In edit mode the button reads 删除, and clicking a row selects it instead of opening it.
		assertEquals("删除", edit.getText().toString());
		// With the nine seed notices newest first, positions 1 and 3 are notices 9 and 7.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 3, 3);
		assertNull(shadowOf(a).getNextStartedActivity());
		edit.performClick();
		waitForRows(list, 7);
		assertEquals("编辑", edit.getText().toString());
		assertFalse(titles(list).contains("春季消杀安排"));
		assertFalse(titles(list).contains("报修已受理"));
		assertNull(service.store().byId("notice", "9"));
		assertNull(service.store().byId("notice", "7"));
		assertEquals(7, service.store().table("notice").size());
	}

	@Test
	public void deleteNothingSelectedIsRefused() {
		loginAs("1", "13800000001", true);
		NotificationActivity a = start(NotificationActivity.class);
		XListView list = (XListView) a.findViewById(R.id.id_xlistview_notification);
		waitForRows(list, 9);
		a.findViewById(R.id.top_right_btn).performClick();
		// A second tap with nothing selected deletes nothing and only toasts.
		a.findViewById(R.id.top_right_btn).performClick();
		waitForToast("请选择要删除的通知");
		assertEquals(9, titles(list).size());
		assertEquals(9, service.store().table("notice").size());
	}

	@Test
	public void pushClientIdAndPayload() {
		loginAs("1", "13800000001", true);
		PushManager.getInstance().initialize(context());
		// The client id kept locally under "clientid" must reach user 1's record.
		waitFor("client id sent", new Callable<Boolean>() {
			public Boolean call() {
				JsonObject u = service.store().user("1");
				return u.has("clientId") && u.get("clientId").getAsString().equals(SPUtil.getDataFromLoacl(context(), "clientid"));
			}
		});
		assertFalse(SPUtil.getDataFromLoacl(context(), "clientid").isEmpty());

		// Action 10001 with a payload must start NotificationActivity marked fromkey
		// "notification".
		Intent payload = new Intent(context(), LouyuPushReceiver.class).putExtra("action", 10001).putExtra("payload", "新通知".getBytes());
		context().sendBroadcast(payload);
		idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("notification", started.getStringExtra("fromkey"));
		Activity n = open(started);
		n.findViewById(R.id.top_left_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
		assertTrue(n.isFinishing());
		// The same intent is opened a second time to test the hardware back key, which must also
		// go to MainActivity and finish.
		Activity m = open(started);
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertTrue(m.isFinishing());
	}

	/** The titles of the list's rows, top first. */
	private static List<String> titles(XListView list) {
		List<String> titles = new ArrayList<String>();
		// Skips positions 0 and count−1, which hold no notice; for example, 12 notices give a
		// count of 14 and read positions 1–12.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			titles.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("title").toString());
		}
		return titles;
	}
}
