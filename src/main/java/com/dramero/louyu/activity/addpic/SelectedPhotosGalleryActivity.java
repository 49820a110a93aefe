/*
 * Previews one photo of the shared selection Bimp.tempSelectBitmap, at the index in the "ID" extra
 * (0 when absent), and lets the user delete it. Deleting changes the shared list in place and
 * finishes with RESULT_OK so the caller knows the selection changed; back leaves it untouched.
 */
package com.dramero.louyu.activity.addpic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.photoutil.Bimp;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the picked photo at index "ID" of Bimp.tempSelectBitmap; "删除" takes it out of the
 * selection and finishes with RESULT_OK.
 */
public class SelectedPhotosGalleryActivity extends Activity {

	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_photos_gallery);
		App.getInstance().addActivity(this);
		index = getIntent().getIntExtra("ID", 0);
		((TextView) findViewById(R.id.top_title)).setText((index + 1) + "/" + Bimp.tempSelectBitmap.size());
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
				// Removes by position through the int overload, changing the list that the
				// picked-photo grid adapter reads.
				Bimp.tempSelectBitmap.remove(index);
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});
		ImageLoader.getInstance().displayImage("file://" + Bimp.tempSelectBitmap.get(index).getImagePath(),
				(ImageView) findViewById(R.id.id_image_gallery));
	}
}
