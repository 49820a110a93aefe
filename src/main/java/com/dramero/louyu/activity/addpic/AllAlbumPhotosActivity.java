/*
 * Builds a photo picker over the device's image store. onCreate seeds picked from
 * Bimp.tempSelectBitmap, reads every image path newest first into photos, and shows them in a grid
 * whose adapter reads both lists. Taps toggle paths in picked and redraw the grid. Only the done
 * button writes picked back into the shared Bimp.tempSelectBitmap, so leaving any other way keeps
 * the earlier selection.
 */
package com.dramero.louyu.activity.addpic;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.photoutil.Bimp;
import com.dramero.louyu.photoutil.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：the device's photos in a grid. Tapping a photo picks or unpicks it (photos already in
 * Bimp.tempSelectBitmap start picked), up to six in all; "完成" makes the picks the selection and
 * finishes with RESULT_OK, "返回" leaves the selection as it was.
 */
public class AllAlbumPhotosActivity extends Activity {

	/**
	 * Cap on picked paths; a tap beyond it shows a toast instead of picking.
	 */
	private static final int LIMIT = 6;
	private final List<ImageItem> photos = new ArrayList<ImageItem>();
	/**
	 * Paths in the order they were picked; the grid frames and the done button both read it, and
	 * membership is checked by comparing path strings.
	 */
	private final List<String> picked = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_album_photos);
		App.getInstance().addActivity(this);
		((TextView) findViewById(R.id.top_title)).setText("相册");
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});
		findViewById(R.id.top_right_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new selection is rebuilt from the paths alone, in pick order.
				List<ImageItem> selection = new ArrayList<ImageItem>();
				for (String path : picked) {
					ImageItem item = new ImageItem();
					item.setImagePath(path);
					selection.add(item);
				}
				// Clear then addAll replaces the whole shared list, so photos selected before this
				// screen opened and then unpicked here drop out.
				Bimp.tempSelectBitmap.clear();
				Bimp.tempSelectBitmap.addAll(selection);
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});
		// Seeding from the current selection makes earlier picks show framed and count toward
		// LIMIT.
		for (ImageItem item : Bimp.tempSelectBitmap) {
			picked.add(item.getImagePath());
		}
		// Only the DATA column, the file path, is read, newest added first; a null cursor leaves
		// the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		while (cursor != null && cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.setImagePath(cursor.getString(0));
			photos.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}

		// Cell height is a third of the screen width, e.g. 1080 px gives 360 px cells and a 30 px
		// frame around picked photos.
		final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public Object getItem(int position) {
				return photos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused as they are, so padding and background are set on
				// every bind, not only for picked photos.
				ImageView image = convertView != null ? (ImageView) convertView : new ImageView(AllAlbumPhotosActivity.this);
				image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// A picked photo gets a blue frame.
				boolean isPicked = picked.contains(photos.get(position).getImagePath());
				int frame = isPicked ? cellSize / 12 : 0;
				image.setPadding(frame, frame, frame, frame);
				image.setBackgroundColor(isPicked ? getResources().getColor(R.color.blue) : Color.TRANSPARENT);
				// Media store paths are turned into file URIs for the image loader.
				ImageLoader.getInstance().displayImage("file://" + photos.get(position).getImagePath(), image);
				return image;
			}
		};
		GridView gridView = (GridView) findViewById(R.id.id_gridview_album);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position).getImagePath();
				// A picked path is removed; a new one is added only while fewer than LIMIT are
				// picked.
				if (picked.contains(path)) {
					picked.remove(path);
				} else if (picked.size() < LIMIT) {
					picked.add(path);
				} else {
					UtilManager.Toast(AllAlbumPhotosActivity.this, "最多选择" + LIMIT + "张图片");
				}
				// Redraws all cells so every frame matches picked.
				adapter.notifyDataSetChanged();
			}
		});
	}
}
