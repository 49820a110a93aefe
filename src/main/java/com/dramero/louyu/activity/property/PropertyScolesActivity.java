/*
 * Lets the user rate the property service on four rating bars and add an optional comment. The
 * top-right submit button checks that every bar is above zero, then starts a worker thread that
 * calls AddPropertyScoles. That call stores the JSON reply in data and posts arg1 1, which the
 * handler parses on the main thread, thanking the user and closing the screen on success.
 */
package com.dramero.louyu.activity.property;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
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

public class PropertyScolesActivity extends Activity {

    private TextView btn_left, btn_right, txt_title;
    private EditText et_content;
    private RatingBar rtb_environment, rtb_security, rtb_facility, rtb_attitude;

    /**
     * Raw PropertyScore reply, written on the worker thread before the arg1 1 message is posted
     * and read only in the handler.
     */
    String data = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_scoles);
        App.getInstance().addActivity(this);
        findViews();

    }


    private void findViews() {

        btn_left = (TextView) findViewById(R.id.top_left_btn);
        btn_right = (TextView) findViewById(R.id.top_right_btn);
        txt_title = (TextView) findViewById(R.id.top_title);
        txt_title.setText("物业评分");
        btn_left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                    }
                }
        );
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText("提交");
        btn_right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All four bars must be above zero; a single bar left at 0 blocks the
                        // submission and shows a toast.
                        if (rtb_attitude.getRating() > 0 && rtb_environment.getRating() > 0 && rtb_facility.getRating() > 0 && rtb_security.getRating() > 0) {
                            UtilManager.showpProgressDialog("loading...", PropertyScolesActivity.this);
                            new Thread() {
                                public void run() {
                                    // The environment bar is sent under the field name
                                    // "sanitation", and each rating is sent as float text such as
                                    // "3.0".
                                    AddPropertyScoles("PropertyScore", rtb_environment.getRating() + "", rtb_security.getRating() + "", rtb_facility.getRating() + ""
                                            , rtb_attitude.getRating() + "", et_content.getText().toString());
                                    Message msg = handler.obtainMessage();
                                    // AddPropertyScoles has already posted arg1 1; this arg1 3
                                    // message only hides the progress dialog again.
                                    msg.arg1 = 3;
                                    handler.sendMessage(msg);
                                }

                                ;
                            }.start();
                        } else {
                            UtilManager.Toast(PropertyScolesActivity.this, "有评分未选择，请检查");
                        }
                    }
                }
        );
        // These views are looked up after the listeners are attached, which works because the
        // listeners read them only on click, after findViews has finished.
        et_content = (EditText) findViewById(R.id.id_edit_property_scoles_content);
        rtb_environment = (RatingBar) findViewById(R.id.id_ratingbar_environment);
        rtb_security = (RatingBar) findViewById(R.id.id_ratingbar_property_security);
        rtb_facility = (RatingBar) findViewById(R.id.id_ratingbar_property_facility);
        rtb_attitude = (RatingBar) findViewById(R.id.id_ratingbar_property_attitude);
    }


    /**
     * Called only from the worker thread and blocks on CoolHttpUtil.getData; the token and
     * timeStamp share one timestamp string.
     */
    public void AddPropertyScoles(String methodname, String sanitation, String security, String facility, String attitude, String content) {
        SoapObject request = new SoapObject(CoolHttpUtil.nameSpace, methodname);
        long timestamp = System.currentTimeMillis();
        request.addProperty("token", UtilManager.getToken(getApplicationContext(), timestamp + ""));
        request.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        request.addProperty("timeStamp", timestamp + "");
        request.addProperty("sanitation", sanitation);
        request.addProperty("security", security);
        request.addProperty("facility", facility);
        request.addProperty("attitude", attitude);
        request.addProperty("content", content);
        data = CoolHttpUtil.getData(methodname, request);
        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    /**
     * Runs on the main thread and hides the progress dialog for every message; only arg1 1 leads
     * to parsing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            if (msg.arg1 == 1) {
                LogTrace.i("AddPropertyScoles", "AddPropertyScoles", data);
                // A null or empty reply shows the server error toast, and the screen stays open.
                if (data != null && !"".equals(data)) {
                    Gson gson = new Gson();
                    PublicVO vo = gson.fromJson(data, PublicVO.class);
                    // On success the screen closes with the fade animation; otherwise the server
                    // message is shown and the ratings stay in place for another try.
                    if (vo.getStatus() == 1) {
                        UtilManager.Toast(PropertyScolesActivity.this, "感谢您的评分");
                        finish();
                        overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                    } else {

                        UtilManager.Toast(PropertyScolesActivity.this, vo.getMsg());
                    }
                } else {
                    UtilManager.Toast(PropertyScolesActivity.this, "服务器错误");

                }
            }
        }
    };

}
