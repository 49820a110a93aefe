/*
 * Shows the points-guide web page. When the screen is created, a background thread asks the SOAP
 * service URLGetVantagesRule for the page address, and the handler then loads that address into
 * the WebView on the UI thread. The address is kept in url so that pull-to-refresh can reload it.
 * The swipe layout's spinner follows the page's load progress rather than only the refresh
 * gesture.
 */
package com.dramero.louyu.activity.me;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.URLGetVantagesRuleVO;

import org.ksoap2.serialization.SoapObject;

public class ScolesWayActivity extends Activity implements
		SwipeRefreshLayout.OnRefreshListener {

	private TextView btn_left, btn_right;
	private TextView txt_title;
	String data = null;

	private WebView webView;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Empty until a service reply with status 1 sets it; onRefresh reloads whatever it holds.
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_institution);
		App.getInstance().addActivity(this);
		findViews();
	}

	private void findViews() {
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("积分攻略");

		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScolesWayActivity.this.finish();
				ScolesWayActivity.this.overridePendingTransition(
						R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});

		webView = (WebView) findViewById(R.id.id_webview_property_institution);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);

		mSwipeLayout.setOnRefreshListener(this);

		// Colors the refresh spinner cycles through while it shows.
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		WebSettings webSettings = webView.getSettings();

		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		// 设置缓存
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);

		// 让webview自己处理网页
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);
				return true;
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the spinner stops; any lower value turns it on if it is not already
				// showing, so loads started by links also show it.
				if (newProgress == 100) {
					mSwipeLayout.setRefreshing(false);
				} else {
					if (!mSwipeLayout.isRefreshing()) {
						mSwipeLayout.setRefreshing(true);
					}

				}
				super.onProgressChanged(view, newProgress);

			}
		});
		new Thread() {
			public void run() {
				URLGetVantagesRule("URLGetVantagesRule");
				// arg1 3 matches no branch in the handler, so this message has no effect.
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Bound to the main thread, so parsing and view calls here run on the UI thread; only arg1 1
	 * is handled.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				LogTrace.i("URLGetVantagesRule", "URLGetVantagesRule", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					final URLGetVantagesRuleVO urlGetVantagesRuleVO = gson.fromJson(data,
							URLGetVantagesRuleVO.class);
					if (urlGetVantagesRuleVO.getStatus() == 1) {
						URLGetVantagesRuleVO.ModelEntity modelEntity = urlGetVantagesRuleVO.getModel();
						url = modelEntity.getUrl();
						// Posting queues the load on the WebView's thread to run after the current
						// message finishes.
						webView.post(new Runnable() {

							@Override
							public void run() {
								webView.loadUrl(url);
							}
						});
						
					} else {
						UtilManager.Toast(ScolesWayActivity.this,
								urlGetVantagesRuleVO.getMsg());
					}
				} else {

					UtilManager.Toast(ScolesWayActivity.this, "服务器错误");
				}
			}
		}
	};

	/**
	 * 获取积分攻略
	 */
	public void URLGetVantagesRule(String METHOD_NAME) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, METHOD_NAME);

		// Blocking call, run from the thread started in findViews; the reply is left in data for
		// the handler.
		data = CoolHttpUtil.getData(METHOD_NAME, rpc);

		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	@Override
	public void onRefresh() {
		// Reloads the stored address; the progress callback then stops the spinner when loading
		// reaches 100.
		webView.post(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

}
