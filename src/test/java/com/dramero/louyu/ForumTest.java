/*
 * Drives the forum screens against the test service as several users. The cases are the paged post
 * list with its pinned post and new posts, and post details with comments, replies, likes,
 * collects, reports and sharing. They also cover the user's own posts with delete, the about-me
 * list, a failed photo upload, and both list adapters when a row changes kind. Screens are built
 * through ActivityController so that pause and resume can trigger reloads, popups are read from
 * the latest popup window, and rows are rendered straight from adapters. details waits for the
 * page URL, reports full progress to the WebChromeClient and waits for the comments, so each
 * details test starts from a loaded post.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.dramero.louyu.activity.addpic.AddTopicsAndPrepairActivity;
import com.dramero.louyu.activity.louyubar.BarDetailsActivity;
import com.dramero.louyu.activity.louyubar.LouyuBarActivity;
import com.dramero.louyu.adapter.LouyuBarListViewAdapter;
import com.dramero.louyu.adapter.MyLouyuBarListViewAdapter;
import com.dramero.louyu.photoutil.Bimp;
import com.dramero.louyu.photoutil.ImageItem;
import com.dramero.louyu.shareutil.AccessTokenKeeper;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The forum: list, details, comments, likes, collects, report, share, my posts, about me. */
public class ForumTest extends AppTestBase {
	/**
	 * Seed text of post 1, by 张三 (user 1).
	 */
	private static final String POST1 = "小区东门的快递柜今天开始可以用了，大家取件方便多了。";
	/**
	 * Seed text of post 2, by 李四 (user 2).
	 */
	private static final String POST2 = "周末有人一起去阳光公园跑步吗？";

	@Test
	public void listPagesNewPostAndDetails() throws Exception {
		loginAs("1", "13800000001", true);
		// Giving post 1 an image lets the details page be checked for the served image path.
		service.store().byId("bar", "1").addProperty("images", "lyapp/bar/a.jpg");
		// With the three seed posts there are twelve. The first page holds the pinned post and the
		// ten newest, which leaves post 1 for the second page.
		for (int i = 0; i < 9; i++) {
			JsonObject b = new JsonObject();
			b.addProperty("uid", 2);
			b.addProperty("content", "闲置自行车出售" + i);
			b.addProperty("images", "");
			b.addProperty("createTime", "2016-03-07 10:00");
			b.addProperty("likeCount", 0);
			b.addProperty("commentCount", 0);
			b.addProperty("isUp", 0);
			b.addProperty("isDelete", 0);
			service.store().insert("bar", b);
		}
		ActivityController<LouyuBarActivity> c = controller(new Intent(context(), LouyuBarActivity.class));
		ListView list = (ListView) c.get().findViewById(R.id.ll_main_listView);
		waitForRows(list, 11); // the pinned post and the ten newest
		// menu taps the top-right button and then the given popup item, here the one that opens
		// the new-post screen.
		menu(c.get(), R.id.id_txt_pop_item_single_add);
		Activity add = open(waitForStarted(c.get()));
		assertEquals(AddTopicsAndPrepairActivity.class, add.getClass());
		((EditText) add.findViewById(R.id.id_edit_community_topics_content)).setText("谁家的猫走丢了？");
		add.findViewById(R.id.top_right_btn).performClick();
		waitForToast("发布成功,下拉刷新可查看");
		// Pausing and resuming reloads the list, which now includes the new post while post 1
		// stays beyond the first page.
		c.pause().resume();
		waitForText(list, "谁家的猫走丢了？");
		assertFalse(rows(list).contains(POST1));
		((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0).performClick(); // 查看更多
		// Position 0 is the header, so post 1, the oldest of thirteen, sits at position 13 after
		// load more.
		waitForRows(list, 13);
		assertTrue(visibleText(row(list, 13)).contains(POST1));
		list.performItemClick(null, 13, 13);
		BarDetailsActivity d = details(waitForStarted(c.get())).get();
		// The URL loaded in the WebView is fetched directly to check the served post text and
		// image path.
		String page = new Scanner(new URL(pageUrl(d)).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page, page.contains(POST1) && page.contains("/files/lyapp/bar/a.jpg"));
		// The details list shows the seed comment by 李四.
		String comments = rows((ListView) d.findViewById(R.id.id_listview_bar_details));
		assertTrue(comments, comments.contains("李四") && comments.contains("是啊，方便多了！"));
	}

	@Test
	public void commentAndReplyShowInDetailsAndAllComments() {
		loginAs("3", "13800000004", true);
		// User 3 (王五) comments on post 1 here.
		BarDetailsActivity d = details(post("1")).get();
		ListView comments = (ListView) d.findViewById(R.id.id_listview_bar_details);
		TextView input = (TextView) d.findViewById(R.id.id_edit_bar_details);
		input.performClick();
		// Confirming an empty popup sends nothing, so the store still holds only the seed comment.
		pop().findViewById(R.id.id_txt_pop_item_personal_confirm).performClick();
		assertEquals(1, service.store().table("barComment").size()); // an empty comment is not sent
		input.performClick();
		((EditText) pop().findViewById(R.id.id_edit_pop_personal_info_content)).setText("确实方便");
		pop().findViewById(R.id.id_txt_pop_item_personal_confirm).performClick();
		waitForText(comments, "确实方便");
		// Tapping a comment makes the next comment a reply to its author, prefixed in the input.
		comments.performItemClick(null, 1, 1); // 李四's comment, below the new one
		assertEquals("回复李四: ", input.getText().toString());
		input.performClick();
		((EditText) pop().findViewById(R.id.id_edit_pop_personal_info_content)).append("我也觉得");
		pop().findViewById(R.id.id_txt_pop_item_personal_confirm).performClick();
		// A reply is shown as the commenter's name, 回复 and the addressee's name.
		waitForText(comments, "王五 回复 李四");
		// The more link opens the screen with all comments.
		d.findViewById(R.id.id_txt_bar_details_more).performClick();
		Activity all = open(waitForStarted(d));
		ListView list = (ListView) all.findViewById(R.id.id_listview_bar_details);
		waitForRows(list, 3);
		assertTrue(rows(list).contains("确实方便") && rows(list).contains("王五 回复 李四"));
		EditText box = (EditText) all.findViewById(R.id.id_edit_help_details_comments);
		all.findViewById(R.id.id_txt_help_details_comments).performClick();
		assertEquals(3, service.store().table("barComment").size()); // nor here
		// Tapping sets the reply target, so the appended text becomes a reply to 李四.
		list.performItemClick(null, 3, 3); // 李四's comment
		box.append("周末见");
		all.findViewById(R.id.id_txt_help_details_comments).performClick();
		waitForRows(list, 4);
		// Newest comes first, so the second reply sits at position 1, right after the header.
		assertTrue(visibleText(row(list, 1)), visibleText(row(list, 1)).contains("王五 回复 李四"));
		// All three new comments, replies included, raise a post notice, and the two replies each
		// also raise a reply notice.
		assertEquals(3, service.store().findAll("notice", "title", "王五评论了您的帖子").size());
		assertEquals(2, service.store().findAll("notice", "title", "王五回复了您的评论").size());
	}

	@Test
	public void likeAndCollectFollowTheService() {
		loginAs("1", "13800000001", true);
		BarDetailsActivity d = details(post("2")).get();
		ImageView star = (ImageView) d.findViewById(R.id.id_txt_bar_details_favorite);
		assertIcon(R.drawable.btn_navi_icon_shoucang_f, star); // collected in the seed
		// Each star tap is answered by the service, and the icon and the store's collect row
		// follow each answer.
		star.performClick();
		waitForToast("取消成功");
		assertIcon(R.drawable.btn_navi_icon_shoucang, star);
		assertEquals(0, collects());
		star.performClick();
		waitForToast("收藏成功");
		assertIcon(R.drawable.btn_navi_icon_shoucang_f, star);
		assertEquals(1, collects());
		View up = d.findViewById(R.id.id_linear_bar_details_up);
		// A like tap raises the stored likeCount from 0 to 1.
		up.performClick();
		waitForToast("操作成功");
		assertEquals(1, service.store().byId("bar", "2").get("likeCount").getAsInt());
		// A fresh details screen for the same post shows the count, makes like unclickable for a
		// user who has liked, and keeps the collect icon.
		BarDetailsActivity again = details(post("2")).get();
		assertEquals("1", ((TextView) again.findViewById(R.id.id_txt_bar_details_up)).getText().toString());
		assertFalse(again.findViewById(R.id.id_linear_bar_details_up).isClickable());
		assertIcon(R.drawable.btn_navi_icon_shoucang_f, (ImageView) again.findViewById(R.id.id_txt_bar_details_favorite));
	}

	@Test
	public void reportAndShare() {
		loginAs("1", "13800000001", true);
		ActivityController<BarDetailsActivity> c = details(post("2"));
		BarDetailsActivity d = c.get();
		// The first report is accepted and the second is refused, so only one report row, a
		// barLike of type 2, is stored.
		for (String answer : new String[] {"操作成功", "您已经举报过了"}) {
			d.findViewById(R.id.top_right_btn).performClick();
			pop().findViewById(R.id.id_txt_bar_details_jubao).performClick();
			waitForToast(answer);
		}
		List<JsonObject> reports = service.store().findAll("barLike", "type", "2");
		assertEquals(1, reports.size());
		assertEquals("2", reports.get(0).get("barId").getAsString());
		// Timeline sharing sends a WeChat request whose page URL and title are the post's page and
		// text; lastReq holds that request.
		share(d, R.id.id_txt_me_share_circle);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(pageUrl(d), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(POST2, req.message.title);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// QQ sharing reports success with a toast.
		share(d, R.id.id_txt_me_share_qq);
		assertEquals("分享成功", latestToast());
		share(d, R.id.id_txt_me_share_sina); // signs in first
		assertTrue(AccessTokenKeeper.readAccessToken(d).isSessionValid());
		// The second Weibo share sends the post text followed by its page URL.
		share(d, R.id.id_txt_me_share_sina);
		assertEquals(POST2 + pageUrl(d), WeiboShareSDK.lastRequest.multiMessage.textObject.text);
		// Delivering the started intent back through newIntent makes the screen report the share
		// result.
		c.newIntent(shadowOf(d).getNextStartedActivity());
		assertEquals("分享成功", latestToast());
	}

	@Test
	public void myPostsDeleteRemovesFromBothLists() {
		loginAs("1", "13800000001", true);
		ActivityController<LouyuBarActivity> c = controller(new Intent(context(), LouyuBarActivity.class));
		final ListView forum = (ListView) c.get().findViewById(R.id.ll_main_listView);
		waitForRows(forum, 3); // pinned 3, then 2 and 1
		// Only the user's own post shows the delete icon: row 2 is 李四's post 2 and row 3 is post
		// 1.
		assertEquals(View.GONE, row(forum, 2).findViewById(R.id.id_image_listitem_single_comm_delete).getVisibility());
		assertEquals(View.VISIBLE, row(forum, 3).findViewById(R.id.id_image_listitem_single_comm_delete).getVisibility());
		menu(c.get(), R.id.id_txt_pop_item_single_my);
		Activity my = open(waitForStarted(c.get()));
		ListView mine = (ListView) my.findViewById(R.id.ll_main_listView);
		// The user's own list holds two posts, and post 2 is not among them.
		waitForRows(mine, 2);
		assertTrue(rows(mine).contains(POST1) && !rows(mine).contains(POST2));
		// Row 2 is post 1. Its delete icon opens a confirm popup, and idle lets that popup show
		// before it is read.
		row(mine, 2).findViewById(R.id.id_image_listitem_single_comm_delete).performClick();
		idle();
		pop().findViewById(R.id.id_txt_pop_item_personal_confirm).performClick();
		waitForToast("删除成功");
		// The count minus the header and footer leaves one post.
		assertEquals(1, mine.getAdapter().getCount() - 2);
		assertFalse(rows(mine).contains(POST1));
		// Deletion only marks isDelete, so the stored row stays and can still be read by id.
		assertEquals(1, service.store().byId("bar", "1").get("isDelete").getAsInt());
		c.pause().resume();
		// After a reload the forum holds four items: header, footer and the two remaining posts.
		waitFor("the forum without the post", new Callable<Boolean>() {
			public Boolean call() {
				return forum.getAdapter().getCount() == 4 && !rows(forum).contains(POST1);
			}
		});
		// Opening the deleted post's details answers with the not-found toast.
		start(BarDetailsActivity.class, post("1"));
		waitForToast("帖子不存在或已删除");
	}

	@Test
	public void aboutMeListsCommentsAndRepliesAndRepliesFromThere() {
		loginAs("1", "13800000001", true);
		comment(1, 1, "谢谢大家", 0, 0); // 2: 张三 on his own post
		comment(3, 1, "不客气", 1, 2); // 3: 王五 replies to it
		comment(3, 2, "算我一个", 0, 0); // on 李四's post: not about 张三
		ActivityController<LouyuBarActivity> c = controller(new Intent(context(), LouyuBarActivity.class));
		// This popup item opens the about-me screen.
		menu(c.get(), R.id.id_txt_pop_item_single_message);
		Activity about = open(waitForStarted(c.get()));
		ListView list = (ListView) about.findViewById(R.id.ll_main_listView);
		// There are two entries: 王五's reply, shown with the thread above it, and 李四's comment on
		// post 1; 张三's own comment gets no separate entry.
		waitForRows(list, 2);
		String reply = visibleText(row(list, 1));
		assertTrue(reply, reply.contains("王五:不客气") && reply.contains("张三:谢谢大家") && reply.contains("张三:" + POST1));
		assertTrue(visibleText(row(list, 2)).contains("李四:是啊，方便多了！"));
		// Replying from about-me targets the comment of that entry.
		row(list, 2).findViewById(R.id.id_txt_listitem_about_me_reply).performClick();
		((EditText) pop().findViewById(R.id.id_edit_pop_personal_info_content)).setText("不用谢");
		pop().findViewById(R.id.id_txt_pop_item_personal_confirm).performClick();
		waitForToast("回复成功");
		List<JsonObject> all = service.store().table("barComment");
		JsonObject r = all.get(all.size() - 1);
		assertEquals("不用谢", r.get("content").getAsString());
		// The reply is stored on post 1 from user 1 to user 2, about comment 1, the seed comment
		// by 李四.
		assertEquals("1 1 2 1", r.get("barId") + " " + r.get("uid") + " " + r.get("toUid") + " " + r.get("commentId"));
	}

	@Test
	public void postWithPhotosShowsAFailedUploadAndSendsNothing() throws Exception {
		loginAs("1", "13800000001", true);
		// Two photos are queued in the static Bimp selection, which the add screen reads.
		Bimp.tempSelectBitmap.add(photo(jpeg(new File(context().getCacheDir(), "cat.jpg"))));
		Bimp.tempSelectBitmap.add(photo(jpeg(new File(context().getCacheDir(), "cat2.jpg"))));
		Activity add = start(AddTopicsAndPrepairActivity.class,
				new Intent(context(), AddTopicsAndPrepairActivity.class).putExtra("fromkey", "bar"));
		((EditText) add.findViewById(R.id.id_edit_community_topics_content)).setText("谁家的猫走丢了？");
		File full = new File(context().getCacheDir(), "oss-full");
		full.createNewFile(); // a file where the store's folder should be: the uploads fail
		// The property points the file store at that file for the first send only, and finally
		// clears it so the retry uploads normally.
		System.setProperty("louyu.oss.dir", full.getPath());
		try {
			add.findViewById(R.id.top_right_btn).performClick();
			waitForToast("图片上传失败");
		} finally {
			System.clearProperty("louyu.oss.dir");
		}
		// After the failure the progress dialog is closed and no post is stored, so three remain.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, service.store().table("bar").size());
		add.findViewById(R.id.top_right_btn).performClick();
		waitForToast("发布成功,下拉刷新可查看");
		// The retry stores post 4, whose images field holds two comma-separated paths, each a file
		// under the store folder.
		String[] images = service.store().byId("bar", "4").get("images").getAsString().split(",");
		assertEquals(2, images.length);
		assertTrue(new File(OSSFile.storeDir(), images[0]).isFile() && new File(OSSFile.storeDir(), images[1]).isFile());
	}

	@Test
	public void listsRebuildARowWhoseKindChangedWithTheList() {
		// Row maps are built as the adapters read them. mine copies pinned and turns it into an
		// ordinary post of the user's own.
		Map<String, Object> pinned = new HashMap<String, Object>();
		pinned.put("isUp", 1);
		pinned.put("isLastUP", 1);
		pinned.put("title", POST1);
		Map<String, Object> mine = new HashMap<String, Object>(pinned);
		mine.put("isUp", 0);
		mine.put("imageNum", 0);
		mine.put("isMine", 1);
		mine.put("comments", 0);
		mine.put("name", "张三");
		mine.put("time", "03-05");
		ListView parent = new ListView(context());
		BaseAdapter[] adapters = {new LouyuBarListViewAdapter(context()), new MyLouyuBarListViewAdapter(context())};
		// Each adapter gets the same sequence: a row is built for a pinned post, then the list is
		// replaced and the row is built again, and it must show the delete icon and the name.
		for (BaseAdapter a : adapters) {
			setList(a, pinned); // a pinned post first, then after a refresh one of the user's own
			a.getView(0, null, parent);
			setList(a, mine);
			View row = a.getView(0, null, parent);
			assertEquals(View.VISIBLE, row.findViewById(R.id.id_image_listitem_single_comm_delete).getVisibility());
			assertTrue(visibleText(row).contains("张三"));
		}
	}

	private static void setList(BaseAdapter a, Map<String, Object> row) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(Arrays.asList(row));
		// setList is declared separately on each adapter class, so the cast follows the runtime
		// type.
		if (a instanceof LouyuBarListViewAdapter) {
			((LouyuBarListViewAdapter) a).setList(list);
		} else {
			((MyLouyuBarListViewAdapter) a).setList(list);
		}
		a.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> controller(Intent intent) {
		try {
			// setup creates, starts and resumes the activity named by the intent; idle then lets
			// posted work run before the test reads it.
			ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
			idle();
			return c;
		} catch (ClassNotFoundException e) {
			// A class that cannot be found fails the test as an assertion error.
			throw new AssertionError(e);
		}
	}

	private static ImageItem photo(File file) {
		ImageItem photo = new ImageItem();
		photo.setImagePath(file.getPath());
		return photo;
	}

	private static Intent post(String id) {
		return new Intent(context(), BarDetailsActivity.class).putExtra("id", id);
	}

	/** Opens a post's details, lets its page finish loading (as the browser reports it) and waits for the comments. */
	private static ActivityController<BarDetailsActivity> details(Intent intent) {
		ActivityController<BarDetailsActivity> c = controller(intent);
		final BarDetailsActivity d = c.get();
		// The details screen loads its page only after fetching the post, so the wait lasts until
		// a URL has been loaded.
		waitFor("the post's page", new Callable<Boolean>() {
			public Boolean call() {
				return pageUrl(d) != null;
			}
		});
		WebView web = (WebView) d.findViewById(R.id.id_webview_bar_details);
		// Progress 100 is reported to the WebChromeClient by hand, and the test then waits for the
		// more link to appear.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		waitFor("the comments", new Callable<Boolean>() {
			public Boolean call() {
				return d.findViewById(R.id.id_txt_bar_details_more).getVisibility() == View.VISIBLE;
			}
		});
		return c;
	}

	private static String pageUrl(Activity d) {
		// getLastLoadedUrl is null until the screen has loaded a page.
		return shadowOf((WebView) d.findViewById(R.id.id_webview_bar_details)).getLastLoadedUrl();
	}

	private static void menu(Activity forum, int item) {
		forum.findViewById(R.id.top_right_btn).performClick();
		pop().findViewById(item).performClick();
	}

	private static void share(Activity d, int target) {
		d.findViewById(R.id.id_txt_bar_details_share).performClick();
		pop().findViewById(target).performClick();
	}

	private static View pop() {
		// Each call reads the application's latest popup window, so it sees the newest popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static View row(ListView list, int position) {
		// Rows are built fresh from the adapter, with no convertView.
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of all the list's rows (an XListView's header and footer included). */
	private static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			text.append(visibleText(row(list, i)));
		}
		return text.toString();
	}

	private static void waitForText(final ListView list, final String part) {
		waitFor("row text " + part, new Callable<Boolean>() {
			public Boolean call() {
				// The whole list text is rebuilt on every poll, so rows that arrive later are
				// seen.
				return rows(list).contains(part);
			}
		});
	}

	private static void assertIcon(int drawable, ImageView view) {
		// Drawables are compared by constant state, which drawables from the same resource share.
		assertEquals(context().getResources().getDrawable(drawable).getConstantState(), view.getDrawable().getConstantState());
	}

	private static int collects() {
		return service.store().findAll("collect", "targetId", "2").size(); // user 1's collect of post 2 only
	}

	private static void comment(int uid, int barId, String text, int toUid, int commentId) {
		// Builds a barComment row; toUid and commentId 0 make a plain comment, and other values
		// make a reply to that user's comment.
		JsonObject m = new JsonObject();
		m.addProperty("barId", barId);
		m.addProperty("uid", uid);
		m.addProperty("content", text);
		m.addProperty("toUid", toUid);
		m.addProperty("commentId", commentId);
		m.addProperty("createTime", "2016-03-08 10:00");
		service.store().insert("barComment", m);
	}
}
