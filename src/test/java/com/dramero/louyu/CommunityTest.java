/*
 * Exercises the community tab and the neighbour screens against the test service. It covers the
 * tab's building data, its single ad and its neighbour list, paging and pull-to-refresh in the
 * all-neighbours list, and the tab's shortcuts. It also covers the refusals shown to an unbound
 * user or for an HTML error page. Seed rows are inserted into service.store() before loginAs and
 * start, so the screens read them in their first requests. Lists are read through their adapters,
 * with rows counting items without the XListView header and footer. Screens started by a tap are
 * checked by class name through assertStarts or waitForStarted.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dramero.louyu.activity.AdvertisementDetailsActivity;
import com.dramero.louyu.activity.community.AllNeighborsActivity;
import com.dramero.louyu.activity.community.CommunityActivity;
import com.dramero.louyu.activity.community.CommunityVIsitorsInActivity;
import com.dramero.louyu.activity.lifeservice.LifeServiceActivity;
import com.dramero.louyu.activity.me.PersonalInfomationActivity;
import com.dramero.louyu.activity.neighborhelp.NeighborHelpActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The community tab and the neighbours. */
public class CommunityTest extends AppTestBase {

	@Test
	public void communityTabShowsItsDataAdsAndNeighbours() {
		loginAs("1", "13800000001", true);
		CommunityActivity community = start(CommunityActivity.class);
		// User 1 is bound, so the tab loads. Both the neighbour name and the address are awaited
		// before the whole screen text is read once.
		waitForText(community, "王五");
		waitForText(community, "上海市浦东新区阳光路88号");
		String text = visibleText(community.getWindow().getDecorView());
		// Each expected fragment is passed as the assertion message, so a failure names the
		// missing one.
		for (String part : new String[] { "上海市浦东新区阳光路88号", "35.00", "5万", "阳光物业服务中心", "021-50000001",
				"阳光小学、阳光中学", "地铁2号线", "2号楼202室" }) {
			assertTrue(part, text.contains(part));
		}
		// Two users are counted, yet 张三, the logged-in user, is not shown among the neighbours;
		// with this few neighbours the more link stays GONE.
		assertEquals("2", text(community, R.id.id_txt_community_user_count));
		assertFalse(text.contains("张三"));
		assertEquals(View.GONE, community.findViewById(R.id.id_txt_neighbor_more).getVisibility());

		final ViewPager pager = (ViewPager) community.findViewById(R.id.id_viewpager_home);
		// The pager's adapter is set only after the ads reply, so the wait needs both the adapter
		// and a page image.
		waitFor("the ads", new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.findViewById(R.id.id_image_viewpager_home) != null;
			}
		});
		assertEquals(1, pager.getAdapter().getCount());
		pager.findViewById(R.id.id_image_viewpager_home).performClick();
		Intent ad = waitForStarted(community);
		assertEquals(AdvertisementDetailsActivity.class.getName(), ad.getComponent().getClassName());
		// Only the URL's ending is checked, which leaves the server address out of the assertion.
		assertTrue(ad.getStringExtra("url").endsWith("/pages/ad4.html"));

		((ListView) community.findViewById(R.id.id_listview_community)).performItemClick(null, 0, 0);
		// Neighbour row 0 is 王五, so the profile screen gets userId "3" and loads that name.
		Intent profile = waitForStarted(community);
		assertEquals(PersonalInfomationActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", profile.getStringExtra("userId"));
		waitForText(open(profile), "王五");
	}

	@Test
	public void allNeighboursArePagedAndOpenTheirProfiles() {
		// Twelve residents with roomId 2 join the seed data; 外人, with roomId 0, must not appear in
		// either list.
		for (int i = 0; i < 12; i++) {
			service.store().insert("user", resident("邻居" + i, 2));
		}
		service.store().insert("user", resident("外人", 0));
		loginAs("1", "13800000001", true);
		CommunityActivity community = start(CommunityActivity.class);
		waitForText(community, "邻居11");
		// The tab shows ten of the neighbours, and with this many the more link is visible.
		assertEquals(10, ((ListView) community.findViewById(R.id.id_listview_community)).getAdapter().getCount());
		community.findViewById(R.id.id_txt_neighbor_more).performClick();
		Intent all = waitForStarted(community);
		assertEquals(AllNeighborsActivity.class.getName(), all.getComponent().getClassName());

		Activity neighbours = open(all);
		final ListView list = (ListView) neighbours.findViewById(R.id.ll_main_listView);
		waitFor("the first page", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 10;
			}
		});
		// The adapter's last item is the XListView footer; its first child is the load-more
		// control.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.getChildAt(0).performClick();
		waitFor("the second page", new Callable<Boolean>() {
			public Boolean call() {
				// The second page brings the remaining three, 13 rows in all, and the load-more
				// control then hides.
				return rows(list) == 13;
			}
		});
		assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
		String names = "";
		for (int i = 1; i <= 13; i++) {
			names += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.id_txt_listitem_neighbor_name)).getText() + ",";
		}
		// Position 0 is the header, so names are read from 1 to 13; newest residents come first
		// and 王五 comes last.
		assertTrue(names, names.startsWith("邻居11,邻居10,") && names.endsWith("邻居0,王五,"));

		// Position 13 is 王五, whose profile opens with userId "3".
		list.performItemClick(null, 13, 0);
		Intent profile = waitForStarted(neighbours);
		assertEquals(PersonalInfomationActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", profile.getStringExtra("userId"));

		list.setSelection(0);
		// A down, a 400-pixel drag and an up at the top of the list trigger pull-to-refresh. It
		// reloads only the first ten rows and shows load-more again.
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, touch[0], 10, touch[1], 0));
		}
		waitFor("the refreshed first page", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 10;
			}
		});
		assertEquals(View.VISIBLE, footer.getChildAt(0).getVisibility());
		// The top-left button finishes the screen.
		neighbours.findViewById(R.id.top_left_btn).performClick();
		assertTrue(neighbours.isFinishing());
	}

	@Test
	public void entriesOpenTheirScreensOrSayNotYet() {
		loginAs("1", "13800000001", true);
		CommunityActivity community = start(CommunityActivity.class);
		// The help and visitor screens must also load a known entry, while life service is only
		// checked to start.
		waitForText(open(assertStarts(community, R.id.id_txt_community_help, NeighborHelpActivity.class)), "顺带两人");
		waitForText(open(assertStarts(community, R.id.id_txt_community_guest_in, CommunityVIsitorsInActivity.class)), "赵六");
		assertStarts(community, R.id.id_txt_community_life_service, LifeServiceActivity.class);
		// Car location is not open for this community, so it toasts and starts nothing.
		community.findViewById(R.id.id_txt_community_car_location).performClick();
		assertEquals("您的小区未开放此功能,敬请期待...", latestToast());
		assertNull(shadowOf(community).getNextStartedActivity());
	}

	@Test
	public void anUnboundUserIsToldToBind() {
		loginAs("2", "13800000002", false);
		CommunityActivity community = start(CommunityActivity.class);
		// For the unbound user the tab toasts and leaves the neighbour list empty.
		waitForToast("您未绑定小区，请先至“我的”里面绑定小区");
		assertEquals(0, ((ListView) community.findViewById(R.id.id_listview_community)).getAdapter().getCount());
	}

	@Test
	public void errorPagesShowTheServerError() throws Exception {
		loginAs("1", "13800000001", true);
		// answerAll makes every request get an HTML error page, which the app reports with a
		// server-error toast.
		answerAll("<html><body>502 Bad Gateway</body></html>");
		start(CommunityActivity.class);
		waitForToast("服务器错误");
		// The tab's requests are allowed to finish and the toasts are reset before the second
		// screen, so the last toast can only come from the all-neighbours screen.
		waitFor("the tab's requests answered", new Callable<Boolean>() {
			public Boolean call() {
				return appThreadsDone();
			}
		});
		idle();
		ShadowToast.reset();
		start(AllNeighborsActivity.class);
		waitForToast("服务器错误");
	}

	private static JsonObject resident(String name, int roomId) {
		// Builds a store user row with a fixed phone and an empty headImage; only the name and
		// roomId differ between calls.
		JsonObject u = new JsonObject();
		u.addProperty("phone", "13911111111");
		u.addProperty("nickName", name);
		u.addProperty("headImage", "");
		u.addProperty("roomId", roomId);
		return u;
	}

	/** The list's rows, without the XListView's header and footer. */
	private static int rows(ListView list) {
		// For example, 12 adapter items with one header and one footer give 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view and checks the screen it starts. */
	private static Intent assertStarts(Activity from, int viewId, Class<?> screen) {
		// The next started intent is read from the shadow without being run, so the caller decides
		// whether to open it.
		from.findViewById(viewId).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}
}
