/*
 * Lets the user type a complaint or suggestion, submits it to a SOAP service on a worker thread,
 * and reports the result on the main thread. A tap on submit shows a progress dialog and starts a
 * thread that calls AddPropertyAdvice. That method stores the raw reply in data and posts arg1 = 1
 * to handler, which parses a PublicVO and either closes the screen or shows the server's message.
 */
package com.dramero.louyu.activity.property;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.PublicVO;

import org.ksoap2.serialization.SoapObject;

/**
 * 投诉建议
 */
public class PropertyAdviceActivity extends Activity {

    private TextView btn_left,btn_right,txt_title;
    private EditText et_content;
    /**
     * Raw reply of the last submit. It is assigned on the worker thread before the arg1 = 1
     * message is sent, so handler reads the current value; it stays null until a submit completes.
     */
    String data=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_advice);
        App.getInstance().addActivity(this);
        findViews();
    }
    private void findViews(){
        btn_left=(TextView)findViewById(R.id.top_left_btn);
        btn_right=(TextView)findViewById(R.id.top_right_btn);
        txt_title=(TextView)findViewById(R.id.top_title);
        txt_title.setText("投诉建议");
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
            }
        });

        et_content=(EditText)findViewById(R.id.id_property_service_advice_content);

        //提交按钮
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText("提交");
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty rejects only zero-length text, so input made only of spaces is
                // still submitted.
                if(!TextUtils.isEmpty(et_content.getText().toString())){
                    UtilManager.showpProgressDialog("loading...",PropertyAdviceActivity.this);
                    new Thread(){
                        public void run() {
                            // This call waits for the network reply. AddPropertyAdvice posts the
                            // arg1 = 1 result message itself before this thread continues.
                            AddPropertyAdvice("PropertyComplain",et_content.getText().toString());
                            Message msg=handler.obtainMessage();
                            // handler has no branch for 3, so this message only reaches the
                            // unconditional hideProgressDialog call.
                            msg.arg1=3;
                            handler.sendMessage(msg);
                        };
                    }.start();

                }
                else {
                    UtilManager.Toast(PropertyAdviceActivity.this,"未输入任何内容");
                }
            }
        });
    }
    /**
     * The handler is created with the activity on the main thread and is bound to that looper, so
     * the toasts and finish() calls run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This runs for every message, so whichever of the two messages arrives first
            // dismisses the dialog.
            UtilManager.hideProgressDialog();
            if(msg.arg1==1){
                LogTrace.i("AddPropertyAdvice", "AddPropertyAdvice", data);
                if (data != null && !"".equals(data)) {

                    Gson gson = new Gson();
                    PublicVO  publicVO=gson.fromJson(data,PublicVO.class);
                    // Status 1 means success: the user is thanked and the screen closes. Any other
                    // status shows the server's msg text and keeps the typed content.
                    if(publicVO.getStatus() == 1){
                        UtilManager.Toast(PropertyAdviceActivity.this, "感谢您的建议");
                        finish();
                        overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                    }
                    else {
                        UtilManager.Toast(PropertyAdviceActivity.this, publicVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(PropertyAdviceActivity.this, "服务器错误");
                }
            }

        }
    };

    /**
     * The SOAP request is named by methodName and carries a token computed from the current
     * millisecond time, the stored uid, that same time as timeStamp, and the content. It waits for
     * CoolHttpUtil.getData to return, so it is called from a worker thread.
     */
    public void AddPropertyAdvice(String methodName,String content) {
            SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
            long timeStamp = System.currentTimeMillis();
            rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), "" + timeStamp));
            rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
            rpc.addProperty("timeStamp", ""+timeStamp);
            rpc.addProperty("content", content);
            data = CoolHttpUtil.getData(methodName, rpc);
            Message msg = handler.obtainMessage();
            msg.arg1 = 1;
            handler.sendMessage(msg);
    }
}
