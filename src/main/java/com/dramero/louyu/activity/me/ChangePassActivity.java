/*
 * Changes the user's password in one of two modes chosen by the launching Intent. When key is
 * "pass", the old-password row is hidden and the request carries the phone number. Otherwise the
 * stored uid and the old password are sent. onClick checks the inputs, MD5-hashes the passwords
 * and runs ChangePass on a worker thread. ChangePass stores the SOAP reply in data and posts to
 * the main-thread handler, which shows the result and closes the page on success.
 */
package com.dramero.louyu.activity.me;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.MD5;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.SendSmsCodeVO;

import org.ksoap2.serialization.SoapObject;

public class ChangePassActivity extends Activity implements View.OnClickListener {

    private TextView btn_left;
    private TextView btn_right;
    private TextView txt_title;//标题

    /**
     * declare for this page.
     */
    private LinearLayout linear_old;//旧密码整体布局
    private EditText et_old;//输入旧密码
    private EditText et_new;//输入新密码
    private EditText et_confirm;//确认新密码
    private TextView txt_confirm;//确认修改

    /**
     * 忘记密码
     */
    private String key="";
    /**
     * Set with key in onCreate from the Intent extras. Both are null when the launching Intent
     * lacks the extra, so each use of key checks for null first.
     */
    private String phone="";

    /**
     * webservice
     */
    String data=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        App.getInstance().addActivity(this);
        key=getIntent().getStringExtra("key");
        phone=getIntent().getStringExtra("phone");
        findViews();
    }

    private void findViews(){
        btn_left= (TextView) findViewById(R.id.top_left_btn);
        btn_right= (TextView) findViewById(R.id.top_right_btn);

        txt_title= (TextView) findViewById(R.id.top_title);
        txt_title.setText("修改密码");

        et_old= (EditText) findViewById(R.id.id_edit_change_pass_old);
        et_new= (EditText) findViewById(R.id.id_edit_change_pass_new);
        et_confirm= (EditText) findViewById(R.id.id_edit_change_pass_confirm_new);
        txt_confirm= (TextView) findViewById(R.id.id_txt_change_pass_comfirm);
        linear_old= (LinearLayout) findViewById(R.id.id_linear_old_pass);

        txt_confirm.setOnClickListener(this);
        btn_left.setOnClickListener(this);

        // In "pass" mode the old-password row is hidden because that mode never reads or sends it.
        if (key!=null&&!"".equals(key)){
            if (key.equals("pass")){
                linear_old.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_left_btn:
                finish();
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_txt_change_pass_comfirm:
                // Fields are read once here. The final copies are what the worker threads below
                // capture.
                final String old=et_old.getText().toString();// 旧密码
                final String new1=et_new.getText().toString();// 新密码1
                final String new2=et_confirm.getText().toString();// 新密码2
                final MD5 md5=new MD5();// MD5加密

                // Same mode test as in findViews and ChangePass. The three must agree, or the
                // inputs checked would differ from the fields sent.
                if (key!=null&&!"".equals(key)&&key.equals("pass")){
                    // Both new fields must be non-empty and equal before any request starts.
                    // Otherwise a toast explains why and nothing is sent.
                    if (!TextUtils.isEmpty(new1)&&!TextUtils.isEmpty(new2)){
                        if (new1.equals(new2)){
                            UtilManager.showpProgressDialog("loading...", ChangePassActivity.this);
                            new Thread(){
                                @Override
                                public void run() {
                                    // Here the old password is passed as an empty string.
                                    // ChangePass ignores it in this mode and sends phone instead.
                                    ChangePass("UpdatePassword","",md5.getMD5ofStr(new1));

                                    // arg1=3 only makes the handler hide the progress dialog. The
                                    // result itself arrives in ChangePass's arg1=1 message.
                                    Message message=handler.obtainMessage();
                                    message.arg1=3;
                                    handler.sendMessage(message);
                                }
                            }.start();
                        }else {
                            UtilManager.Toast(ChangePassActivity.this,"两次新密码不一样");
                        }
                    }else {
                        UtilManager.Toast(ChangePassActivity.this,"有选项未输入，请检查");
                    }
                }else {
                    if (!TextUtils.isEmpty(old)&&!TextUtils.isEmpty(new1)&&!TextUtils.isEmpty(new2)){
                        if (new1.equals(new2)){
                            UtilManager.showpProgressDialog("loading...", ChangePassActivity.this);
                            new Thread(){
                                @Override
                                public void run() {
                                    // Both the old and the new password are MD5-hashed before
                                    // leaving the device. The confirm field is only compared and
                                    // never sent.
                                    ChangePass("UpdatePassword",md5.getMD5ofStr(old),md5.getMD5ofStr(new1));

                                    Message message=handler.obtainMessage();
                                    message.arg1=3;
                                    handler.sendMessage(message);
                                }
                            }.start();
                        }else {
                            UtilManager.Toast(ChangePassActivity.this,"两次新密码不一样");
                        }
                    }else {
                        UtilManager.Toast(ChangePassActivity.this,"有选项未输入，请检查");
                    }
                }
        }
    }

    /**
     * Created on the main thread, so it may update the UI. Every message hides the progress
     * dialog, but only arg1=1 carries a reply to parse.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            if (msg.arg1 == 1){
                LogTrace.i("ChangePass","ChangePass",data);
                if (data!=null && !"".equals(data)){
                    Gson gson=new Gson();
                    SendSmsCodeVO sendSmsCodeVO=gson.fromJson(data,SendSmsCodeVO.class);
                    // Status 1 shows a success toast and closes the page. Any other status shows
                    // the server's msg and keeps the page open so the user can retry.
                    if (sendSmsCodeVO.getStatus() == 1){
                        UtilManager.Toast(ChangePassActivity.this,"修改成功");
                        finish();
                        overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
                    }else {
                        UtilManager.Toast(ChangePassActivity.this,sendSmsCodeVO.getMsg());
                    }
                }else {
                    UtilManager.Toast(ChangePassActivity.this,"服务器错误");
                }
            }
        }
    };

    /**
     * 修改密码
     * @param methodName
     * @param oldPwd
     * @param newPwd
     */
    public void ChangePass(String methodName,String oldPwd,String newPwd) {
        // Example: with key "pass", the request carries token, phone, timeStamp and newPwd.
        // Otherwise it carries token, uid, oldPwd, timeStamp and newPwd. The token is built from
        // the same timeStamp string that is sent.
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp=System.currentTimeMillis();
        rpc.addProperty("token",UtilManager.getToken(getApplicationContext(),timeStamp+""));
        if (key!=null&&!"".equals(key)&&key.equals("pass")){
            rpc.addProperty("phone",phone);
        }else {
            rpc.addProperty("uid",SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
            rpc.addProperty("oldPwd",oldPwd);
        }
        rpc.addProperty("timeStamp",timeStamp+"");
        rpc.addProperty("newPwd",newPwd);
        // data is assigned before the message is sent, so the handler reads this reply.
        data=CoolHttpUtil.getData(methodName,rpc);

        Message message=handler.obtainMessage();
        message.arg1=1;
        handler.sendMessage(message);
    }
}
