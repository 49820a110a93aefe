/*
 * Shows the privacy terms page in a WebView inside a pull-to-refresh layout. onCreate wires the
 * title bar and WebView, then either loads an address handed in by the caller right away or starts
 * a worker thread that asks the SOAP service for it. The worker stores the raw reply in the shared
 * data field and signals the main-thread handler. The handler parses that reply and loads the
 * returned address. onRefresh reloads whatever url currently holds.
 */
package com.dramero.louyu.activity.user;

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
import com.dramero.louyu.vo.URLGetTermsVO;

import org.ksoap2.serialization.SoapObject;

/**
 * 
 * 隐私条款界面
 * 
 */
public class PrivacyItemActivity extends Activity implements
		SwipeRefreshLayout.OnRefreshListener {
	private TextView btn_left;// 标题栏左侧按钮
	private TextView btn_right;// 标题栏右侧按钮
	private TextView txt_title;// 标题栏标题
	private WebView webView;// 隐私条款界面加载的WebView
	/**
	 * Address currently shown. It is filled from the intent extra or from the service reply, and
	 * onRefresh reloads it.
	 */
	private String url="";
	private SwipeRefreshLayout mSwipeLayout;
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
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The fade animation replaces the default close transition, and it has to be
				// called right after finish() to apply to this exit.
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("隐私条款");

		// 隐私条款WebView
		webView = (WebView) findViewById(R.id.id_webview_property_institution);
		mSwipeLayout= (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		// The spinner cycles through these four colours while a load is in progress.
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		WebSettings settings = webView.getSettings();
		// JavaScript and DOM storage are turned on so that pages relying on scripts or local
		// storage render inside this view.
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置 缓存模式
		// 开启DOM
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Calling loadUrl here and returning true keeps every followed link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {  
			   @Override  
			   public void onProgressChanged(WebView view, int newProgress) {  
					// Load progress drives the swipe spinner. Any value below 100 shows it and 100
					// hides it, so both the first load and a pull-to-refresh end with the spinner
					// stopped.
					if (newProgress == 100) {
						// 加载完毕
						mSwipeLayout.setRefreshing(false);
					} else {
						// The spinner is only switched on when it isn't already running, so
						// repeated progress callbacks don't restart it.
						if(!mSwipeLayout.isRefreshing()) {
							mSwipeLayout.setRefreshing(true);
						}
					}
			     super.onProgressChanged(view, newProgress);  
			    }  
			});
		// A caller that already has the page's address (AboutUsActivity) hands it in "url".
		String given = getIntent().getStringExtra("url");
		// A non-empty extra skips the service call entirely. url is assigned before onRefresh so
		// that the posted load sees the new address.
		if (given != null && !"".equals(given)) {
			url = given;
			onRefresh();
			return;
		}
		// The network call runs off the main thread. The WebView and toasts are touched only
		// later, inside handler.
		new Thread(){
			public void run(){
				URLGetTerms("URLGetTerms");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
	    }.start();
	}
	/**
	 * 查询隐私条款
	 * @param methodName 查询的方法名称
	 */
	public void URLGetTerms(String methodName) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		// This runs on the worker thread. data is assigned before the message is sent, so the
		// handler reads this reply.
		data = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Raw reply text passed from the worker thread to handler. A null or empty reply is reported
	 * as a server error.
	 */
	String data = null;

	/**
	 * The handler is created on the main thread while the activity is constructed, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				LogTrace.i("URLGetTerms", "URLGetTerms", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					URLGetTermsVO urlGetTermsVO = gson.fromJson(data, URLGetTermsVO.class);
					// Status 1 means success. Any other status shows the reply's msg text as a
					// toast.
					if (urlGetTermsVO.getStatus() == 1) {
						URLGetTermsVO.ModelEntity modelEntity = urlGetTermsVO.getModel();
						url = modelEntity.getUrl();
						// The url field is replaced by the returned address, so a later
						// pull-to-refresh reloads the same page.
						webView.post(new Runnable() {
							
							@Override
							public void run() {
								webView.loadUrl(url);
								
							}
						});
					} else {
						UtilManager.Toast(PrivacyItemActivity.this, urlGetTermsVO.getMsg());
					}
				} else {
					UtilManager.Toast(PrivacyItemActivity.this, "服务器错误");
				}
			}
		}
	};
	@Override
	public void onRefresh() {
		// The load is posted to the WebView's queue on the main thread rather than run inline, so
		// it also works when called during setup.
		webView.post(new Runnable() {
			
			@Override
			public void run() {
				webView.loadUrl(url);
				
			}
		});
	}
}
