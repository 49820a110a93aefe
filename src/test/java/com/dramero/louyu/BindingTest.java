/*
 * Drives the room-binding screens through Robolectric as unbound user 2 and checks what each path
 * leaves behind: the started screen, the toast, the local "bind" flag and the user's roomId in
 * service.store(). There are two paths: picking city, community, building and room and then
 * confirming four digits of the phone, or choosing from the rooms recorded for the user's phone.
 * The private pick helper fills each picker field. It taps the field, clicks a row in the picker
 * activity that was started and feeds that picker's result back into the calling screen, so later
 * fields see the earlier choices. Every test logs in before it starts a screen, and service
 * replies are awaited with the waitFor-style helpers.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dramero.louyu.activity.MainActivity;
import com.dramero.louyu.adapter.BangCommunityConfirmListViewAdapter;
import com.dramero.louyu.activity.user.BangCommunityActivity;
import com.dramero.louyu.activity.user.CommunityConfirmActivity;
import com.dramero.louyu.activity.user.IdentifyConfirmActivity;
import com.dramero.louyu.common.SPUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/** Binding the account to a room, as unbound user 2, whose phone is recorded for room 2. */
public class BindingTest extends AppTestBase {

	@Test
	public void bindByPicking() {
		loginAs("2", "13800000002", false);
		BangCommunityActivity bang = start(BangCommunityActivity.class);
		View community = bang.findViewById(R.id.id_txt_register_choice_community);
		// With nothing picked, next must start no screen, and the community field stays
		// unclickable until a city has been chosen.
		bang.findViewById(R.id.id_txt_rerister_next).performClick();
		assertNull(shadowOf(bang).getNextStartedActivity());
		assertFalse(community.isClickable());

		// pick asserts that the clicked row's text contains the given label, so a reordered list
		// fails at the pick itself.
		pick(bang, R.id.id_txt_register_choice_city, 0, "上海市");
		assertTrue(community.isClickable());
		pick(bang, R.id.id_txt_register_choice_community, 0, "阳光花园");
		pick(bang, R.id.id_txt_register_choice_house, 0, "1号楼");
		// With a building picked but no room, next still starts nothing.
		bang.findViewById(R.id.id_txt_rerister_next).performClick();
		assertNull(shadowOf(bang).getNextStartedActivity());
		// Row 1 of the room list is picked; the end of the test expects the stored roomId to
		// become 2 for this choice.
		pick(bang, R.id.id_txt_register_choice_room, 1, "102室");
		bang.findViewById(R.id.id_txt_rerister_next).performClick();

		// open runs the started intent as an activity; waitForText then blocks until the masked
		// phone number arrives from the service.
		Activity identify = open(waitForStarted(bang));
		waitForText(identify, "138****0002");
		((EditText) identify.findViewById(R.id.id_edit_identify_confirm_four)).setText("0000");
		// Four digits entered and confirmed bind the room and return to MainActivity with a
		// success toast.
		identify.findViewById(R.id.id_txt_identify_confirm_confirm).performClick();
		assertEquals(MainActivity.class.getName(), waitForStarted(identify).getComponent().getClassName());
		assertEquals("绑定成功", latestToast());
		// The binding is checked in two places, the local preference and the user row in the
		// service's store.
		assertEquals("true", SPUtil.getDataFromLoacl(context(), "bind"));
		assertEquals(2, service.store().user("2").get("roomId").getAsInt());
	}

	@Test
	public void anotherBuildingAsksForItsRoom() {
		loginAs("2", "13800000002", false);
		BangCommunityActivity bang = start(BangCommunityActivity.class);
		pick(bang, R.id.id_txt_register_choice_city, 0, "上海市");
		pick(bang, R.id.id_txt_register_choice_community, 0, "阳光花园");
		pick(bang, R.id.id_txt_register_choice_house, 0, "1号楼");
		pick(bang, R.id.id_txt_register_choice_room, 1, "102室");
		// Re-picking the building after a room was chosen leaves the room unfilled, so next
		// refuses with the unfilled-field toast until a room of the new building is picked.
		pick(bang, R.id.id_txt_register_choice_house, 1, "2号楼");
		bang.findViewById(R.id.id_txt_rerister_next).performClick();
		assertEquals("有选项未填写，请检查", latestToast());
		assertNull(shadowOf(bang).getNextStartedActivity());
		pick(bang, R.id.id_txt_register_choice_room, 0, "201室");
		bang.findViewById(R.id.id_txt_rerister_next).performClick();
		// The room_id extra carries the store id of the picked room, 3 for 201室 of 2号楼.
		assertEquals("3", shadowOf(bang).getNextStartedActivity().getStringExtra("room_id"));
	}

	@Test
	public void bindFromRecordedRooms() {
		loginAs("2", "13800000002", false);
		CommunityConfirmActivity confirm = start(CommunityConfirmActivity.class);
		View next = confirm.findViewById(R.id.id_txt_bang_comfirm_next);
		// The confirm screen lists the rooms recorded for the user's phone in the selected city,
		// starting with the first city.
		waitForText(confirm, "阳光花园 1号楼 102室");

		// The second city has no room recorded for this phone, so it shows the toast, makes next
		// unclickable and drops 102室 from the screen.
		pick(confirm, R.id.id_txt_bang_confirm_city, 1, "北京市");
		waitForToast("物业没有登记您手机号的房屋");
		assertFalse(next.isClickable());
		assertFalse(visibleText(confirm.getWindow().getDecorView()).contains("102室"));

		// Picking the first city again reloads the room and makes next clickable again.
		pick(confirm, R.id.id_txt_bang_confirm_city, 0, "上海市");
		waitForText(confirm, "阳光花园 1号楼 102室");
		assertTrue(next.isClickable());
		next.performClick();
		assertEquals(MainActivity.class.getName(), waitForStarted(confirm).getComponent().getClassName());
		assertEquals("true", SPUtil.getDataFromLoacl(context(), "bind"));
		assertEquals(2, service.store().user("2").get("roomId").getAsInt());
	}

	@Test
	public void reloadedRoomsMarkTheRoomBound() {
		// A second recorded room (id 4) for the same phone gives the list two rows.
		JsonObject second = new JsonObject();
		second.addProperty("roomId", 4);
		second.addProperty("phone", "13800000002");
		service.store().insert("roomPhone", second);
		loginAs("2", "13800000002", false);
		CommunityConfirmActivity confirm = start(CommunityConfirmActivity.class);
		ListView rooms = (ListView) confirm.findViewById(R.id.id_listview_bang_confirm);
		waitForText(confirm, "2号楼 202室");
		// Selecting row 1 and then re-picking the city makes the screen request its rooms a second
		// time.
		rooms.performItemClick(null, 1, 1);
		pick(confirm, R.id.id_txt_bang_confirm_city, 0, "上海市");
		// The reload is detected by counting GetRoomData log entries, because the reloaded list
		// shows the same text as before.
		waitFor("the rooms again", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowLog.getLogsForTag("GetRoomData").size() == 2;
			}
		});
		// "next" binds entry 0 again (room 2), so entry 0 is the row marked
		assertEquals(0, ((BangCommunityConfirmListViewAdapter) rooms.getAdapter()).getPositionKey());
	}

	@Test
	public void fromMeFinishedBindingJustCloses() {
		loginAs("2", "13800000002", false);
		Intent intent = new Intent(context(), IdentifyConfirmActivity.class).putExtra("room_id", "2").putExtra("fromkey", "me");
		final Activity identify = start(IdentifyConfirmActivity.class, intent);
		waitForText(identify, "138****0002");
		((EditText) identify.findViewById(R.id.id_edit_identify_confirm_four)).setText("0000");
		identify.findViewById(R.id.id_txt_identify_confirm_confirm).performClick();
		waitForFinished(identify);

		// The confirm screen opened with the same flag also just finishes when next is tapped for
		// the already bound room.
		final Activity confirm = start(CommunityConfirmActivity.class,
				new Intent(context(), CommunityConfirmActivity.class).putExtra("fromkey", "me"));
		waitForText(confirm, "102室");
		confirm.findViewById(R.id.id_txt_bang_comfirm_next).performClick();
		waitForFinished(confirm);
		assertNull(shadowOf(identify).getNextStartedActivity());
		assertNull(shadowOf(confirm).getNextStartedActivity());
		assertEquals("true", SPUtil.getDataFromLoacl(context(), "bind"));
	}

	@Test
	public void wrongOrShortDigitsAreRefused() {
		loginAs("2", "13800000002", false);
		Activity identify = start(IdentifyConfirmActivity.class,
				new Intent(context(), IdentifyConfirmActivity.class).putExtra("room_id", "2"));
		waitForText(identify, "138****0002");
		EditText four = (EditText) identify.findViewById(R.id.id_edit_identify_confirm_four);
		// Three digits are refused at once with one toast, read without waiting; four wrong digits
		// wait for a different toast.
		four.setText("000");
		identify.findViewById(R.id.id_txt_identify_confirm_confirm).performClick();
		assertEquals("您填写的手机号码与预留手机号有误，请重新填写或点击“跳过验证”", latestToast());
		four.setText("1234");
		identify.findViewById(R.id.id_txt_identify_confirm_confirm).performClick();
		waitForToast("您填写的手机号码与预留手机号不符");
		assertFalse(identify.isFinishing());
		// A refused check leaves the local flag empty and the stored roomId at 0.
		assertEquals("", SPUtil.getDataFromLoacl(context(), "bind"));
		assertEquals(0, service.store().user("2").get("roomId").getAsInt());
	}

	/** Taps the picker field, taps the row in the picker it opens, and hands the picker's result back. */
	private static void pick(Activity screen, int field, final int row, String text) {
		screen.findViewById(field).performClick();
		// The picker was started for a result, so its intent is taken from the shadow and run
		// through open.
		Intent request = shadowOf(screen).getNextStartedActivity();
		Activity picker = open(request);
		ListView choice = (ListView) picker.findViewById(R.id.id_listview_choice);
		// The picker layouts differ, so the lookup tries the single-choice list id first and falls
		// back to the house-and-room list.
		final ListView list = choice != null ? choice : (ListView) picker.findViewById(R.id.id_listview_choice_house_and_room);
		// Rows arrive with an asynchronous reply, so the helper waits until index row exists.
		waitFor("row " + text, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > row;
			}
		});
		// The row view is built straight from the adapter; its text is checked before the click so
		// that a wrong row fails here.
		View rowView = list.getAdapter().getView(row, null, list);
		assertTrue(visibleText(rowView).contains(text));
		list.performItemClick(rowView, row, row);
		// The click must finish the picker. Its result code and intent are then passed to the
		// caller as onActivityResult would receive them, and idle lets the caller react.
		assertTrue(picker.isFinishing());
		shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	private static void waitForFinished(final Activity activity) {
		// Finishing follows an asynchronous reply, so isFinishing is polled rather than asserted
		// once.
		waitFor(activity.getClass().getSimpleName() + " finished", new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}
}
