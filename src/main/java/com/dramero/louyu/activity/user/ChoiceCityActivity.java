/*
 * Presents the fixed city list from resources and returns the tapped one to its caller. Each entry
 * is split on its comma into a shown name and a code, and the result intent carries both; back
 * finishes without a result.
 */
package com.dramero.louyu.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dramero.louyu.R;
import com.dramero.louyu.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：lists the cities of R.array.city_list ("名称,区号") and returns the one tapped with
 * RESULT_OK and the extras "city" and "code".
 */
public class ChoiceCityActivity extends Activity {

	/**
	 * Kept whole so the click handler can recover the code; list positions match indexes here
	 * because names is built in the same order.
	 */
	private String[] cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_list);
		App.getInstance().addActivity(this);
		((TextView) findViewById(R.id.top_title)).setText("选择城市");
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});
		cities = getResources().getStringArray(R.array.city_list);
		List<String> names = new ArrayList<String>();
		for (String city : cities) {
			// Only the text before the first comma is shown, e.g. "name,code" shows "name".
			names.add(city.split(",")[0]);
		}
		ListView listView = (ListView) findViewById(R.id.id_listview_choice);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("city", cities[position].split(",")[0]);
				// Index 1 is the text after the first comma, returned as "code".
				intent.putExtra("code", cities[position].split(",")[1]);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});
	}
}
