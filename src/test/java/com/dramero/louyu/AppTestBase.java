package com.dramero.louyu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.SPUtil;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.Callable;

import servicestub.ServiceStub;

/**
 * Runs the app's screens under Robolectric against the in-process service stand-in: the screens
 * call the service on their own threads and post the answers to the main looper, which the tests
 * run until what they wait for has happened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static ServiceStub service;

	@BeforeClass
	public static void startService() {
		service = ServiceStub.start(0);
		CoolHttpUtil.endPoint = service.endPoint();
	}

	@AfterClass
	public static void stopService() {
		service.stop();
	}

	@Before
	public void resetService() {
		service.reset();
		CoolHttpUtil.endPoint = service.endPoint();
	}

	/** Makes every call get this result text (a gateway's error page, or nothing) until the next test. */
	protected static void answerAll(String result) throws IOException {
		File dir = new File(System.getProperty("louyu.oss.dir", System.getProperty("java.io.tmpdir") + "/louyu-oss"));
		dir.mkdirs();
		File reply = File.createTempFile("reply", ".xml", dir);
		reply.deleteOnExit();
		Writer out = new OutputStreamWriter(new FileOutputStream(reply), "UTF-8");
		out.write("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><R><Result>"
				+ result.replace("&", "&amp;").replace("<", "&lt;") + "</Result></R></soap:Body></soap:Envelope>");
		out.close();
		CoolHttpUtil.endPoint = service.endPoint().replaceAll("/service.*", "/files/" + reply.getName());
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in as a seeded user, as LoginActivity leaves it; bound when the seed binds the user. */
	protected static void loginAs(String uid, String phone, boolean bound) {
		SPUtil.insertDataToLoacl(context(), "firstin", "true");
		SPUtil.insertDataToLoacl(context(), "loginTag", "true");
		SPUtil.insertDataToLoacl(context(), "uid", uid);
		SPUtil.insertDataToLoacl(context(), "phone", phone);
		if (bound) {
			SPUtil.insertDataToLoacl(context(), "bind", "true");
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		T activity = controller.setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(context(), type));
	}

	/** Starts the activity the intent names, as the system would. */
	protected static Activity open(Intent intent) {
		try {
			return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until the activity has started another one, and returns its intent. */
	protected static Intent waitForStarted(final Activity activity) {
		final Intent[] started = new Intent[1];
		waitFor("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Waits until the list shows the given number of rows between its header and footer. */
	protected static void waitForRows(final ListView list, final int rows) {
		waitFor(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - 2 == rows;
			}
		});
	}

	/** Writes an 800 by 600 JPEG photo to the file, making its folder if need be. */
	protected static File jpeg(File file) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Adds a notice for the user to the service's store. */
	protected static void notice(int uid, int type, String title, String aboutUrl) {
		JsonObject n = new JsonObject();
		n.addProperty("uid", uid);
		n.addProperty("type", type);
		n.addProperty("title", title);
		n.addProperty("content", title);
		n.addProperty("aboutId", "");
		n.addProperty("aboutUrl", aboutUrl);
		n.addProperty("isShow", 0);
		n.addProperty("createTime", "2016-03-10 09:00");
		service.store().insert("notice", n);
	}

	/** Waits until a toast with the given text has been shown. */
	protected static void waitForToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** No thread but this one is running the app's code (its service calls have answered). */
	protected static boolean appThreadsDone() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				if (t.getKey() != Thread.currentThread() && e.getClassName().startsWith("com.dramero.louyu.")) {
					return false;
				}
			}
		}
		return true;
	}

	/** Waits until the view shows text containing the given part. */
	protected static void waitForText(final Activity activity, final String part) {
		waitFor("text " + part, new Callable<Boolean>() {
			public Boolean call() {
				return visibleText(activity.getWindow().getDecorView()).contains(part);
			}
		});
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the visible TextViews under the view, one per line. */
	public static String visibleText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
