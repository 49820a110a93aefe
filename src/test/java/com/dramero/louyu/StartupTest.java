/*
 * Drives the app's start and every declared screen through AppTestBase's helpers, with start or
 * open launching a screen, waitForStarted yielding the next intent a screen started, idle and
 * waitFor running pending work, and service letting a test replace a service method. The first
 * test walks the guide pages and checks the flag the guide stores, so a second launch goes
 * straight to login. The second shows that login checks its fields on the device before any
 * request. The third launches each activity in the package with the extras from EXTRAS and gathers
 * every failure instead of stopping at the first.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dramero.louyu.activity.GuideActivity;
import com.dramero.louyu.activity.MainActivity;
import com.dramero.louyu.activity.user.LoginActivity;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.photoutil.Bimp;
import com.dramero.louyu.photoutil.ImageItem;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import servicestub.Call;
import servicestub.Method;

public class StartupTest extends AppTestBase {

	/** The extras each screen's callers pass: "Screen name value name value ...". */
	private static final String[] EXTRAS = {
		"VistorsInCardDetailsActivity id 1", "IdentifyValideCodeActivity phone 13800000009",
		"RegisterNameAndPassActivity phone 13800000009", "ChoiceCommunityActivity cityCode 021",
		"IdentifyConfirmActivity room_id 1 fromkey me", "ChoiceHouseAndRoomActivity key 0 communityId 1",
		"BangCommunityActivity fromkey me", "ChoiceCityActivity key home", "PersonalInfomationActivity fromkey me",
		"MyFavoritesListActivity key topics", "BarDetailsActivity id 1", "BarDetailsAllCommentsActivity id 1",
		"PropertyRepairDetailsActivity id 1", "PropertyServiceActivity fromkey home",
		"PropertyPayDetailsActivity order_no PF20150901001", "AddTopicsAndPrepairActivity fromkey bar",
		"LifeServiceListActivity title 周边美食 id 15", "LifeServiceDetailsActivity id 1 fromid 15",
		"ServiceFoodPhotosActivity id 1", "HelpDetailsAllCommentsActivity id 1", "HelpSignedPersonsActivity id 1 status 1",
		"NeighborHelpDetailsActivity id 1 from 0", "AdvertisementDetailsActivity url /pages/ad1.html",
		"NotificationDetailsActivity url /pages/notice1.html", "PropertyNoticeDetailsActivity url /pages/notice1.html",
		"ServiceStoreDetailsActivity url /pages/ad2.html", "PrivacyActivity url /pages/terms.html",
	};

	@Test
	public void firstLaunchShowsGuideThenLogin() {
		// On a fresh install MainActivity hands over to the guide, and open turns that intent into
		// the running GuideActivity.
		Activity guide = open(waitForStarted(start(MainActivity.class)));
		assertEquals(GuideActivity.class, guide.getClass());
		View startButton = guide.findViewById(R.id.id_more_usinghelp_btn_l);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.id_more_usinghelp_viewpager);
		// The loop starts at page 1 and checks the button before each move, so every page but the
		// last is shown hidden; with 3 pages it checks pages 0 and 1, then page 2 must show it.
		for (int page = 1; page < pager.getAdapter().getCount(); page++) {
			assertEquals(View.GONE, startButton.getVisibility());
			pager.setCurrentItem(page);
			// Lets the pager's page change reach the guide before the next visibility check.
			idle();
		}
		assertEquals(View.VISIBLE, startButton.getVisibility());
		guide.findViewById(R.id.id_more_usinghelp_btn_ok).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStarted(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// The guide's OK button records "firstin" in local storage, which is what the second
		// launch below reads.
		assertEquals("true", SPUtil.getDataFromLoacl(context(), "firstin"));

		// Same entry point again, now with the flag set, so the guide is skipped and login starts
		// directly.
		Intent second = waitForStarted(start(MainActivity.class));
		assertEquals(LoginActivity.class.getName(), second.getComponent().getClassName());
	}

	@Test
	public void loginWithAnEmptyFieldSendsNothing() {
		// A one-element array so the anonymous Method can count calls; any login request would
		// raise it.
		final int[] sent = { 0 };
		service.on("login", new Method() {
			public JsonObject call(Call c) {
				sent[0]++;
				return c.fail("unexpected");
			}
		});
		Activity login = start(LoginActivity.class);
		// Two cases: an empty username with a password, then a username with an empty password.
		String[][] fields = { { "", "abc12345" }, { "13800000001", "" } };
		for (String[] f : fields) {
			((EditText) login.findViewById(R.id.id_edit_login_username)).setText(f[0]);
			((EditText) login.findViewById(R.id.id_edit_login_password)).setText(f[1]);
			login.findViewById(R.id.id_txt_login_login).performClick();
			waitForToast("用户名或密码不能为空");
			// Neither case may leave the login screen.
			assertNull(shadowOf(login).getNextStartedActivity());
		}
		// Runs any queued work first, so a request sent late would still be counted before the
		// check.
		idle();
		assertEquals(0, sent[0]);
	}

	@Test
	public void everyScreenOpens() throws Exception {
		loginAs("1", "13800000001", true);
		ImageItem photo = new ImageItem();
		photo.setImagePath("/nowhere/photo.jpg");
		// Gives photo screens one selected item to show; the path does not exist, and the list is
		// emptied in the finally block.
		Bimp.tempSelectBitmap.add(photo);
		final List<String> failures = new ArrayList<String>();
		// Holds the screen now being opened, so failures from other threads can say which screen
		// was up.
		final String[] screen = { "" };
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Background threads started by a screen report through this handler instead of ending the
		// run, and their errors join the failure list.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				synchronized (failures) {
					e.printStackTrace();
					failures.add(screen[0] + " (thread): " + e);
				}
			}
		});
		// The service root that extras starting with "/" are joined to, e.g. "/pages/ad1.html"
		// becomes root plus that path.
		String base = service.endPoint().replace("/service.asmx?wsdl", "");
		ActivityInfo[] activities = context().getPackageManager()
				.getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		try {
			for (ActivityInfo info : activities) {
				screen[0] = info.name.substring(info.name.lastIndexOf('.') + 1);
				// An alias entry has a targetActivity, and the intent must name the real class.
				Intent intent = new Intent().setClassName(context(), info.targetActivity != null ? info.targetActivity : info.name);
				if (screen[0].equals("WXEntryActivity")) {
					intent.putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0); // WeChat's answer, which this screen exists for
				}
				for (String e : EXTRAS) {
					String[] w = e.split(" ");
					// Reads name and value pairs from index 1 onward, so
					// "ChoiceHouseAndRoomActivity key 0 communityId 1" sets key to "0" and
					// communityId to "1"; lines for other screens add nothing.
					for (int i = 1; w[0].equals(screen[0]) && i < w.length; i += 2) {
						intent.putExtra(w[i], w[i + 1].startsWith("/") ? base + w[i + 1] : w[i + 1]);
					}
				}
				try {
					Activity a = open(intent);
					// Waits until the app's worker threads have finished, so errors from a
					// screen's service calls are caught while that screen is current.
					waitFor(screen[0] + "'s service calls", new Callable<Boolean>() {
						public Boolean call() {
							return appThreadsDone();
						}
					});
					// A screen that closes itself is accepted; one that stays open with nothing in
					// its content view counts as a failure.
					if (!a.isFinishing() && ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 0) {
						failures.add(screen[0] + ": no layout");
					}
				} catch (Throwable e) {
					e.printStackTrace();
					failures.add(screen[0] + ": " + e + (e.getCause() != null ? " / " + e.getCause() : ""));
				}
			}
		} finally {
			// Restores the previous handler and clears the photo even if the loop throws, so later
			// tests start clean.
			Thread.setDefaultUncaughtExceptionHandler(before);
			Bimp.tempSelectBitmap.clear();
		}
		assertTrue(activities.length + " screens, these threw:\n" + failures, failures.isEmpty());
	}
}
