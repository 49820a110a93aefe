/*
 * Shows the property regulations page in a WebView whose address comes from a SOAP call, and
 * reloads it on pull-to-refresh. findViews sets up the WebView and swipe layout, then starts a
 * thread that runs PropertyGetRegulation. That method stores the reply in data and posts arg1 = 1
 * to handler, which parses a PropertyGetRegulationVO, keeps its URL in url and loads it. The swipe
 * spinner follows the WebView's page-load progress, not the SOAP call.
 */
package com.dramero.louyu.activity.property;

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
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.PropertyGetRegulationVO;

import org.ksoap2.serialization.SoapObject;

/**
 * 物业规章制度
 */
public class PropertyInstitutionActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener{

    private TextView btn_left,btn_right,txt_title;
    private WebView webView;
    /**
     * Holds the URL from the last successful reply; onRefresh reloads whatever is stored here.
     */
    private String  url="";
    /**
     * Raw reply from PropertyGetRegulation. It is set on the worker thread before the result
     * message is posted.
     */
    String data = null;
    private SwipeRefreshLayout mSwipeLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_institution);
        App.getInstance().addActivity(this);
        findViews();
    }
    private void findViews(){
        btn_left=(TextView)findViewById(R.id.top_left_btn);
        btn_right=(TextView)findViewById(R.id.top_right_btn);
        txt_title=(TextView)findViewById(R.id.top_title);
        txt_title.setText("规章制度");
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
            }
        });

        webView = (WebView)findViewById(R.id.id_webview_property_institution);
        mSwipeLayout =(SwipeRefreshLayout)findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        // These four colors cycle in the pull-to-refresh spinner.
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        WebSettings settings = webView.getSettings();

        // JavaScript and DOM storage are turned on so that pages relying on scripts and web
        // storage can render inside the view.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NORMAL);

        //缓存机制
        settings.setDomStorageEnabled(true);

        settings.setAllowFileAccess(true);// 可以读取文件缓存

        // Returning true after loadUrl keeps link navigation inside this WebView instead of
        // passing the link to another app.
        webView.setWebViewClient(new
                                         WebViewClient(){
                                             public boolean shouldOverrideUrlLoading(WebView view, String url){
                                                 view.loadUrl(url);
                                                 return true;
                                             }
                                         }
        );

        webView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view,int process){
                // At 100 percent the spinner stops. Any lower value starts it if it is not already
                // showing, so both the first load and reloads display progress.
                if(process == 100){
                    mSwipeLayout.setRefreshing(false);
                }else{
                    if(!mSwipeLayout.isRefreshing()){
                        mSwipeLayout.setRefreshing(true);
                    }
                }
                super.onProgressChanged(view,process);
            }
        });
        // The URL is fetched off the main thread; PropertyGetRegulation posts the arg1 = 1 message
        // itself.
        new Thread(){
            public void run() {
                PropertyGetRegulation("PropertyGetRegulation");
                Message msg=handler.obtainMessage();
                // handler only reacts to arg1 = 1, so this arg1 = 3 message has no effect.
                msg.arg1=3;
                handler.sendMessage(msg);
            };
        }.start();
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.arg1==1){
                LogTrace.i("PropertyGetRegulation", "PropertyGetRegulation", data);
                if (data != null && !"".equals(data)) {

                    Gson gson = new Gson();
                    // The variable is final so the anonymous Runnable below can read it.
                    final PropertyGetRegulationVO propertyGetRegulationVO =gson.fromJson(data, PropertyGetRegulationVO.class);
                    if(propertyGetRegulationVO.getStatus()==1)
                    {
                        // The URL is kept so that onRefresh can reload the same page later without
                        // calling the service again.
                        url=propertyGetRegulationVO.getUrl();
                        // handler already runs on the main thread, so posting the load to the
                        // WebView only defers it to a later pass of the queue.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(propertyGetRegulationVO.getUrl().toString());
                            }
                        });

                    }else {
                        UtilManager.Toast(PropertyInstitutionActivity.this, propertyGetRegulationVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(PropertyInstitutionActivity.this, "服务器错误");
                }

            }

        }
    };
    /**
     * The request carries token, uid and timeStamp, and the token is computed from the same
     * millisecond value that is sent as timeStamp. The method blocks until CoolHttpUtil.getData
     * returns, so it runs on the worker thread.
     */
    public void PropertyGetRegulation(String methodName) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), "" + timeStamp));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
        rpc.addProperty("timeStamp", ""+timeStamp);
        data = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);

    }
    @Override
    public void onRefresh() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }
}
