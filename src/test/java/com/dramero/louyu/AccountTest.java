/*
 * Drives the account screens as a user would. Each test types into fields, clicks buttons and runs
 * the main looper until the expected toast or next screen appears. It then checks what the app
 * saved through SPUtil and what the in-process service's store holds. SMS codes are read back from
 * the service's sms table, and passwords are compared as the hashes ServiceStub.md5 gives. The
 * store is reset before each test: phones 13800000001 and 13800000002 already have accounts, and
 * 13800000003 is free to register.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.dramero.louyu.activity.HomeActivity;
import com.dramero.louyu.activity.MainActivity;
import com.dramero.louyu.activity.me.ChangePassActivity;
import com.dramero.louyu.activity.user.CommunityConfirmActivity;
import com.dramero.louyu.activity.user.IdentifyValideCodeActivity;
import com.dramero.louyu.activity.user.LoginActivity;
import com.dramero.louyu.activity.user.PrivacyItemActivity;
import com.dramero.louyu.activity.user.RegisterActivity;
import com.dramero.louyu.activity.user.RegisterNameAndPassActivity;
import com.dramero.louyu.common.SPUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import servicestub.ServiceStub;

/** Register, terms, log in, forgotten password and change password, through the real screens. */
public class AccountTest extends AppTestBase {

	@Test
	public void register() {
		Activity code = enterPhone(start(RegisterActivity.class), "13800000003");
		// A typed code that does not match the sent one draws the error toast and leaves the
		// screen in place; the real code follows.
		type(code, R.id.id_edit_identify_code_code, "12345");
		code.findViewById(R.id.id_txt_identify_code_next).performClick();
		waitForToast("验证码错误，请点击重新发送");
		Activity names = open(enterCode(code, "13800000003"));
		assertEquals(RegisterNameAndPassActivity.class, names.getClass());
		type(names, R.id.id_edit_register_name, "小明");
		type(names, R.id.id_edit_register_pass, "pw123456");
		names.findViewById(R.id.id_txt_register_name_pass_next).performClick();
		// the phone is recorded for room 3: the next screen confirms that room
		assertEquals(CommunityConfirmActivity.class.getName(), waitForStarted(names).getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("注册成功，请登录"));
		// The register flow saves the new uid locally, and that uid is the key into the service's
		// user records.
		String uid = SPUtil.getDataFromLoacl(context(), "uid");
		// The service keeps the MD5 hash of the password, not the password itself.
		assertEquals(ServiceStub.md5("pw123456"), service.store().user(uid).get("password").getAsString());
		assertEquals("小明", service.store().user(uid).get("nickName").getAsString());
	}

	@Test
	public void resendAsksForANewCode() throws Exception {
		Activity code = enterPhone(start(RegisterActivity.class), "13800000003");
		waitForSms(code, "13800000003");
		// Dropping the first code's record means the next wait ends only once the repeat click has
		// sent a fresh code.
		service.store().table("sms").remove(service.store().find("sms", "phone", "13800000003"));
		code.findViewById(R.id.id_txt_identify_code_repeat).performClick();
		type(code, R.id.id_edit_identify_code_code, waitForSms(code, "13800000003"));
		code.findViewById(R.id.id_txt_identify_code_next).performClick();
		assertEquals(RegisterNameAndPassActivity.class.getName(), waitForStarted(code).getComponent().getClassName());
	}

	@Test
	public void registeredPhoneRefused() {
		// Opened straight with the phone the login test signs in with, which already has an
		// account.
		Activity names = start(RegisterNameAndPassActivity.class,
				new Intent(context(), RegisterNameAndPassActivity.class).putExtra("phone", "13800000001"));
		type(names, R.id.id_edit_register_name, "小明");
		type(names, R.id.id_edit_register_pass, "pw123456");
		names.findViewById(R.id.id_txt_register_name_pass_next).performClick();
		waitForToast("该手机号已注册，请直接登录");
		assertNull(shadowOf(names).getNextStartedActivity());
	}

	@Test
	public void terms() {
		Activity register = start(RegisterActivity.class);
		register.findViewById(R.id.id_txt_register_privacy).performClick();
		Activity terms = open(waitForStarted(register));
		assertEquals(PrivacyItemActivity.class, terms.getClass());
		final WebView web = (WebView) terms.findViewById(R.id.id_webview_property_institution);
		waitFor("the terms page", new Callable<Boolean>() {
			public Boolean call() {
				// The page address is the service address with its path swapped, so
				// .../service.asmx?wsdl becomes .../pages/terms.html.
				return service.endPoint().replace("/service.asmx?wsdl", "/pages/terms.html").equals(shadowOf(web).getLastLoadedUrl());
			}
		});
	}

	@Test
	public void login() {
		// Stored before logging in, as loginAs also does.
		SPUtil.insertDataToLoacl(context(), "firstin", "true");
		Activity login = login("13800000001", "abc12345");
		Intent main = waitForStarted(login);
		assertEquals("true", SPUtil.getDataFromLoacl(context(), "loginTag"));
		assertEquals("1", SPUtil.getDataFromLoacl(context(), "uid"));
		assertEquals("13800000001", SPUtil.getDataFromLoacl(context(), "phone"));
		// The password is saved locally as its MD5 hash, the same form the service stores.
		assertEquals(ServiceStub.md5("abc12345"), SPUtil.getDataFromLoacl(context(), "pass"));
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(HomeActivity.class.getName(), waitForStarted(open(main)).getComponent().getClassName());
	}

	@Test
	public void loginRefused() {
		Activity login = login("13800000001", "");
		waitForToast("用户名或密码不能为空");
		// A wrong password draws a different toast, and the screen neither moves on nor closes.
		type(login, R.id.id_edit_login_password, "wrong123");
		login.findViewById(R.id.id_txt_login_login).performClick();
		waitForToast("手机号或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgottenPassword() {
		Activity login = start(LoginActivity.class);
		login.findViewById(R.id.id_login_forget_pass).performClick();
		Activity verify = open(waitForStarted(login));
		// The verify screen uses the register screen's field ids, which lets enterPhone drive it;
		// its title shows which step it is.
		assertEquals("验证手机号码", visibleText(verify.findViewById(R.id.top_title)).trim());
		Activity change = open(enterCode(enterPhone(verify, "13800000002"), "13800000002"));
		assertEquals(ChangePassActivity.class, change.getClass());
		// Reached this way, the change screen hides the old-password row and asks only for the new
		// password twice.
		assertEquals(View.GONE, change.findViewById(R.id.id_linear_old_pass).getVisibility());
		type(change, R.id.id_edit_change_pass_new, "new12345");
		type(change, R.id.id_edit_change_pass_confirm_new, "new12345");
		change.findViewById(R.id.id_txt_change_pass_comfirm).performClick();
		waitForToast("修改成功");
		assertTrue(change.isFinishing());
		// The new password logs in and a different one is refused, so the service kept the change.
		assertEquals(MainActivity.class.getName(), waitForStarted(login("13800000002", "new12345")).getComponent().getClassName());
		login("13800000002", "xyz12345");
		waitForToast("手机号或密码错误");
	}

	@Test
	public void changePassword() {
		// Logs in as user 1 by writing the local values directly, without going through the login
		// screen.
		loginAs("1", "13800000001", true);
		Activity change = changePass("abc12345", "new12345", "new12345");
		waitForToast("修改成功");
		assertTrue(change.isFinishing());
		assertEquals(ServiceStub.md5("new12345"), service.store().user("1").get("password").getAsString());
	}

	@Test
	public void changePasswordRefused() {
		loginAs("1", "13800000001", true);
		// Mismatched new passwords are refused first; the wrong-old-password case then runs on a
		// fresh screen.
		changePass("abc12345", "new12345", "new54321");
		waitForToast("两次新密码不一样");
		Activity change = changePass("wrong123", "new12345", "new12345");
		waitForToast("原密码错误");
		assertFalse(change.isFinishing());
		// Neither refusal touched the stored hash, which is still that of abc12345.
		assertEquals(ServiceStub.md5("abc12345"), service.store().user("1").get("password").getAsString());
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the phone on the register (or verify) screen and goes on to the code screen. */
	private static Activity enterPhone(Activity register, String phone) {
		type(register, R.id.id_edit_register_mobile, phone);
		register.findViewById(R.id.id_txt_register_next).performClick();
		Activity code = open(waitForStarted(register));
		assertEquals(IdentifyValideCodeActivity.class, code.getClass());
		return code;
	}

	/** Waits for the code screen's SMS request, types the code the phone got, and returns the next screen's intent. */
	private static Intent enterCode(Activity code, String phone) {
		// Passes once no dialog is showing, and at once if no dialog was ever shown.
		waitFor("the SMS code", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d == null || !d.isShowing();
			}
		});
		// find returns null when the phone has no sms record yet, and this line then throws.
		type(code, R.id.id_edit_identify_code_code, service.store().find("sms", "phone", phone).get("code").getAsString());
		code.findViewById(R.id.id_txt_identify_code_next).performClick();
		return waitForStarted(code);
	}

	/** Waits until the code screen holds the code the service sent to the phone, and returns it. */
	private static String waitForSms(final Activity code, final String phone) throws Exception {
		// Reads the screen's private code field by reflection, so renaming that field makes this
		// helper throw NoSuchFieldException.
		final Field sent = IdentifyValideCodeActivity.class.getDeclaredField("code");
		sent.setAccessible(true);
		waitFor("the SMS code", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JsonObject sms = service.store().find("sms", "phone", phone);
				// Requiring both values to match covers the gap between the service recording a
				// code and the screen receiving it.
				return sms != null && sms.get("code").getAsString().equals(sent.get(code));
			}
		});
		return (String) sent.get(code);
	}

	/**
	 * Clicks login without waiting; callers wait for the toast or the started screen they expect.
	 */
	private static Activity login(String phone, String pass) {
		Activity login = start(LoginActivity.class);
		type(login, R.id.id_edit_login_username, phone);
		type(login, R.id.id_edit_login_password, pass);
		login.findViewById(R.id.id_txt_login_login).performClick();
		return login;
	}

	/**
	 * Each call starts a fresh change screen and clicks confirm without waiting for the outcome.
	 */
	private static Activity changePass(String old, String new1, String new2) {
		Activity change = start(ChangePassActivity.class);
		type(change, R.id.id_edit_change_pass_old, old);
		type(change, R.id.id_edit_change_pass_new, new1);
		type(change, R.id.id_edit_change_pass_confirm_new, new2);
		change.findViewById(R.id.id_txt_change_pass_comfirm).performClick();
		return change;
	}
}
