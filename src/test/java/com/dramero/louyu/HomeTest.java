/*
 * Exercises the home screen and the bottom tab bar: ads, latest posts, entry buttons, city choice,
 * the check that the user is bound to a residential community, and the update prompt. Users 1 and
 * 2 differ in being bound, so the gated entries are tried with both. A tap that starts a screen is
 * read back from Robolectric's queue of started activities, either at once through assertStarts or
 * by waiting. Several tests change the service's store first and then start a fresh HomeActivity,
 * because the screen reads that data when it starts.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramero.louyu.activity.AdvertisementDetailsActivity;
import com.dramero.louyu.activity.HomeActivity;
import com.dramero.louyu.activity.community.CommunityActivity;
import com.dramero.louyu.activity.lifeservice.LifeServiceActivity;
import com.dramero.louyu.activity.louyubar.BarDetailsActivity;
import com.dramero.louyu.activity.me.MeActivity;
import com.dramero.louyu.activity.neighborhelp.NeighborHelpActivity;
import com.dramero.louyu.activity.notification.NotificationActivity;
import com.dramero.louyu.activity.property.PropertyPayActivity;
import com.dramero.louyu.activity.property.PropertyServiceActivity;
import com.dramero.louyu.activity.user.ChoiceCityActivity;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The home screen and the bottom tab bar. */
public class HomeTest extends AppTestBase {

	@Test
	public void homeShowsAdsAndLatestPostsAndOpensThem() throws Exception {
		loginAs("1", "13800000001", true);
		// Marking post 2 deleted is expected to keep its "跑步" text off the home screen.
		service.store().byId("bar", "2").addProperty("isDelete", 1);
		HomeActivity home = start(HomeActivity.class);
		// "快递柜" appearing is the sign that the screen has loaded.
		waitForText(home, "快递柜");
		assertFalse(visibleText(home.getWindow().getDecorView()).contains("跑步"));
		final ViewPager pager = (ViewPager) home.findViewById(R.id.id_viewpager_home);
		waitFor("the ads", new Callable<Boolean>() {
			public Boolean call() {
				// The pager is ready only once it has an adapter and at least one page view has
				// been inflated.
				return pager.getAdapter() != null && pager.findViewById(R.id.id_image_viewpager_home) != null;
			}
		});
		assertEquals(2, pager.getAdapter().getCount());

		pager.findViewById(R.id.id_image_viewpager_home).performClick();
		Intent ad = waitForStarted(home);
		assertEquals(AdvertisementDetailsActivity.class.getName(), ad.getComponent().getClassName());
		String url = ad.getStringExtra("url");
		// Fetches the ad's URL and checks the page body, so the URL must be one the service
		// actually serves.
		assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("社区服务上线"));
		WebView page = (WebView) open(ad).findViewById(R.id.id_webview_details);
		// The ad screen loads exactly the URL it was handed.
		assertEquals(url, shadowOf(page).getLastLoadedUrl());

		ListView posts = (ListView) home.findViewById(R.id.id_listview_home);
		// Position 1 is the first post, and it opens the details of post 1.
		posts.performItemClick(null, 1, 1);
		Intent post = waitForStarted(home);
		assertEquals(BarDetailsActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("1", post.getStringExtra("id"));
	}

	@Test
	public void bindingEntriesRefuseUntilTheServiceReportsBound() {
		// User 2 is not bound.
		loginAs("2", "13800000002", false);
		HomeActivity home = start(HomeActivity.class);
		for (int id : new int[] { R.id.id_txt_property_service, R.id.id_txt_life_pay }) {
			home.findViewById(id).performClick();
			assertEquals("您未绑定小区，请先至“我的”里面绑定小区", latestToast());
			// A refused entry starts no screen at all.
			assertNull(shadowOf(home).getNextStartedActivity());
		}

		// Binding is granted on the service side, and a new HomeActivity is needed to pick it up.
		service.store().user("2").addProperty("roomId", 2);
		final HomeActivity bound = start(HomeActivity.class);
		waitFor("the binding check", new Callable<Boolean>() {
			public Boolean call() {
				// The binding check records "true" under "bind" locally; the entries are tried
				// only after that has happened.
				return "true".equals(SPUtil.getDataFromLoacl(context(), "bind"));
			}
		});
		assertStarts(bound, R.id.id_txt_neighbor_help, NeighborHelpActivity.class);
		// The property entry marks its origin with fromkey "home".
		assertEquals("home", assertStarts(bound, R.id.id_txt_property_service, PropertyServiceActivity.class).getStringExtra("fromkey"));
		assertStarts(bound, R.id.id_txt_life_pay, PropertyPayActivity.class);
	}

	@Test
	public void entriesOpenTheirScreensAndTheCityComesBack() {
		loginAs("1", "13800000001", true);
		HomeActivity home = start(HomeActivity.class);
		assertStarts(home, R.id.id_txt_smart_notification, NotificationActivity.class);
		assertStarts(home, R.id.id_txt_life_service, LifeServiceActivity.class);
		Intent food = assertStarts(home, R.id.id_txt_property_food, com.dramero.louyu.activity.lifeservice.LifeServiceListActivity.class);
		// The food entry lands on a service list that shows 阳光小厨.
		waitForText(open(food), "阳光小厨");

		Intent choose = assertStarts(home, R.id.top_right_btn, ChoiceCityActivity.class);
		Activity cities = open(choose);
		ListView list = (ListView) cities.findViewById(R.id.id_listview_choice);
		// Picking the first city finishes the chooser with a result.
		list.performItemClick(null, 1, 1);
		assertTrue(cities.isFinishing());
		// Robolectric does not hand the result back by itself, so it is delivered to home by hand
		// before the label is checked.
		shadowOf(home).receiveResult(choose, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("北京", ((TextView) home.findViewById(R.id.top_right_btn)).getText().toString());
	}

	@Test
	public void tabBarOpensTheTabScreensEachMarked() {
		loginAs("2", "13800000002", false);
		HomeActivity unbound = start(HomeActivity.class);
		unbound.findViewById(R.id.id_linear_community).performClick();
		// Even the community tab is refused for an unbound user.
		assertEquals("您未绑定小区，请先至“我的”里面绑定小区", latestToast());
		assertNull(shadowOf(unbound).getNextStartedActivity());

		loginAs("1", "13800000001", true);
		HomeActivity home = start(HomeActivity.class);
		// Each tab screen colours its own tab text blue.
		assertMarked(home, R.id.id_txt_base_home);
		Intent community = assertStarts(home, R.id.id_linear_community, CommunityActivity.class);
		Intent me = assertStarts(home, R.id.id_linear_me, MeActivity.class);
		Intent property = assertStarts(home, R.id.id_linear_notification, PropertyServiceActivity.class);
		assertMarked(open(community), R.id.id_txt_base_community);
		assertMarked(open(me), R.id.id_txt_base_me);
		assertMarked(open(property), R.id.id_txt_base_notification);
	}

	@Test
	public void aNewerVersionPromptsTheUpdate() {
		loginAs("1", "13800000001", true);
		// UtilManager.update is zeroed before each start here, and both starts are expected to run
		// the version check.
		UtilManager.update = 0;
		start(HomeActivity.class);
		waitFor("the version check", new Callable<Boolean>() {
			public Boolean call() {
				// The check counts as finished once it has logged under "GetAppUpdateInfo".
				return !ShadowLog.getLogsForTag("GetAppUpdateInfo").isEmpty();
			}
		});
		// With no newer version stored, no prompt appears.
		assertNull(updatePrompt());

		JsonObject v = new JsonObject();
		v.addProperty("version", "1.1");
		v.addProperty("url", "/pages/download.html");
		// A version "1.1" record with a relative download path makes the service report an update.
		service.store().insert("appVersion", v);
		UtilManager.update = 0;
		HomeActivity home = start(HomeActivity.class);
		waitFor("the update prompt", new Callable<Boolean>() {
			public Boolean call() {
				return updatePrompt() != null;
			}
		});
		AlertDialog prompt = updatePrompt();
		assertEquals("有新版本可用，是否更新？", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent download = waitForStarted(home);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download opens in a viewer with the full URL, which ends in the stored path.
		assertTrue(download.getDataString().endsWith("/pages/download.html"));
	}

	@Test
	public void noUpdatePromptOnAClosedHome() {
		loginAs("1", "13800000001", true);
		JsonObject v = new JsonObject();
		v.addProperty("version", "1.1");
		v.addProperty("url", "/pages/download.html");
		service.store().insert("appVersion", v);
		UtilManager.update = 0;
		// The screen is created and finished at once, before the version answer can arrive.
		Robolectric.buildActivity(HomeActivity.class).create().get().finish(); // before the version check answers
		waitFor("the version check", new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowLog.getLogsForTag("GetAppUpdateInfo").isEmpty();
			}
		});
		// The late answer must not show a prompt on the finished screen.
		assertNull(updatePrompt());
	}

	/** The latest dialog shown, unless it is the loading one. */
	private static AlertDialog updatePrompt() {
		// ProgressDialog extends AlertDialog, so without this test the loading dialog would be
		// taken for the prompt.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		return shown instanceof ProgressDialog ? null : shown;
	}

	/** Taps the view and checks the screen it starts. */
	private static Intent assertStarts(Activity from, int viewId, Class<?> screen) {
		// The queue is read right after the tap with no wait, so the click itself must start the
		// screen; reading also takes the intent off the queue.
		from.findViewById(viewId).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	private static void assertMarked(Activity tabScreen, int tabTextId) {
		// Compares against the colour resource, so a tab counts as marked only if its text is
		// exactly R.color.blue.
		assertEquals(tabScreen.getResources().getColor(R.color.blue), ((TextView) tabScreen.findViewById(tabTextId)).getCurrentTextColor());
	}
}
