/*
 * Drives the neighbour-help screens end to end under Robolectric, then checks both what the
 * screens show and the records the service kept. Each test logs in as one of the seeded users,
 * opens a screen, acts through its views and popups, and waits for toasts or rows because answers
 * arrive later. Two tests switch user partway through to see the other side of the same request.
 * The private helpers share one pattern: a tap shows a popup window and popup() reads back the
 * newest one, so each popup must be read after the tap that shows it.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramero.louyu.activity.neighborhelp.NeighborHelpAboutMeActivity;
import com.dramero.louyu.activity.neighborhelp.NeighborHelpActivity;
import com.dramero.louyu.activity.neighborhelp.NeighborHelpDetailsActivity;
import com.dramero.louyu.view.XListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

/** Neighbour help: user 1 (张三, asked for help 1) and user 3 (王五, asked for help 2), both in 阳光花园. */
public class HelpTest extends AppTestBase {

	@Test
	public void askForHelpListedEmptyTextRefused() {
		loginAs("1", "13800000001", true);
		ActivityController<NeighborHelpActivity> list = Robolectric.buildActivity(NeighborHelpActivity.class).setup();
		XListView rows = (XListView) list.get().findViewById(R.id.ll_main_listView);
		// Both seeded requests must be listed before the menu is used, so that the new request
		// later shows up as the third row.
		waitForRows(rows, 2);
		Activity add = fromMenu(list.get(), R.id.id_txt_pop_item_single_add);
		((GridView) add.findViewById(R.id.id_grid_view_add_neighbor_help)).performItemClick(null, 2, 2);
		// The grid click just above, on cell 2, picks the type that the stored record later shows
		// as "上门维修". Submitting before any text is typed is refused at once, so the toast is read
		// directly rather than waited for.
		add.findViewById(R.id.top_right_btn).performClick();
		assertEquals("未输入任何需求内容", latestToast());
		// The reward popup writes its value back into the form label, so 15 becomes "悬赏￥15".
		add.findViewById(R.id.id_txt_add_neighbor_help_money).performClick();
		((EditText) popup().findViewById(R.id.id_edit_pop_add_neighbor_help_money)).setText("15");
		popup().findViewById(R.id.id_txt_pop_item_confirm).performClick();
		assertEquals("悬赏￥15", text(add, R.id.id_txt_add_neighbor_help_money));
		((EditText) add.findViewById(R.id.id_edit_add_neighbor_help_content)).setText("周六搬家，需要两个人帮忙抬沙发");
		add.findViewById(R.id.top_right_btn).performClick();
		waitForToast("发布成功，下拉刷新可查看");
		assertTrue(add.isFinishing());
		// Two requests are seeded, so the new one gets id 3.
		JsonObject h = service.store().byId("help", "3");
		// uid is read as a raw JsonElement, and a Gson string would print with quotes, so the
		// expected "1" also checks that the user id is stored as a number.
		assertEquals("上门维修 15 1", h.get("type").getAsString() + " " + h.get("price").getAsString() + " " + h.get("uid"));
		// Pausing and resuming the list makes it reload; without this step the new request would
		// not appear.
		list.pause().resume();
		waitForRows(rows, 3);
		// Position 1 is the first data row, and because the list is newest first it holds the
		// request just made.
		String row = visibleText(rows.getAdapter().getView(1, null, rows));
		assertTrue(row, row.contains("周六搬家，需要两个人帮忙抬沙发") && row.contains("上门维修") && row.contains("￥15\n求助中"));
	}

	@Test
	public void neighbourEnrolsAndAskerChoosesHim() {
		loginAs("1", "13800000001", true);
		Activity list = start(NeighborHelpActivity.class);
		XListView rows = (XListView) list.findViewById(R.id.ll_main_listView);
		waitForRows(rows, 2);
		rows.performItemClick(null, 1, 1); // newest first: 王五's help 2
		Activity d = open(waitForStarted(list));
		waitForText(d, "我要帮忙");
		// User 1 enrols in 王五's request with a message and a phone number.
		enrol(d, "我也去机场，能搭个车吗？", "13800000001");
		waitForToast("报名成功");

		// 王五 owns request 2, so for him the same detail button leads to the applicants instead of
		// enrolling.
		loginAs("3", "13800000004", true);
		final Activity mine = details("2");
		waitForText(mine, "查看报名人员");
		mine.findViewById(R.id.id_txt_neighbor_help_details_help).performClick();
		final Activity signed = open(waitForStarted(mine));
		XListView people = (XListView) signed.findViewById(R.id.id_listview_community_activities_signed_person);
		waitForRows(people, 1);
		View row = people.getAdapter().getView(1, null, people);
		// The applicant row puts name, address and message on separate lines.
		assertTrue(visibleText(row), visibleText(row).contains("张三\n阳光花园 1号楼 101室\n我也去机场，能搭个车吗？"));
		row.findViewById(R.id.id_image_neighbor_help_ok).performClick();
		// Choosing the applicant must be confirmed in a dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("选择成功");
		// The open detail screen updates itself; "￥0" is shown because request 2 carries no
		// reward.
		waitForText(mine, "￥0\n已找到帮手");
		assertTrue(signed.isFinishing());
		JsonObject h = service.store().byId("help", "2");
		// state 1 marks that a helper was found, and helperId 1 is user 1; it is read raw, so it
		// must be stored as a number.
		assertEquals("1 1", h.get("state").getAsString() + " " + h.get("helperId"));
	}

	@Test
	public void enrolRefusedWithoutPhoneAndTwice() {
		loginAs("3", "13800000004", true);
		Activity d = details("1");
		waitForText(d, "我要帮忙");
		// An empty phone is refused before anything is sent, so the toast is read without waiting.
		enrol(d, "再来看看", "");
		assertEquals("请输入联系电话", latestToast());
		enrol(d, "再来看看", "13800000004");
		// 王五 is already enrolled in request 1, so the second, complete attempt is refused by the
		// service.
		waitForToast("您已报名");
		// The refused attempts leave only the enrolment that already existed.
		assertEquals(1, service.store().table("helpEnroll").size());
	}

	@Test
	public void commentAndReplyShownInAllComments() {
		loginAs("1", "13800000001", true);
		Activity d = details("2");
		waitForText(d, "明早8点开车去虹桥机场");
		((EditText) d.findViewById(R.id.id_edit_help_details_comments)).setText("几点出发？");
		d.findViewById(R.id.id_txt_help_details_comments).performClick();
		// Waits until exactly one comment is listed under request 2.
		waitForCount((ListView) d.findViewById(R.id.id_xlistview_neighbor_help_details_comments), 1);

		loginAs("3", "13800000004", true);
		Activity d3 = details("2");
		waitForCount((ListView) d3.findViewById(R.id.id_xlistview_neighbor_help_details_comments), 1);
		d3.findViewById(R.id.id_txt_help_details_all_comments).performClick();
		Activity all = open(waitForStarted(d3));
		XListView rows = (XListView) all.findViewById(R.id.id_listview_bar_details);
		waitForRows(rows, 1);
		// Tapping a comment turns the next post into a reply and prefills the box with the
		// addressee.
		rows.performItemClick(null, 1, 1);
		EditText box = (EditText) all.findViewById(R.id.id_edit_help_details_comments);
		assertEquals("回复张三: ", box.getText().toString());
		// append keeps the prefix in the box, yet the stored content checked below is only "8点整",
		// so the prefix is not kept as part of the content.
		box.append("8点整");
		all.findViewById(R.id.id_txt_help_details_comments).performClick();
		waitForRows(rows, 2);
		String text = texts(rows);
		assertTrue(text, text.contains("王五 回复 张三\n") && text.contains("8点整") && text.contains("张三\n") && text.contains("几点出发？"));
		List<JsonObject> kept = service.store().findAll("helpComment", "helpId", "2");
		// Index 1 is the reply, which comes after 张三's comment; toUserId 1 points at 张三 and is
		// read raw, so it must be a number.
		assertEquals("1 8点整", kept.get(1).get("toUserId") + " " + kept.get(1).get("content").getAsString());
	}

	@Test
	public void myRequestsListOwnAndDeleteRemovesIt() {
		loginAs("1", "13800000001", true);
		Activity mine = fromMenu(start(NeighborHelpActivity.class), R.id.id_txt_pop_item_single_my);
		XListView rows = (XListView) mine.findViewById(R.id.ll_main_listView);
		// Only request 1 belongs to user 1, so "my requests" shows a single row.
		waitForRows(rows, 1);
		assertTrue(texts(rows).contains("家里卫生间的灯不亮了"));
		rows.performItemClick(null, 1, 1);
		Activity d = open(waitForStarted(mine));
		waitForText(d, "查看报名人员");
		// On the owner's detail screen the top-right button offers deletion, which is confirmed in
		// a popup.
		d.findViewById(R.id.top_right_btn).performClick();
		popup().findViewById(R.id.id_txt_pop_item_personal_confirm).performClick();
		waitForToast("删除成功");
		assertTrue(d.isFinishing());
		// Deleting also empties the "my requests" list behind the closed detail screen.
		waitForRows(rows, 0);
		// Deletion only flags the record: it stays in the store with isDelete set to "1".
		assertEquals("1", service.store().byId("help", "1").get("isDelete").getAsString());
	}

	@Test
	public void aboutMeListsEnrolmentsCommentsRepliesAndRepliesFromThere() {
		loginAs("1", "13800000001", true);
		Activity about = fromMenu(start(NeighborHelpActivity.class), R.id.id_txt_pop_item_single_message);
		XListView rows = (XListView) about.findViewById(R.id.ll_main_listView);
		// Two entries concern user 1: 王五's enrolment and 王五's comment on request 1.
		waitForRows(rows, 2);
		assertTrue(visibleText(rows.getAdapter().getView(1, null, rows)).contains("王五:报名了我的需求,留言内容为：我下午有空，可以帮忙看看。"));
		View comment = rows.getAdapter().getView(2, null, rows);
		// A comment entry shows the comment above the request text it belongs to.
		assertTrue(visibleText(comment).contains("王五:是灯泡坏了还是开关坏了？\n张三:家里卫生间的灯不亮了"));
		comment.findViewById(R.id.id_txt_listitem_about_me_reply).performClick();
		((EditText) popup().findViewById(R.id.id_edit_pop_personal_info_content)).setText("开关在门口");
		popup().findViewById(R.id.id_txt_pop_item_personal_confirm).performClick();
		waitForToast("回复成功");
		JsonObject reply = service.store().byId("helpComment", "3");
		// The reply becomes comment 3 from user 1, addressed to user 3 and attached to comment 1;
		// all three values are read raw, so each must be a number.
		assertEquals("1 3 1", reply.get("uid") + " " + reply.get("toUserId") + " " + reply.get("commentId"));
		comment.findViewById(R.id.id_linear_listitem_about_me_task).performClick();
		// Tapping the task area opens the details of request 1.
		assertEquals("1", waitForStarted(about).getStringExtra("id"));

		loginAs("3", "13800000004", true);
		Activity theirs = start(NeighborHelpAboutMeActivity.class);
		XListView replies = (XListView) theirs.findViewById(R.id.ll_main_listView);
		waitForRows(replies, 2);
		String newest = visibleText(replies.getAdapter().getView(1, null, replies));
		// For 王五 the newest entry is the reply, shown above the comment it answers.
		assertTrue(newest, newest.contains("张三:开关在门口\n王五:是灯泡坏了还是开关坏了？"));
	}

	@Test
	public void aboutMeShowsAServerErrorForAReplyThatIsNotJson() throws Exception {
		loginAs("1", "13800000001", true);
		// Every answer becomes a plain text body that is not JSON.
		answerAll("系统维护中，请稍后再试");
		start(NeighborHelpAboutMeActivity.class);
		// An answer that cannot be parsed is reported with the generic server-error toast.
		waitForToast("服务器错误");
	}

	/**
	 * Opens a request's detail screen directly by its id, bypassing the list.
	 */
	private static Activity details(String id) {
		return start(NeighborHelpDetailsActivity.class,
				new Intent(context(), NeighborHelpDetailsActivity.class).putExtra("id", id).putExtra("from", "0"));
	}

	/** Opens the help list's menu and follows one of its items. */
	private static Activity fromMenu(Activity list, int item) {
		list.findViewById(R.id.top_right_btn).performClick();
		popup().findViewById(item).performClick();
		// The menu item starts a screen, and open brings that intent up as a running activity.
		return open(waitForStarted(list));
	}

	/**
	 * Taps the help button, fills the popup's message and phone, then confirms; it waits for
	 * nothing, so each caller checks the outcome.
	 */
	private static void enrol(Activity d, String message, String phone) {
		d.findViewById(R.id.id_txt_neighbor_help_details_help).performClick();
		((EditText) popup().findViewById(R.id.id_edit_pop_personal_info_content)).setText(message);
		((EditText) popup().findViewById(R.id.id_edit_pop_personal_info_phone)).setText(phone);
		popup().findViewById(R.id.id_txt_pop_item_personal_confirm).performClick();
	}

	/**
	 * Returns the content of the newest popup window the app has shown; a call made before any
	 * popup appears has nothing to read.
	 */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The visible texts of all the list's rows. */
	private static String texts(ListView list) {
		StringBuilder text = new StringBuilder();
		// Renders every adapter position, including any that lie outside the data rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			text.append(visibleText(list.getAdapter().getView(i, null, list)));
		}
		return text.toString();
	}

	/**
	 * Polls until the count equals n exactly; a list that jumps past n never satisfies the check.
	 */
	private static void waitForCount(final ListView list, final int n) {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == n;
			}
		});
	}
}
