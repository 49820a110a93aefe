/*
 * Shows the app's "About us" page. findViews wires the title bar and rows, then starts a worker
 * thread that runs GetAboutUs. GetAboutUs makes a SOAP call, stores the reply text in the shared
 * data field and posts a message to the main-thread handler. The handler parses that JSON and
 * fills the Weibo, website, WeChat and slogan texts. It also stores the service URL that the
 * privacy row passes on to PrivacyActivity.
 */
package com.dramero.louyu.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.GetAboutUsVO;

import org.ksoap2.serialization.SoapObject;

public class AboutUsActivity extends Activity implements View.OnClickListener {

    private TextView btn_left;
    private TextView btn_right;
    private TextView txt_title;//标题

    /**
     * declare for this page.
     */
    private TextView txt_weibo;//新浪微博
    private TextView txt_weichat;//微信公众号
    private TextView txt_website;//楼语官网
    private LinearLayout txt_advice;// 问题反馈
    private LinearLayout txt_privacy;// 服务协议
    private TextView txt_version;//楼语版本
    private TextView txt_slogen;//标语

    /**
     * webservice
     */
    private String url="";
    /**
     * Written on the worker thread in GetAboutUs and read by the handler on the main thread. It is
     * assigned before the message is sent, so the handler always sees the reply to the request
     * that posted it.
     */
    String data=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        App.getInstance().addActivity(this);
        findViews();
    }

    private void findViews(){
        btn_left= (TextView) findViewById(R.id.top_left_btn);
        btn_right= (TextView) findViewById(R.id.top_right_btn);

        txt_title= (TextView) findViewById(R.id.top_title);
        txt_title.setText("关于我们");

        btn_left.setOnClickListener(this);

        txt_weibo= (TextView) findViewById(R.id.id_txt_about_weibo);
        txt_weichat= (TextView) findViewById(R.id.id_txt_about_weichat);
        txt_website= (TextView) findViewById(R.id.id_txt_about_website);
        txt_advice= (LinearLayout) findViewById(R.id.id_linear_about_advice);
        txt_privacy= (LinearLayout) findViewById(R.id.id_linear_about_privacy);
        txt_version= (TextView) findViewById(R.id.id_txt_aboue_version);
        txt_slogen= (TextView) findViewById(R.id.id_txt_about_us_slogen);

        txt_advice.setOnClickListener(this);
        txt_privacy.setOnClickListener(this);

        // If the version lookup throws, the stack trace is printed and the version text keeps
        // whatever the layout set.
        try {
            txt_version.setText("楼语"+UtilManager.getVersionName(this));
        }catch (Exception e){
            e.printStackTrace();
        }

        /**
         * 获取数据
         */
        UtilManager.showpProgressDialog("loading...", AboutUsActivity.this);
        // The network call runs off the main thread. GetAboutUs has already posted an arg1=1
        // message before this arg1=3 one. The handler hides the progress dialog for both but
        // parses only arg1=1.
        new Thread(){
            @Override
            public void run() {
                GetAboutUs("UserGetAboutInfo");

                Message message = handler.obtainMessage();
                message.arg1 = 3;
                handler.sendMessage(message);
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_left_btn:
                finish();
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_linear_about_advice:
                startActivity(new Intent(AboutUsActivity.this,FeedbackAdviceActivity.class));
                overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
                break;
            case R.id.id_linear_about_privacy:
                Intent intent=new Intent(AboutUsActivity.this,PrivacyActivity.class);
                // Passes whatever the last successful response stored. Before a reply arrives, or
                // after a failed one, url still holds its initial empty string.
                intent.putExtra("url",url);
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
                break;
        }
    }

    /**
     * Built during construction, which runs on the main thread, so handleMessage runs there too
     * and may touch the views. Every message hides the progress dialog, whatever its arg1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            if (msg.arg1 == 1){
                LogTrace.i("GetAboutUs","GetAboutUs",data);
                // A null or empty reply, as when the SOAP call returns nothing, shows the
                // server-error toast and leaves the views unchanged.
                if (data!=null && !"".equals(data)){
                    Gson gson=new Gson();
                    GetAboutUsVO getAboutUsVO=gson.fromJson(data,GetAboutUsVO.class);
                    // Only status 1 fills the views and url. Any other status shows the server's
                    // msg text instead.
                    if (getAboutUsVO.getStatus() == 1){
                        GetAboutUsVO.ModelEntity modelEntity=getAboutUsVO.getModel();
                        txt_weibo.setText(modelEntity.getSinaweibo());
                        txt_website.setText(modelEntity.getWebsite());
                        txt_weichat.setText(modelEntity.getWxpublic());
                        url=modelEntity.getService();
                        txt_slogen.setText(modelEntity.getSlogan());
                    }else {
                        UtilManager.Toast(AboutUsActivity.this,getAboutUsVO.getMsg());
                    }
                }else {
                    UtilManager.Toast(AboutUsActivity.this,"服务器错误");
                }
            }
        }
    };

    /**
     * 获取数据
     * @param methodName
     */
    public void GetAboutUs(String methodName) {
        // Runs on the worker thread. The same timeStamp value goes into both the token computation
        // and the timeStamp property, together with the uid read from local storage.
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), "" + timeStamp));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        data=CoolHttpUtil.getData(methodName,rpc);

        // This arg1=1 message is the only one the handler parses. It is sent after data is set.
        Message message=handler.obtainMessage();
        message.arg1=1;
        handler.sendMessage(message);
    }
}
