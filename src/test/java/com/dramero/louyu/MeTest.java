/*
 * Drives the Me screen, the user's profile, the head image, the phone change and app sharing
 * through Robolectric. Each test first calls loginAs, then starts an activity, clicks views or
 * popup items, and checks three things: the next started intent, the latest toast, and the rows
 * that service.store() holds afterwards. The helpers me() and profile() block until their screen
 * has loaded, so later finds see real data. Private fields the screen never shows are polled by
 * reflection. The louyu.oss.dir property and the temporary folder are the only state set outside
 * the store, and the property is cleared after every test.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramero.louyu.activity.MainActivity;
import com.dramero.louyu.activity.me.CommunityRanksActivity;
import com.dramero.louyu.activity.me.ManagerApplyActivity;
import com.dramero.louyu.activity.me.MeActivity;
import com.dramero.louyu.activity.me.MyFavoriteActivity;
import com.dramero.louyu.activity.me.MyScolesActivity;
import com.dramero.louyu.activity.me.PersonalChangeUserIdConfirmActivity;
import com.dramero.louyu.activity.me.PersonalInfomationActivity;
import com.dramero.louyu.activity.me.ScolesWayActivity;
import com.dramero.louyu.activity.me.SettingActivity;
import com.dramero.louyu.activity.notification.NotificationActivity;
import com.dramero.louyu.activity.user.BangCommunityActivity;
import com.dramero.louyu.activity.user.CommunityConfirmActivity;
import com.dramero.louyu.activity.user.LoginActivity;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Me, the profile, changing the phone and sharing the app. */
public class MeTest extends AppTestBase {
	/**
	 * Gives each test fresh directories that are deleted afterwards; the head image test keeps its
	 * storage directory and its JPEG files here.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * System properties outlive a test in the same JVM, so the storage directory set by the head
	 * image test is removed before any later test runs.
	 */
	@After
	public void defaultOssDir() {
		System.clearProperty("louyu.oss.dir");
	}

	@Test
	public void meShowsProfileAndOpensEntries() {
		loginAs("1", "13800000001", true);
		MeActivity me = me();
		String text = visibleText(me.getWindow().getDecorView());
		assertTrue(text, text.contains("阳光花园 1号楼 101室") && text.contains("L1"));
		// The entries and screens arrays are paired by index, so the fifth click (rank) must start
		// CommunityRanksActivity; an added entry needs its screen at the same position.
		int[] entries = {R.id.id_txt_me_edit, R.id.id_txt_me_setting, R.id.id_txt_me_notification, R.id.id_txt_me_scoles,
				R.id.id_txt_me_rank, R.id.id_linear_me_apply_manager, R.id.id_linear_me_favorites, R.id.id_linear_me_scoles_way};
		Class<?>[] screens = {PersonalInfomationActivity.class, SettingActivity.class, NotificationActivity.class, MyScolesActivity.class,
				CommunityRanksActivity.class, ManagerApplyActivity.class, MyFavoriteActivity.class, ScolesWayActivity.class};
		for (int i = 0; i < entries.length; i++) {
			me.findViewById(entries[i]).performClick();
			// Each call takes the started intent off the queue, so every iteration sees only the
			// start caused by its own click.
			assertEquals(screens[i].getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		}
		// Binding goes through a popup that must be confirmed before anything starts.
		me.findViewById(R.id.id_linear_me_bang_community).performClick();
		pop().findViewById(R.id.id_txt_pop_me_confirm).performClick();
		assertEquals(BangCommunityActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void meUnboundBindsOrIsToldToBind() {
		loginAs("2", "13800000002", false);
		MeActivity me = me();
		// Both entries refuse with the same toast and start nothing, and the null check confirms
		// that no intent was queued.
		for (int entry : new int[] {R.id.id_txt_me_rank, R.id.id_linear_me_apply_manager}) {
			me.findViewById(entry).performClick();
			assertEquals("您未绑定小区，请先绑定小区", latestToast());
			assertNull(shadowOf(me).getNextStartedActivity());
		}
		// the property office recorded user 2's phone for a room: confirm it; with no record: pick one
		me.findViewById(R.id.id_linear_me_bang_community).performClick();
		assertEquals(CommunityConfirmActivity.class.getName(), waitForStarted(me).getComponent().getClassName());
		// With user 2's roomPhone row gone, the same click has to take the other path and open the
		// room picker.
		service.store().table("roomPhone").remove(service.store().find("roomPhone", "phone", "13800000002"));
		me.findViewById(R.id.id_linear_me_bang_community).performClick();
		assertEquals(BangCommunityActivity.class.getName(), waitForStarted(me).getComponent().getClassName());
	}

	@Test
	public void headImageFromAlbumOrCamera() throws Exception {
		// Head images are written under this folder, so the test can find the uploaded file at new
		// File(oss, key).
		File oss = tmp.newFolder("oss");
		System.setProperty("louyu.oss.dir", oss.getPath());
		File photo = jpeg(tmp.newFile("IMG_1.jpg"));
		loginAs("1", "13800000001", true);
		MeActivity me = me();
		ImageView head = (ImageView) me.findViewById(R.id.id_image_me_head);
		// Before any change, the head shows the launcher icon resource.
		assertEquals(R.drawable.ic_launcher, shadowOf(head.getDrawable()).getCreatedFromResId());
		head.performClick();
		pop().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = shadowOf(me).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning the picked file makes Me ask for a crop of that file next.
		shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(me).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 250x250 bitmap in the "data" extra, and the camera round below
		// reuses it.
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.getData().getPath()), 250, 250, true);
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("修改成功");
		final String key = service.store().user("1").get("headImage").getAsString();
		// The stored key must have the form lyapp/head/….jpg, and the file under that relative
		// path must exist.
		assertTrue(key, key.startsWith("lyapp/head/") && key.endsWith(".jpg"));
		assertTrue(new File(oss, key).isFile());

		// The camera path needs mounted external storage, so the state is set before the click.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		head.performClick();
		pop().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent capture = shadowOf(me).getNextStartedActivity();
		// A JPEG is written at the EXTRA_OUTPUT path, which lets the crop find a real file; the
		// result intent is null because the photo goes to that file and not to the intent.
		File shot = jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(me).receiveResult(capture, Activity.RESULT_OK, null);
		crop = shadowOf(me).getNextStartedActivity();
		// The crop must be asked for exactly the file the camera was told to write.
		assertEquals(shot.getPath(), crop.getData().getPath());
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The key from the album round is captured first, so a changed key proves the camera
		// upload was stored.
		waitFor("the camera's head image", new Callable<Boolean>() {
			public Boolean call() {
				return !key.equals(service.store().user("1").get("headImage").getAsString());
			}
		});
		assertTrue(new File(oss, service.store().user("1").get("headImage").getAsString()).isFile());
		// A fresh Me is opened, so the check covers an image loaded from the stored key rather
		// than the earlier in-memory one.
		final ImageView shown = (ImageView) me().findViewById(R.id.id_image_me_head);
		waitFor("the new head image", new Callable<Boolean>() {
			public Boolean call() {
				return shown.getDrawable() != null && shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher;
			}
		});
	}

	@Test
	public void cameraBackedOutCropsNothing() {
		loginAs("1", "13800000001", true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MeActivity me = me();
		me.findViewById(R.id.id_image_me_head).performClick();
		pop().findViewById(R.id.item_popupwindows_camera).performClick();
		// A cancelled capture must not lead to a crop request.
		shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(me).getNextStartedActivity());
	}

	@Test
	public void editProfileEmptyNicknameRefused() {
		loginAs("1", "13800000001", true);
		// Seeding sex as 男 makes the picker start there, so one upward drag selects 女.
		service.store().user("1").addProperty("sex", "男");
		PersonalInfomationActivity p = profile();
		type(p, R.id.id_txt_personal_name, "");
		p.findViewById(R.id.top_right_btn).performClick();
		// The save is refused and the activity stays open.
		waitForToast("昵称不能为空");
		assertFalse(p.isFinishing());
		int[] ids = {R.id.id_txt_personal_name, R.id.id_txt_personal_whatsup, R.id.id_txt_personal_address, R.id.id_txt_personal_work,
				R.id.id_txt_personal_like};
		// ids has five entries but fields and values have six; the typing loop runs over
		// ids.length, so the sixth pair (sex, 女) is set only by the picker below.
		String[] fields = {"nickName", "signature", "expressAddress", "work", "hobbies", "sex"};
		String[] values = {"张小三", "早睡早起", "1号楼101室", "教师", "跑步", "女"};
		for (int i = 0; i < ids.length; i++) {
			type(p, ids[i], values[i]);
		}
		p.findViewById(R.id.id_txt_personal_sex).performClick();
		drag(pop().findViewById(R.id.id_pickview_select), -300); // 男 -> 女
		pop().findViewById(R.id.id_txt_pop_item_personal_confirm).performClick();
		p.findViewById(R.id.top_right_btn).performClick();
		waitForFinish(p);
		String text = visibleText(profile().getWindow().getDecorView());
		for (int i = 0; i < fields.length; i++) {
			assertEquals(values[i], service.store().user("1").get(fields[i]).getAsString());
			// Each value must be followed by a newline in the collected text, so a value that is
			// only the start of a longer shown string does not pass.
			assertTrue(text, text.contains(values[i] + "\n"));
		}
	}

	@Test
	public void sexPickerCancelledKeepsTheSex() {
		loginAs("1", "13800000001", true);
		service.store().user("1").addProperty("sex", "男");
		PersonalInfomationActivity p = profile();
		p.findViewById(R.id.id_txt_personal_sex).performClick();
		drag(pop().findViewById(R.id.id_pickview_select), -300); // 男 -> 女
		pop().findViewById(R.id.id_txt_pop_personal_cancel).performClick();
		// An unrelated edit is typed so that the save happens and actually writes the record.
		type(p, R.id.id_txt_personal_work, "教师");
		p.findViewById(R.id.top_right_btn).performClick();
		waitForFinish(p);
		assertEquals("男", service.store().user("1").get("sex").getAsString());
	}

	@Test
	public void followThenUnfollow() {
		loginAs("1", "13800000001", true);
		// The userId extra opens user 2's profile as seen by user 1; the name field is then
		// disabled and the follow button is shown.
		Activity p = start(PersonalInfomationActivity.class, new Intent(context(), PersonalInfomationActivity.class).putExtra("userId", "2"));
		waitForText(p, "李四");
		TextView follow = (TextView) p.findViewById(R.id.id_btn_personal_attention);
		assertEquals("关注TA", follow.getText().toString());
		assertFalse(p.findViewById(R.id.id_txt_personal_name).isEnabled());
		follow.performClick();
		waitForToast("关注成功");
		assertEquals("取消关注", follow.getText().toString());
		// The store is checked directly, not just the button label.
		assertTrue(follows("1", "2"));
		follow.performClick();
		waitForToast("取消成功");
		assertEquals("关注TA", follow.getText().toString());
		assertFalse(follows("1", "2"));
	}

	@Test
	public void changePhone() throws Exception {
		loginAs("1", "13800000001", true);
		PersonalInfomationActivity p = profile();
		p.findViewById(R.id.id_txt_personal_userid).performClick();
		Activity change = open(waitForStarted(p));
		assertTrue(visibleText(change.getWindow().getDecorView()).contains("您目前绑定的手机号是:13800000001"));
		change.findViewById(R.id.id_btn_personal_change_userid).performClick();
		Activity confirm = open(waitForStarted(change));
		String code = sendCode(confirm, "13900000009");
		// Types a code that always differs from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(confirm, R.id.id_edit_personal_change_valicode, code.equals("000000") ? "111111" : "000000");
		confirm.findViewById(R.id.id_txt_personal_change_confirm).performClick();
		assertEquals("验证码错误", latestToast());
		// A wrong code must leave the stored phone unchanged.
		assertEquals("13800000001", service.store().user("1").get("phone").getAsString());
		type(confirm, R.id.id_edit_personal_change_valicode, code);
		confirm.findViewById(R.id.id_txt_personal_change_confirm).performClick();
		waitForFinish(confirm);
		assertEquals("13900000009", service.store().user("1").get("phone").getAsString());
		// The profile stays open under the change screens, and saving it must not bring back the
		// old phone.
		type(p, R.id.id_txt_personal_work, "教师"); // back on the profile, an edit is saved with the new phone
		p.findViewById(R.id.top_right_btn).performClick();
		waitForFinish(p);
		assertEquals("教师", service.store().user("1").get("work").getAsString());
		assertEquals("13900000009", service.store().user("1").get("phone").getAsString());
		// Logging in with the new phone and the password abc12345 must reach MainActivity, which
		// shows the login account moved with the phone.
		Activity login = start(LoginActivity.class);
		type(login, R.id.id_edit_login_username, "13900000009");
		type(login, R.id.id_edit_login_password, "abc12345");
		login.findViewById(R.id.id_txt_login_login).performClick();
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void changePhoneRefused() throws Exception {
		loginAs("1", "13800000001", true);
		Activity confirm = start(PersonalChangeUserIdConfirmActivity.class);
		// A seven-digit number is refused before any code is sent.
		type(confirm, R.id.id_edit_personal_change_new_phone, "1390000");
		confirm.findViewById(R.id.id_txt_personal_change_code_repeat).performClick();
		assertEquals("号码输入有误", latestToast());
		// 13800000002 belongs to user 2, so a valid code still ends in the already-registered
		// refusal at confirm.
		type(confirm, R.id.id_edit_personal_change_valicode, sendCode(confirm, "13800000002"));
		confirm.findViewById(R.id.id_txt_personal_change_confirm).performClick();
		waitForToast("该手机号已注册");
		assertFalse(confirm.isFinishing());
		assertEquals("13800000001", service.store().user("1").get("phone").getAsString());
	}

	@Test
	public void shareApp() throws Exception {
		loginAs("1", "13800000001", true);
		ActivityController<MeActivity> c = Robolectric.buildActivity(MeActivity.class).setup();
		MeActivity me = c.get();
		// The download URL is the endpoint with its /service.asmx?wsdl tail replaced:
		// …/service.asmx?wsdl becomes …/pages/download.html.
		String url = service.endPoint().replace("/service.asmx?wsdl", "/pages/download.html");
		// shareUrl is filled in asynchronously and never shown on screen, so its private field is
		// polled.
		waitForField(me, "shareUrl");
		share(me, R.id.id_txt_me_share_weichat);
		// Reads the last request recorded by the WeChat API factory; it must be a web-page message
		// sent to a chat session.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		share(me, R.id.id_txt_me_share_qq);
		assertEquals(url, QQShare.lastParams.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		assertEquals("分享成功", latestToast());
		share(me, R.id.id_txt_me_share_message);
		Intent sms = shadowOf(me).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("来跟我一起玩楼语吧,下载地址：" + url, sms.getStringExtra("sms_body"));
		// The first Weibo tap only signs in, and the second one shares.
		share(me, R.id.id_txt_me_share_sina); // signs in first
		share(me, R.id.id_txt_me_share_sina);
		assertEquals("楼语--业主装机必备" + url, WeiboShareSDK.lastRequest.multiMessage.textObject.text);
		// Handing the started intent back to Me through newIntent completes the Weibo share, which
		// then toasts success.
		c.newIntent(shadowOf(me).getNextStartedActivity());
		assertEquals("分享成功", latestToast());
	}

	/** Opens Me, its profile loaded. */
	private static MeActivity me() {
		// The name TextView fills in only after the profile arrives, so its length is the signal
		// that loading is done.
		MeActivity me = start(MeActivity.class);
		final TextView name = (TextView) me.findViewById(R.id.id_txt_me_name);
		waitFor("the profile", new Callable<Boolean>() {
			public Boolean call() {
				return name.length() > 0;
			}
		});
		return me;
	}

	/** Opens the user's own profile from Me, loaded. */
	private static PersonalInfomationActivity profile() {
		MeActivity me = me();
		me.findViewById(R.id.id_txt_me_edit).performClick();
		// open() turns the started intent into a running activity.
		PersonalInfomationActivity p = (PersonalInfomationActivity) open(waitForStarted(me));
		// Waits for user 1's phone text, so this helper fits only tests logged in as user 1.
		waitForText(p, "13800000001");
		return p;
	}

	private static boolean follows(String uid, String other) {
		// A follow is a collect row of type "2" whose targetId is the other user; the loop returns
		// true at the first match and false if there is none.
		for (JsonObject row : service.store().findAll("collect", "uid", uid)) {
			if (row.get("type").getAsString().equals("2") && row.get("targetId").getAsString().equals(other)) {
				return true;
			}
		}
		return false;
	}

	private static String sendCode(Activity confirm, String phone) throws Exception {
		type(confirm, R.id.id_edit_personal_change_new_phone, phone);
		confirm.findViewById(R.id.id_txt_personal_change_code_repeat).performClick();
		// The private code field is set once the send has answered, and only then does the sms
		// table hold a row for this phone.
		waitForField(confirm, "code");
		return service.store().find("sms", "phone", phone).get("code").getAsString();
	}

	/** Waits until the answer kept in the activity's private field has come (nothing on screen shows it). */
	private static void waitForField(final Activity a, String name) throws Exception {
		// getDeclaredField searches only the concrete class, so a field inherited from a
		// superclass throws NoSuchFieldException.
		final Field f = a.getClass().getDeclaredField(name);
		f.setAccessible(true);
		waitFor(name, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The wait ends once the field holds anything other than the empty string.
				return !"".equals(f.get(a));
			}
		});
	}

	private static void waitForFinish(final Activity a) {
		waitFor("finish", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	private static void share(Activity me, int target) {
		// Every share opens the invitation popup again before tapping its target.
		me.findViewById(R.id.id_linear_me_invitation).performClick();
		pop().findViewById(target).performClick();
	}

	/** Drags a finger up (negative) or down over the view. */
	private static void drag(View v, float dy) {
		// x stays at 10 and y starts at 400, so a dy of -300 ends the finger at 100; the three
		// events are 50 ms apart.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400 + dy, 0));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static View pop() {
		// Returns the content of the most recently shown popup, so it must be called after the
		// click that opens it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
