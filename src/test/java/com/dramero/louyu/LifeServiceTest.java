/*
 * Covers the life-service screens: the category page with its ad, service lists within a category,
 * a service's details, collecting, calling, navigation, the store page and the photo wall. Tests
 * log in as user 1, start a screen, wait for service data to reach the views, then act and check
 * either the next started intent or the store. details() and names() hold the shared waiting:
 * details waits for the payment label, and names waits for the adapter to reach its expected size.
 * A few tests change the store, a system property or a static field first.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.dramero.louyu.activity.AdvertisementDetailsActivity;
import com.dramero.louyu.activity.HomeActivity;
import com.dramero.louyu.activity.lifeservice.LifeServiceActivity;
import com.dramero.louyu.activity.lifeservice.LifeServiceDetailsActivity;
import com.dramero.louyu.activity.lifeservice.LifeServiceListActivity;
import com.dramero.louyu.activity.lifeservice.ServiceFoodPhotosActivity;
import com.dramero.louyu.activity.lifeservice.ServiceStoreDetailsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** Life services: categories, lists, details, collect, phone, navigation, store page, photo wall. */
public class LifeServiceTest extends AppTestBase {

	/**
	 * Unlike HomeTest's assertStarts this helper waits, so a screen started only after an answer
	 * arrives still passes.
	 */
	private static Intent started(Activity from, int viewId, Class<?> expected) {
		from.findViewById(viewId).performClick();
		Intent intent = waitForStarted(from);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The names of the list's rows, in order. */
	private static String names(final ListView list, final int rows) {
		waitFor(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is expected to hold two more entries than data rows, with data
				// starting at position 1: for 2 rows the count must be 4, and positions 1 and 2
				// are read.
				return list.getAdapter().getCount() == rows + 2;
			}
		});
		StringBuilder names = new StringBuilder();
		for (int i = 1; i <= rows; i++) {
			// Each row item is a map, and its "name" is what gets compared.
			names.append(((Map<?, ?>) list.getAdapter().getItem(i)).get("name")).append(' ');
		}
		// trim drops the trailing space, giving for example "阳光小厨 老街面馆".
		return names.toString().trim();
	}

	private static LifeServiceDetailsActivity details(String id) {
		// fromid "15" matches the category id that the nearby-food list passes along.
		Intent intent = new Intent(context(), LifeServiceDetailsActivity.class).putExtra("id", id).putExtra("fromid", "15");
		LifeServiceDetailsActivity details = start(LifeServiceDetailsActivity.class, intent);
		// "支付方式：" appears once the details have loaded, and callers rely on this wait.
		waitForText(details, "支付方式：");
		return details;
	}

	@Test
	public void lifeServiceShowsCategoriesAndAdsAndOpensACategory() {
		loginAs("1", "13800000001", true);
		LifeServiceActivity life = start(LifeServiceActivity.class);
		final ViewPager pager = (ViewPager) life.findViewById(R.id.id_viewpager_home);
		waitFor("the ads", new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.findViewById(R.id.id_image_viewpager_home) != null;
			}
		});
		// The life-service page has one ad, whereas home has two.
		assertEquals(1, pager.getAdapter().getCount());
		pager.findViewById(R.id.id_image_viewpager_home).performClick();
		Intent ad = waitForStarted(life);
		assertEquals(AdvertisementDetailsActivity.class.getName(), ad.getComponent().getClassName());
		assertTrue(ad.getStringExtra("url").endsWith("/pages/ad3.html"));
		// The categories appear in this order, one per line.
		assertTrue(visibleText(life.getWindow().getDecorView()).contains("废品回收\n洗车预约\n家政保姆\n生鲜水果"));

		Intent category = started(life, R.id.id_linear_life_service_sxsg, LifeServiceListActivity.class);
		// The fresh-fruit category is id 4, and its list is titled "生鲜水果".
		assertEquals("4", category.getStringExtra("id"));
		Activity list = open(category);
		assertEquals("生鲜水果", ((TextView) list.findViewById(R.id.top_title)).getText().toString());
		assertEquals("鲜果园", names((ListView) list.findViewById(R.id.id_xlistview_life_service_list), 1));
	}

	@Test
	public void nearbyFoodListsCategory15NearestFirstAndOpensDetails() {
		loginAs("1", "13800000001", true);
		HomeActivity home = start(HomeActivity.class);
		Intent food = started(home, R.id.id_txt_property_food, LifeServiceListActivity.class);
		Activity near = open(food);
		ListView rows = (ListView) near.findViewById(R.id.id_xlistview_life_service_list);
		// Category 15 has two services, with 阳光小厨 nearest to the default location.
		assertEquals("阳光小厨 老街面馆", names(rows, 2));
		// Distances are shown in metres, here 117m for the first row.
		waitForText(near, "117m\n");

		// A different location reverses the order, which shows the list is sorted by distance;
		// clearing the property in finally stops it from leaking into other tests.
		System.setProperty("louyu.location", "31.2336,121.4791");
		try {
			assertEquals("老街面馆 阳光小厨", names((ListView) open(food).findViewById(R.id.id_xlistview_life_service_list), 2));
		} finally {
			System.clearProperty("louyu.location");
		}

		// Back on the first list, position 2 is 老街面馆, which is service 2.
		rows.performItemClick(null, 2, 2);
		Intent details = waitForStarted(near);
		assertEquals(LifeServiceDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("2", details.getStringExtra("id"));
		// The list passes its own category id on as fromid.
		assertEquals("15", details.getStringExtra("fromid"));
	}

	@Test
	public void detailsShowPricesAndPhotosThatOpenThePhotoWall() {
		loginAs("1", "13800000001", true);
		LifeServiceDetailsActivity details = details("1");
		// Each dish shows its name, price and unit on separate lines.
		waitForText(details, "宫保鸡丁\n￥28\n份");
		String text = visibleText(details.getWindow().getDecorView());
		// "1/2" is the photo counter for the first of two photos.
		assertTrue(text, text.contains("阳光小厨") && text.contains("4.5分") && text.contains("起送价：20") && text.contains("1/2"));
		ViewPager photos = (ViewPager) details.findViewById(R.id.id_viewpager_home);
		assertEquals(2, photos.getAdapter().getCount());
		photos.findViewById(R.id.id_image_viewpager_home).performClick();
		Intent wall = waitForStarted(details);
		assertEquals(ServiceFoodPhotosActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals("1", wall.getStringExtra("id"));
	}

	@Test
	public void collectAndUncollectFollowTheService() {
		loginAs("1", "13800000001", true);
		LifeServiceDetailsActivity details = details("2");
		// The _n icon means the service is not collected.
		assertEquals(R.drawable.bg_navi_icon_service_shoucang_n, favoriteIcon(details));
		details.findViewById(R.id.id_txt_bar_details_favorite).performClick();
		waitForToast("收藏成功");
		assertEquals(R.drawable.bg_navi_icon_service_shoucang, favoriteIcon(details));
		JsonObject row = null;
		for (JsonObject r : service.store().findAll("collect", "type", "3")) {
			// Keeps the last collect row of type 3 that points at service 2.
			row = "2".equals(r.get("targetId").getAsString()) ? r : row;
		}
		assertNotNull(row);

		LifeServiceDetailsActivity again = details("2");
		// A fresh screen reads the collected state back from the service.
		assertEquals(R.drawable.bg_navi_icon_service_shoucang, favoriteIcon(again));
		again.findViewById(R.id.id_txt_bar_details_favorite).performClick();
		waitForToast("取消成功");
		assertEquals(R.drawable.bg_navi_icon_service_shoucang_n, favoriteIcon(again));
		// Uncollecting removes that same row, compared by value.
		assertFalse(service.store().table("collect").contains(row));
	}

	private static int favoriteIcon(Activity details) {
		// Reads which drawable resource the icon was created from.
		return shadowOf(((ImageView) details.findViewById(R.id.id_txt_bar_details_favorite)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void callOffersTheStorePhone() {
		loginAs("1", "13800000001", true);
		LifeServiceDetailsActivity details = details("1");
		details.findViewById(R.id.id_image_life_service_details_iphone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the store's phone number; confirming opens the dialler with it rather
		// than placing a call.
		assertEquals("021-50000101", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent dial = waitForStarted(details);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-50000101", dial.getDataString());
	}

	@Test
	public void navigationHandsBothPlacesToTheNavigator() {
		loginAs("1", "13800000001", true);
		// Cleared first so that the option read below can only come from this tap.
		BaiduMapNavigation.lastOption = null;
		LifeServiceDetailsActivity details = details("1");
		details.findViewById(R.id.id_txt_life_service_details_address).performClick();
		NaviParaOption route = BaiduMapNavigation.lastOption;
		// The start is the user's position and the end is the store's; the tiny tolerance allows
		// no rounding.
		assertEquals(31.2304, route.startPoint.latitude, 1e-9);
		assertEquals(121.4737, route.startPoint.longitude, 1e-9);
		assertEquals(31.2312, route.endPoint.latitude, 1e-9);
		assertEquals(121.4745, route.endPoint.longitude, 1e-9);
		// The start is named by the user's street and the end by the store.
		assertEquals("人民大道", route.startName);
		assertEquals("阳光小厨", route.endName);
	}

	@Test
	public void storePageOpensTheStoreDetails() {
		loginAs("1", "13800000001", true);
		LifeServiceDetailsActivity details = details("1");
		Intent store = started(details, R.id.id_txt_life_service_details_more, ServiceStoreDetailsActivity.class);
		String url = store.getStringExtra("url");
		// The store page URL ends in /pages/service1.html, and the web view loads it unchanged.
		assertTrue(url, url.endsWith("/pages/service1.html"));
		WebView page = (WebView) open(store).findViewById(R.id.id_webview_details);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void photoWallPagesThroughThePhotos() {
		loginAs("1", "13800000001", true);
		// Nine extra photos for service 1 are enough to need more than one page.
		for (int i = 1; i <= 9; i++) {
			JsonObject photo = new JsonObject();
			photo.addProperty("serviceId", 1);
			photo.addProperty("name", "菜" + i);
			photo.addProperty("image", "service/1/more" + i + ".jpg");
			service.store().insert("servicePhoto", photo);
		}
		Activity wall = start(ServiceFoodPhotosActivity.class, new Intent(context(), ServiceFoodPhotosActivity.class).putExtra("id", "1"));
		final GridView grid = (GridView) wall.findViewById(R.id.id_gridview_service_food_photos);
		waitFor("the first page", new Callable<Boolean>() {
			public Boolean call() {
				// The first page holds 10 photos; with the seeded ones there are 12 in all.
				return grid.getCount() == 10;
			}
		});
		// The list is newest first, so 菜9, the last one inserted, leads.
		assertEquals("菜9", ((Map<?, ?>) grid.getItemAtPosition(0)).get("name"));
		// Selecting the last loaded item triggers loading of the next page.
		grid.setSelection(9);
		waitFor("the second page", new Callable<Boolean>() {
			public Boolean call() {
				// The second page adds the remaining 2, ending with the seeded 宫保鸡丁.
				return grid.getCount() == 12;
			}
		});
		assertEquals("宫保鸡丁", ((Map<?, ?>) grid.getItemAtPosition(11)).get("name"));
	}

	@Test
	public void leavingBeforeTheFirstFixLoadsOnReturn() {
		loginAs("1", "13800000001", true);
		Intent intent = new Intent(context(), LifeServiceListActivity.class).putExtra("id", "15");
		// The screen is stopped and restarted before it ever resumed, and the list must still load
		// once it does resume.
		Activity list = Robolectric.buildActivity(LifeServiceListActivity.class, intent).create().start().stop().restart().start().resume().get();
		assertEquals("阳光小厨 老街面馆", names((ListView) list.findViewById(R.id.id_xlistview_life_service_list), 2));
		intent = new Intent(context(), LifeServiceDetailsActivity.class).putExtra("id", "1");
		// The details screen goes through the same lifecycle and must still load.
		Activity details = Robolectric.buildActivity(LifeServiceDetailsActivity.class, intent).create().start().stop().restart().start().resume().get();
		waitForText(details, "支付方式：");
	}

	@Test
	public void errorPagesShowTheServerError() throws Exception {
		loginAs("1", "13800000001", true);
		// Every answer becomes an HTML error page.
		answerAll("<html><body>502 Bad Gateway</body></html>");
		Class<?>[] screens = { LifeServiceActivity.class, LifeServiceListActivity.class, LifeServiceDetailsActivity.class,
				ServiceFoodPhotosActivity.class };
		for (Class<?> screen : screens) {
			// Reset so that the toast waited for belongs to this screen, not the previous one.
			ShadowToast.reset();
			// Each screen is given id "1", and each must turn the unparsable answer into the
			// server-error toast.
			open(new Intent(context(), screen).putExtra("id", "1"));
			waitForToast("服务器错误");
		}
	}

	@Test
	public void serverRefusalsAreShownAndLeaveTheState() {
		loginAs("1", "13800000001", true);
		start(LifeServiceDetailsActivity.class, new Intent(context(), LifeServiceDetailsActivity.class).putExtra("id", "99"));
		// The unknown id 99 is refused with the service's own message.
		waitForToast("该服务不存在");

		LifeServiceDetailsActivity details = details("2");
		JsonObject other = new JsonObject();
		other.addProperty("uid", 1);
		other.addProperty("type", "3");
		other.addProperty("targetId", 2);
		// The collect row is added behind the screen's back, so the screen still shows the service
		// as not collected.
		service.store().insert("collect", other);
		details.findViewById(R.id.id_txt_bar_details_favorite).performClick();
		// The service refuses the duplicate, and the screen leaves its icon in the uncollected
		// state.
		waitForToast("已收藏");
		assertEquals(R.drawable.bg_navi_icon_service_shoucang_n, favoriteIcon(details));
	}
}
