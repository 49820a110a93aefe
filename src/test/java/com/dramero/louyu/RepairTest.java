/*
 * Exercises the repair list, the shared compose screen used for repairs and forum posts, photo
 * picking from the album, and the repair details with its evaluation popup. Before each test a
 * content provider registered under the media store authority holds three generated JPEGs, and
 * uploaded photos are redirected by a system property into a temporary OSS folder. The static
 * selection list Bimp.tempSelectBitmap is shared by the compose, album and gallery screens, so it
 * is cleared first and read directly by some tests. The post helper publishes the text and waits
 * until every uploaded photo key exists as a file in that folder.
 */
package com.dramero.louyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dramero.louyu.activity.addpic.AddTopicsAndPrepairActivity;
import com.dramero.louyu.activity.property.PropertyRepairActivity;
import com.dramero.louyu.photoutil.Bimp;
import com.dramero.louyu.view.XListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Repairs and posting with photos, as user 1 (room 1), with three photos on the device. */
public class RepairTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Folder that receives uploaded photos; each image key in a posted row is a path relative to
	 * it.
	 */
	private File oss;

	/** The device's media store: the photos inserted, newest first. */
	public static class Photos extends ContentProvider {
		/**
		 * Rows of id and file path, kept newest first by inserting at index 0.
		 */
		private final List<Object[]> inserted = new ArrayList<Object[]>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ids count up from 1 with each insert, so after three inserts the rows are 3, 2, 1,
		 * pointing to IMG_2, IMG_1 and IMG_0.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(0, new Object[] {inserted.size() + 1, values.getAsString(MediaStore.Images.Media.DATA)});
			return Uri.withAppendedPath(uri, "" + inserted.size());
		}

		/**
		 * Projection, selection and order are ignored: every query returns every row with the id
		 * and data columns.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
			for (Object[] row : inserted) {
				c.addRow(row);
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void photosOnDevice() throws Exception {
		oss = tmp.newFolder("oss");
		// Points uploads at the temporary folder; the @After method clears the property so it does
		// not leak into other tests.
		System.setProperty("louyu.oss.dir", oss.getPath());
		// The selection list is static and outlives a test, so picks from an earlier test would
		// otherwise show up here.
		Bimp.tempSelectBitmap.clear();
		// Registers the provider under the media store authority so the app's album reads these
		// rows.
		Robolectric.buildContentProvider(Photos.class).create(MediaStore.AUTHORITY);
		for (int i = 0; i < 3; i++) {
			File f = jpeg(tmp.newFile("IMG_" + i + ".jpg"));
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getPath());
			context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	@After
	public void defaultOssDir() {
		System.clearProperty("louyu.oss.dir");
	}

	@Test
	public void repairWithTwoAlbumPhotosPostedAndListedEmptyRefused() {
		loginAs("1", "13800000001", true);
		// The list is built as a controller so it can be paused and resumed later to make it load
		// again.
		ActivityController<PropertyRepairActivity> list = Robolectric.buildActivity(PropertyRepairActivity.class).setup();
		final XListView rows = (XListView) list.get().findViewById(R.id.ll_main_listView);
		// The service already holds one repair for user 1.
		waitForRows(rows, 1);
		list.get().findViewById(R.id.top_right_btn).performClick();
		// The top right button starts the compose screen; its intent is awaited and then built
		// into a controller.
		ActivityController<AddTopicsAndPrepairActivity> c = compose(waitForStarted(list.get()));
		assertEquals("我要报修", ((TextView) c.get().findViewById(R.id.top_title)).getText().toString());
		// Submitting with no text and no photos is refused with the length-or-empty message.
		c.get().findViewById(R.id.top_right_btn).performClick();
		assertEquals("有内容未填写或填写错误，注意控制内容在300字以内。", latestToast());
		pickFromAlbum(c, 2);
		((EditText) c.get().findViewById(R.id.id_edit_community_topics_content)).setText("   ");
		// Text of only spaces gets a different refusal from the empty case above.
		c.get().findViewById(R.id.top_right_btn).performClick();
		waitForToast("请描述一下");
		JsonObject r = post(c, "repair", "阳台窗户关不上了"); // the retry sends its two photos once
		assertEquals(2, images(r).length);
		assertNotEquals(images(r)[0], images(r)[1]);
		// Pausing and resuming the list reloads it, so the new repair appears as a second row.
		list.pause().resume();
		waitForRows(rows, 2);
		View row = rows.getAdapter().getView(1, null, rows);
		String text = visibleText(row);
		assertTrue(text, text.contains("阳台窗户关不上了") && text.contains("待处理"));
		// The new row is shown with its text and a pending status.
		assertEquals(View.VISIBLE, row.findViewById(R.id.id_linear_listitem_property_repair).getVisibility());
	}

	@Test
	public void anErrorPageShowsTheServerError() throws Exception {
		loginAs("1", "13800000001", true);
		answerAll("<html><body>502 Bad Gateway</body></html>");
		start(PropertyRepairActivity.class);
		waitForToast("服务器错误");
	}

	@Test
	public void forumPostWithTwoAlbumPhotosKept() {
		loginAs("1", "13800000001", true);
		ActivityController<AddTopicsAndPrepairActivity> c = compose(
				new Intent(context(), AddTopicsAndPrepairActivity.class).putExtra("fromkey", "bar"));
		assertEquals("我要爆料", ((TextView) c.get().findViewById(R.id.top_title)).getText().toString());
		pickFromAlbum(c, 2);
		JsonObject bar = post(c, "bar", "小区的樱花开了");
		assertEquals(1, bar.get("uid").getAsInt());
		// Forum photo keys are stored under lyapp/bar/.
		for (String key : images(bar)) {
			assertTrue(key, key.startsWith("lyapp/bar/"));
		}
		assertEquals(2, images(bar).length);
	}

	@Test
	public void pickedPhotoRemovedBeforePosting() {
		loginAs("1", "13800000001", true);
		ActivityController<AddTopicsAndPrepairActivity> c = compose(
				new Intent(context(), AddTopicsAndPrepairActivity.class).putExtra("fromkey", "prepair"));
		pickFromAlbum(c, 2);
		// The second picked photo is the one expected to survive deleting the first.
		String kept = Bimp.tempSelectBitmap.get(1).getImagePath();
		GridView grid = (GridView) c.get().findViewById(R.id.noScrollgridview);
		// Clicking a picked photo, position 0, opens the gallery, which titles itself with the
		// position out of the count.
		grid.performItemClick(null, 0, 0);
		Activity gallery = open(waitForStarted(c.get()));
		assertEquals("1/2", ((TextView) gallery.findViewById(R.id.top_title)).getText().toString());
		// The gallery's top right button removes the shown photo and closes the gallery.
		gallery.findViewById(R.id.top_right_btn).performClick();
		assertTrue(gallery.isFinishing());
		// Resuming the compose screen refreshes its grid from the shared selection list.
		c.pause().resume();
		assertEquals(2, grid.getAdapter().getCount()); // the one photo left and the add cell
		assertEquals(kept, Bimp.tempSelectBitmap.get(0).getImagePath());
		assertEquals(1, images(post(c, "repair", "门锁坏了")).length);
	}

	@Test
	public void detailsShowRequestPhotosStatusAndEvaluationSent() {
		loginAs("1", "13800000001", true);
		// Two image keys are added to the seeded repair so the details grid has photos to show.
		service.store().byId("repair", "1").addProperty("images", "lyapp/repair/1/a.jpg,lyapp/repair/1/b.jpg");
		Activity list = start(PropertyRepairActivity.class);
		XListView rows = (XListView) list.findViewById(R.id.ll_main_listView);
		waitForRows(rows, 1);
		rows.performItemClick(null, 1, 1);
		final Activity d = open(waitForStarted(list));
		waitForText(d, "厨房水龙头漏水，麻烦师傅来看一下。");
		assertEquals("已完成", ((TextView) d.findViewById(R.id.id_txt_property_repair_status)).getText().toString());
		ListAdapter photos = ((GridView) d.findViewById(R.id.id_gridview_property_repair_details)).getAdapter();
		assertEquals(2, photos.getCount());
		// Grid items are full URLs: the endpoint with /service and what follows removed, then
		// /files/ and the key.
		assertEquals(service.endPoint().replaceAll("/service.*", "") + "/files/lyapp/repair/1/b.jpg", photos.getItem(1));

		// Zero stars is refused with a message that the score must be above 0.
		evaluate(d, 0, "");
		assertEquals("评分需大于0", latestToast());
		evaluate(d, 4, "师傅很专业");
		waitForToast("评分成功");
		waitFor("the evaluate button gone", new Callable<Boolean>() {
			public Boolean call() {
				return d.findViewById(R.id.id_btn_property_repair_scoles).getVisibility() == View.GONE;
			}
		});
		// After a successful evaluation the button is hidden and the details rating shows the four
		// stars given.
		assertEquals(4f, ((RatingBar) d.findViewById(R.id.id_rbt_repair_details)).getRating(), 0);
		JsonObject r = service.store().byId("repair", "1");
		assertEquals("4.0", r.get("score").getAsString());
		assertEquals("师傅很专业", r.get("evaluation").getAsString());
	}

	/**
	 * idle() runs the screen's queued startup work before the test clicks anything.
	 */
	private static ActivityController<AddTopicsAndPrepairActivity> compose(Intent intent) {
		ActivityController<AddTopicsAndPrepairActivity> c = Robolectric.buildActivity(AddTopicsAndPrepairActivity.class, intent).setup();
		idle();
		return c;
	}

	/** Opens the album from the compose screen's add cell, picks the n newest photos and comes back. */
	private static void pickFromAlbum(ActivityController<AddTopicsAndPrepairActivity> c, int n) {
		((GridView) c.get().findViewById(R.id.noScrollgridview)).performItemClick(null, Bimp.tempSelectBitmap.size(), 0);
		// The add cell opens a popup whose photo item starts the album.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Activity album = open(waitForStarted(c.get()));
		GridView grid = (GridView) album.findViewById(R.id.id_gridview_album);
		// The album lists all three photos from the provider.
		assertEquals(3, grid.getAdapter().getCount());
		for (int i = 0; i < n; i++) {
			grid.performItemClick(null, i, i);
		}
		album.findViewById(R.id.top_right_btn).performClick();
		assertTrue(album.isFinishing());
		// Resuming the compose screen shows n photos plus the add cell, hence n + 1 grid items.
		c.pause().resume();
		assertEquals(n + 1, ((GridView) c.get().findViewById(R.id.noScrollgridview)).getAdapter().getCount());
	}

	/** Writes the text, publishes, and answers the row the service now holds once its photos are all uploaded. */
	private JsonObject post(ActivityController<AddTopicsAndPrepairActivity> c, final String table, String text) {
		// The row count before publishing gives the index at which the new row is expected.
		final int before = service.store().table(table).size();
		((EditText) c.get().findViewById(R.id.id_edit_community_topics_content)).setText(text);
		c.get().findViewById(R.id.top_right_btn).performClick();
		waitForToast("发布成功,下拉刷新可查看");
		assertTrue(c.get().isFinishing());
		assertEquals(before + 1, service.store().table(table).size());
		final JsonObject row = service.store().table(table).get(before);
		assertEquals(text, row.get("content").getAsString());
		// Publishing finishes before the uploads do, so the row is returned only once each photo
		// key exists as a file under the OSS folder.
		waitFor("the photos in the OSS folder", new Callable<Boolean>() {
			public Boolean call() {
				for (String key : images(row)) {
					if (!new File(oss, key).isFile()) {
						return false;
					}
				}
				return true;
			}
		});
		return row;
	}

	/**
	 * The images field is one comma-separated string of keys.
	 */
	private static String[] images(JsonObject row) {
		return row.get("images").getAsString().split(",");
	}

	/**
	 * Opens the evaluation popup from the details screen, sets the stars and text, and confirms.
	 */
	private static void evaluate(Activity d, float stars, String text) {
		d.findViewById(R.id.id_btn_property_repair_scoles).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((RatingBar) pop.findViewById(R.id.id_rbt_pop_service_details)).setRating(stars);
		((EditText) pop.findViewById(R.id.id_edit_sign_in_activities_content)).setText(text);
		pop.findViewById(R.id.id_txt_pop_sign_in_confirm).performClick();
	}
}
