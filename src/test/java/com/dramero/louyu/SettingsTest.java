/*
 * Covers the screens under the user's own menu: favourites, points, ranks, settings, feedback,
 * manager application, about us and the guide. Each test logs in, starts a screen, acts on its
 * views and waits on visible text, toasts, dialogs or the service's store, since replies arrive
 * asynchronously. Some tests first change the store through service.store() so the screen shows a
 * chosen state. The private helpers at the end seed favourites, submit an application, and wait
 * for the push flag, the loading dialog or a loaded page.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dramero.louyu.activity.GuideActivity;
import com.dramero.louyu.activity.me.AboutUsActivity;
import com.dramero.louyu.activity.me.ChangePassActivity;
import com.dramero.louyu.activity.me.CommunityRanksActivity;
import com.dramero.louyu.activity.me.FeedbackAdviceActivity;
import com.dramero.louyu.activity.me.ManagerApplyActivity;
import com.dramero.louyu.activity.me.MyFavoriteActivity;
import com.dramero.louyu.activity.me.MyFavoritesListActivity;
import com.dramero.louyu.activity.me.MyScolesActivity;
import com.dramero.louyu.activity.me.PrivacyActivity;
import com.dramero.louyu.activity.me.ScolesWayActivity;
import com.dramero.louyu.activity.me.SettingActivity;
import com.dramero.louyu.activity.user.LoginActivity;
import com.dramero.louyu.common.SPUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

/** Favourites, points, ranks, settings, feedback, manager application, about us and the guide. */
public class SettingsTest extends AppTestBase {

	@Test
	public void favouritesListPostsNeighboursAndServices() {
		loginAs("1", "13800000001", true);
		Activity menu = start(MyFavoriteActivity.class);
		// Each menu row opens the favourites list for one kind, and each list must show one known
		// seeded favourite.
		int[] rows = { R.id.id_linear_favorite_topics, R.id.id_linear_favorite_neighbor, R.id.id_linear_favorite_life_service };
		String[] shown = { "周末有人一起去阳光公园跑步吗？", "王五", "阳光小厨" };
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			Activity list = open(waitForStarted(menu));
			assertEquals(MyFavoritesListActivity.class, list.getClass());
			waitForText(list, shown[i]);
		}
	}

	@Test
	public void favouritesDeleteSeveralAtOnce() {
		loginAs("1", "13800000001", true);
		// Two more service favourites of type 3 are added for user 1 before the list is opened.
		collect("3", 2);
		collect("3", 3);
		final Activity list = start(MyFavoritesListActivity.class, new Intent(context(), MyFavoritesListActivity.class).putExtra("key", "service"));
		waitForText(list, "鲜果园");
		ListView rows = (ListView) list.findViewById(R.id.id_xlistview_myfavorites_list);
		// The first top right click switches the list into selection; positions 1 and 2 are then
		// picked, and a second click deletes them.
		list.findViewById(R.id.top_right_btn).performClick();
		rows.performItemClick(null, 1, 1);
		rows.performItemClick(null, 2, 2);
		list.findViewById(R.id.top_right_btn).performClick();
		waitFor("the deleted services gone", new Callable<Boolean>() {
			public Boolean call() {
				String text = visibleText(list.getWindow().getDecorView());
				return text.contains("阳光小厨") && !text.contains("鲜果园") && !text.contains("老街面馆");
			}
		});
		// User 1 keeps three favourites, and only one type 3 row is left, so both deleted rows
		// were services.
		List<JsonObject> left = service.store().findAll("collect", "uid", "1");
		assertEquals(3, left.size());
		assertEquals(1, service.store().findAll("collect", "type", "3").size());
	}

	@Test
	public void favouritesStayAfterComingBack() {
		loginAs("1", "13800000001", true);
		ActivityController<MyFavoritesListActivity> c = Robolectric.buildActivity(MyFavoritesListActivity.class,
				new Intent(context(), MyFavoritesListActivity.class).putExtra("key", "service")).setup();
		waitForText(c.get(), "阳光小厨");
		c.pause().stop().restart().start().resume(); // back from a favourite's details: the list loads again
		waitForText(c.get(), "阳光小厨");
		// The edit button stays visible after the list is reloaded.
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.top_right_btn).getVisibility());
	}

	@Test
	public void pointsShowTotalHistoryRulesAndRanks() {
		loginAs("1", "13800000001", true);
		Activity points = start(MyScolesActivity.class);
		// User 1 has 28 points, and the screen shows 2 more needed for the next level.
		waitForText(points, "我的积分:28分");
		waitForText(points, "+1个成长值");
		assertTrue(visibleText(points.getWindow().getDecorView()).contains("距离下一等级还差2分"));
		assertEquals(12, ((ProgressBar) points.findViewById(R.id.id_my_scoles_progress)).getSecondaryProgress());

		// The rules page is matched by the URL waitForPage builds from the endpoint.
		final WebView web = (WebView) start(ScolesWayActivity.class).findViewById(R.id.id_webview_property_institution);
		waitForPage(web, "vantagesRule");

		final Activity ranks = start(CommunityRanksActivity.class);
		waitFor("the ranks", new Callable<Boolean>() {
			public Boolean call() {
				String text = visibleText(ranks.getWindow().getDecorView());
				// 张三 must be listed before 王五; 李四 must not appear at all.
				return text.contains("28分") && text.contains("16分") && text.indexOf("张三") >= 0 && text.indexOf("张三") < text.indexOf("王五");
			}
		});
		assertFalse(visibleText(ranks.getWindow().getDecorView()).contains("李四"));
	}

	@Test
	public void rankNeedsABoundRoom() {
		// Passing false as the third argument leaves user 2 without a bound room, so the ranks
		// screen refuses with a toast.
		loginAs("2", "13800000002", false);
		start(CommunityRanksActivity.class);
		waitForToast("请先绑定小区");
	}

	@Test
	public void pushSwitchShowsAndSavesTheSetting() {
		loginAs("1", "13800000001", true);
		// Setting isPush to 0 makes the switch start unchecked.
		service.store().user("1").addProperty("isPush", "0");
		SettingActivity settings = start(SettingActivity.class);
		final CheckBox push = (CheckBox) settings.findViewById(R.id.id_cb_setting_push);
		// The switch is read only after the loading dialog closes, since its state comes from the
		// service reply.
		waitForLoaded();
		assertFalse(push.isChecked());
		push.performClick();
		// Clicking stores isPush 1 on the service, and the box ends checked.
		waitForPush("1");
		assertTrue(push.isChecked());
	}

	@Test
	public void settingsOpenChangePasswordAndCheckForUpdates() {
		loginAs("1", "13800000001", true);
		SettingActivity settings = start(SettingActivity.class);
		settings.findViewById(R.id.id_linear_setting_change_pass).performClick();
		assertEquals(ChangePassActivity.class.getName(), waitForStarted(settings).getComponent().getClassName());

		settings.findViewById(R.id.id_linear_setting_set_wlan).performClick();
		waitForToast("已是最新版本");
		// The first check finds no newer version; inserting a 1.1 version row makes the second
		// check show the update prompt.
		JsonObject newer = new JsonObject();
		newer.addProperty("version", "1.1");
		newer.addProperty("url", "/pages/download.html");
		service.store().insert("appVersion", newer);
		settings.findViewById(R.id.id_linear_setting_set_wlan).performClick();
		waitFor("the update prompt", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && "有新版本可用，是否更新？".equals(shadowOf(d).getMessage().toString());
			}
		});
	}

	@Test
	public void logoutClearsTheDeviceAndReturnsToLogin() {
		loginAs("1", "13800000001", true);
		// A client id is stored on the user so the test can check that logout removes it.
		service.store().user("1").addProperty("clientId", "device1");
		SettingActivity settings = start(SettingActivity.class);
		waitForLoaded();
		assertTrue(((CheckBox) settings.findViewById(R.id.id_cb_setting_push)).isChecked());
		settings.findViewById(R.id.id_txt_setting_logout).performClick();
		// Logout asks for confirmation; the positive button goes ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent login = waitForStarted(settings);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertFalse(service.store().user("1").has("clientId"));
		// Locally, the uid is emptied and firstin is set to true.
		assertEquals("", SPUtil.getDataFromLoacl(context(), "uid"));
		assertEquals("true", SPUtil.getDataFromLoacl(context(), "firstin"));
	}

	@Test
	public void feedbackSentAndEmptyRefused() {
		loginAs("1", "13800000001", true);
		Activity feedback = start(FeedbackAdviceActivity.class);
		feedback.findViewById(R.id.top_right_btn).performClick();
		waitForToast("未输入任何内容");
		((EditText) feedback.findViewById(R.id.id_property_service_advice_content)).setText("电梯经常停");
		feedback.findViewById(R.id.top_right_btn).performClick();
		waitForToast("谢谢你的反馈");
		assertTrue(feedback.isFinishing());
		assertEquals(1, service.store().table("feedback").size());
		assertEquals("电梯经常停", service.store().table("feedback").get(0).get("content").getAsString());
	}

	@Test
	public void managerApplicationSentOnceAndEmptyClosesUnsent() {
		loginAs("1", "13800000001", true);
		Activity empty = start(ManagerApplyActivity.class);
		// An empty application closes the screen without sending anything.
		empty.findViewById(R.id.top_right_btn).performClick();
		assertTrue(empty.isFinishing());
		Activity apply = apply("我愿意为邻居服务");
		waitForToast("感谢申请");
		assertTrue(apply.isFinishing());
		assertEquals("我愿意为邻居服务", service.store().table("masterApply").get(0).get("content").getAsString());
		// A second application is refused while the first is under review, so the screen stays
		// open and no second row is written.
		apply = apply("再申请一次");
		waitForToast("您的申请正在审核中");
		assertFalse(apply.isFinishing());
		assertEquals(1, service.store().table("masterApply").size());
	}

	@Test
	public void aboutUsShowsTheServiceDataAndOpensTheTerms() {
		loginAs("1", "13800000001", true);
		AboutUsActivity about = start(AboutUsActivity.class);
		waitForText(about, "@阳光花园社区");
		assertTrue(visibleText(about.getWindow().getDecorView()).contains("懂技术的物业小助手"));
		// The terms row opens the privacy screen, which loads the privacy page.
		about.findViewById(R.id.id_linear_about_privacy).performClick();
		Activity terms = open(waitForStarted(about));
		assertEquals(PrivacyActivity.class, terms.getClass());
		waitForPage((WebView) terms.findViewById(R.id.id_webview_property_institution), "privacy");
	}

	@Test
	public void settingsReopenTheGuideToClose() {
		loginAs("1", "13800000001", true);
		SettingActivity settings = start(SettingActivity.class);
		settings.findViewById(R.id.id_linear_setting_function_page).performClick();
		Activity guide = open(waitForStarted(settings));
		assertEquals(GuideActivity.class, guide.getClass());
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.id_more_usinghelp_viewpager)).setCurrentItem(3);
		// idle() lets the pager's page change reach the screen before the buttons are checked.
		idle();
		// On page 3 the left button is hidden and the close button is shown.
		assertEquals(View.GONE, guide.findViewById(R.id.id_more_usinghelp_btn_l).getVisibility());
		View close = guide.findViewById(R.id.id_more_usinghelp_btn_close);
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertTrue(guide.isFinishing());
		// Closing the guide opened from settings finishes it without starting another screen.
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	/**
	 * Inserts a favourite of the given type for user 1 straight into the service's collect table.
	 */
	private static void collect(String type, int targetId) {
		JsonObject row = new JsonObject();
		row.addProperty("uid", 1);
		row.addProperty("type", type);
		row.addProperty("targetId", targetId);
		service.store().insert("collect", row);
	}

	/**
	 * Starts a fresh application screen each time, fills the text and submits it.
	 */
	private static Activity apply(String text) {
		Activity apply = start(ManagerApplyActivity.class);
		((EditText) apply.findViewById(R.id.id_edit_me_manager_apply_content)).setText(text);
		apply.findViewById(R.id.top_right_btn).performClick();
		return apply;
	}

	private static void waitForPush(final String isPush) {
		waitFor("isPush " + isPush, new Callable<Boolean>() {
			public Boolean call() {
				JsonObject u = service.store().user("1");
				// A user without an isPush field counts as 1.
				return (u.has("isPush") ? u.get("isPush").getAsString() : "1").equals(isPush);
			}
		});
	}

	/** Waits until the screen's loading dialog has closed. */
	private static void waitForLoaded() {
		// Passes when no dialog has been shown yet or the latest one has closed.
		waitFor("the loading dialog closed", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d == null || !d.isShowing();
			}
		});
	}

	private static void waitForPage(final WebView web, final String page) {
		waitFor("page " + page, new Callable<Boolean>() {
			public Boolean call() {
				// The expected URL swaps the literal /service.asmx?wsdl suffix of the endpoint for
				// /pages/<page>.html.
				return service.endPoint().replace("/service.asmx?wsdl", "/pages/" + page + ".html").equals(shadowOf(web).getLastLoadedUrl());
			}
		});
	}
}
