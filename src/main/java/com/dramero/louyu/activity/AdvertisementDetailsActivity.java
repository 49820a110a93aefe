package com.dramero.louyu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dramero.louyu.R;
import com.dramero.louyu.app.App;

/**
 * 详情页：shows the page at the "url" extra in a WebView under the title bar; links open in the
 * same WebView. The other detail pages (notification, property notice, service store) are this
 * screen under their own names.
 */
public class AdvertisementDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_details);
		App.getInstance().addActivity(this);
		((TextView) findViewById(R.id.top_title)).setText("详情");
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});
		WebView webView = (WebView) findViewById(R.id.id_webview_details);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url == null ? "" : url);
	}
}
