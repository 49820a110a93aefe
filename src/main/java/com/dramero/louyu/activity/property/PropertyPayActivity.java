/*
 * Shows the property-fee screen: the current bill, either unpaid or paid, plus a list of past
 * payments. onCreate wires the views, opens a progress dialog and fetches the record list on a
 * worker thread, and onResume fetches the current bill on another thread. Each fetch stores its
 * raw response in a shared field (data or redata) and then posts a message with arg1 1 or 2. The
 * handler parses that JSON with Gson on the main thread and fills the views. The bill response
 * also sets order_no, which the "view details" text passes on to the details screen.
 */
package com.dramero.louyu.activity.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.PropertyPayListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.ExpandableListViewOrGridView;
import com.dramero.louyu.vo.GetPropertyPayDetailsVO;
import com.dramero.louyu.vo.GetPropertyPayRecordsVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * @描述 物业缴费
 */

public class PropertyPayActivity extends Activity implements View.OnClickListener{

    private TextView txt_title;
    private TextView txt_wait;
    private TextView txt_record;
    private TextView txt_record_details;
    private TextView txt_record_time;

    private TextView txt_time;
    private TextView txt_content_che;
    private TextView txt_content_home;
    private TextView txt_others;
    private TextView txt_address;
    private Button btn_pay;

    private TextView btn_left;
    private TextView btn_right;

    private LinearLayout linear_no; // 未交费
    private LinearLayout linear_ok;  // 已交费

    /**
     * Stays "" until a bill response has been handled, so tapping "view details" earlier sends an
     * empty order number.
     */
    private String order_no = "";

    /**
     * Written on the worker thread before the arg1 1 message is sent, then read by the handler;
     * redata plays the same role for arg1 2.
     */
    String data = null;
    String redata = null;


    private ListView listview_property_pay;
    private PropertyPayListViewAdapter adapter;
    /**
     * Rebuilt by setData on each record response, and also handed to the adapter. Item clicks
     * index it by row position, so it must be the same list the adapter shows.
     */
    private List<Map<String, Object>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_pay);
        App.getInstance().addActivity(this);
        findViews();
    }

    private void findViews()
    {
        btn_left = (TextView) findViewById(R.id.top_left_btn);
        btn_right = (TextView) findViewById(R.id.top_right_btn);
        txt_title = (TextView) findViewById(R.id.top_title);
        txt_title.setText("物业缴费");
        btn_left.setOnClickListener(this);

        listview_property_pay = (ListView) findViewById(R.id.id_xlistview_property_pay_record);
        adapter = new PropertyPayListViewAdapter(this);
        listview_property_pay.setAdapter(adapter);

        txt_wait = (TextView)findViewById(R.id.id_txt_property_pay_wait);
        txt_record = (TextView)findViewById(R.id.id_txt_property_pay_record);
        txt_record_details = (TextView)findViewById(R.id.id_txt_property_pay_record_details);
        txt_record_time = (TextView)findViewById(R.id.id_txt_property_pay_record_time);
        txt_record_details.setOnClickListener(this);

        // 待缴费的SpannableString
        SpannableString styledText = new SpannableString("本次待缴费用合计1368元");
        // The first eight characters are the label "本次待缴费用合计", 8 to 12 are the four digits "1368",
        // and the final "元" keeps the default style. The handler later replaces this with plain
        // text, which drops both spans.
        styledText.setSpan(new TextAppearanceSpan(this, R.style.style0), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 说明文字的样式
        styledText.setSpan(new TextAppearanceSpan(this, R.style.style1), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 金额的样式
        txt_wait.setText(styledText, TextView.BufferType.SPANNABLE);

        txt_wait.setFocusable(true);
        txt_wait.setFocusableInTouchMode(true);
        txt_wait.requestFocus();

        txt_time = (TextView)findViewById(R.id.id_txt_property_pay_details_time);
        txt_content_che = (TextView)findViewById(R.id.id_txt_property_pay_details_content_che);
        txt_content_home = (TextView)findViewById(R.id.id_txt_property_pay_details__home);
        txt_others = (TextView)findViewById(R.id.id_txt_property_pay_details_content_others);
        txt_address = (TextView)findViewById(R.id.id_txt_property_pay_address);
        btn_pay = (Button)findViewById(R.id.id_btn_property_pay_details_pay);

        linear_no =(LinearLayout)findViewById(R.id.id_linear_pay_no);
        linear_ok = (LinearLayout)findViewById(R.id.id_linear_pay_yes);

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认支付
                Intent intent = new Intent();
                intent.setClass(PropertyPayActivity.this,PropertyPayConfirmActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
            }
        });

        listview_property_pay.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                Intent intent = new Intent(PropertyPayActivity.this, PropertyPayDetailsActivity.class);
                // Reads the order number of the tapped row from the map that setData built for
                // that position.
                intent.putExtra("order_no", list.get(position).get("order_no").toString());
                PropertyPayActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
            }

        });
        // The handler hides this dialog on the first message that arrives, whichever fetch it
        // comes from.
        UtilManager.showpProgressDialog("loading...", this);
        new Thread()
        {
            public void run()
            {
                // This call posts its own arg1 2 message. The arg1 3 message that follows matches
                // no branch in the handler and only hides the dialog again.
                getPropetyPayRecord("FeeGetList","0","10");

                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            };
        }.start();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to this screen, for example after the
        // confirm screen, so the current bill is fetched again each time. It runs in parallel with
        // the record thread, so the order of the replies is not fixed.
        new Thread() {
            public void run() {
                getPropetyPayDetails("FeeGetThisInfo");

                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }

            ;
        }.start();
    }

    /**
     * 初始化数据
     * @param list_data 缴费记录
     */
    public void setData(List<GetPropertyPayRecordsVO.ListEntity> list_data){
        // Makes one map per record. The title joins subject, fee and "元", so subject "物业费" with
        // fee 500 becomes "物业费500元". An empty response list gives an empty list view.
        list = new ArrayList<Map<String, Object>>();
        for(int i=0;i<list_data.size();i++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", list_data.get(i).getId());
            map.put("title", list_data.get(i).getSubject() + list_data.get(i).getFee() + "元");
            map.put("order_no", list_data.get(i).getOrder_no());
            map.put("status", list_data.get(i).getStatus());
            list.add(map);
        }

        adapter.setList(list);
        adapter.notifyDataSetChanged();
        // Called after the adapter already holds the new rows.
        ExpandableListViewOrGridView.setListViewHeightBasedOnChildren(listview_property_pay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back button: closes this screen with the same fade used when opening screens.
            case R.id.top_left_btn:
                finish();
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            // Uses the order number from the latest bill response (see order_no).
            case R.id.id_txt_property_pay_record_details:  // 查看详情
                Intent intent = new Intent(this, PropertyPayDetailsActivity.class);
                intent.putExtra("order_no",order_no);
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;

            default:
                break;
        }

    }

    // 物业缴费详情
    public void getPropetyPayDetails(String methodName) {
        // The token is derived from the same timestamp string that is sent as timeStamp, so both
        // come from one clock reading. The uid is read from local storage.
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(),""+timeStamp));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
        rpc.addProperty("timeStamp",""+timeStamp);

        // Runs on the worker thread. The response is stored before the message is posted, so the
        // handler sees it when it handles arg1 1.
        data = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    // 物业缴费记录
    public void getPropetyPayRecord(String methodName,String lastId,String pageSize) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(),""+timeStamp));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
        rpc.addProperty("timeStamp",""+timeStamp);
        // onCreate passes "0" and "10". Both are sent as strings, just as the caller gives them.
        rpc.addProperty("lastId",lastId);
        rpc.addProperty("pageSize",pageSize);

        redata = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it is bound to
     * the main looper. That is what lets handleMessage touch views.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Hides the dialog for every message, including the extra arg1 3 messages.
            UtilManager.hideProgressDialog();
            if (msg.arg1 == 1) {
                LogTrace.i("getPropetyPayDetails", "getPropetyPayDetails", data);
                // A null or empty response shows a "server error" toast. A status other than 1
                // shows the server's own message instead.
                if(data!=null&&!"".equals(data)) {
                    Gson gson = new Gson();
                    GetPropertyPayDetailsVO getPropertyPayDetailsVO = gson.fromJson(data, GetPropertyPayDetailsVO.class);
                    if (getPropertyPayDetailsVO.getStatus() == 1) {
                        GetPropertyPayDetailsVO.ModelEntity modelEntity = getPropertyPayDetailsVO.getModel();
                        // Only the value "0" counts as unpaid. Any other value shows the paid
                        // panel and reads the okPay part.
                        if (modelEntity.getIsPayed().equals("0")) { // 未缴费
                            linear_ok.setVisibility(View.GONE);
                            linear_no.setVisibility(View.VISIBLE);

                            GetPropertyPayDetailsVO.ModelEntity.NotPayEntity notPayEntity = modelEntity.getNotPay();
                            // Plain text replaces the styled placeholder, for example fee 500
                            // gives "本次待缴费用合计500元" with no span styling.
                            txt_wait.setText("本次待缴费用合计" + notPayEntity.getFee() + "元");
                            txt_time.setText(notPayEntity.getBegindate() + "至" + notPayEntity.getEnddate());
                            txt_content_home.setText(notPayEntity.getProperty_fee() + "元");
                            txt_content_che.setText(notPayEntity.getGarage_fee() + "元");
                            txt_others.setText(notPayEntity.getOrther_fee() + "元");
                            txt_address.setText(notPayEntity.getRoom());
                            order_no = notPayEntity.getOrder_no();

                        } else {  // 已交费
                            linear_ok.setVisibility(View.VISIBLE);
                            linear_no.setVisibility(View.GONE);

                            GetPropertyPayDetailsVO.ModelEntity.OkPayEntity okPayEntity = modelEntity.getOkPay();
                            txt_record.setText(okPayEntity.getSubject());
                            // nextday is shown as the number of days left, for example 30 gives
                            // "本次物业服务还剩30天".
                            txt_record_time.setText("本次物业服务还剩" + okPayEntity.getNextday() + "天");
                            order_no = okPayEntity.getOrder_no();
                        }
                    }else{
                        UtilManager.Toast(PropertyPayActivity.this,getPropertyPayDetailsVO.getMsg());
                    }
                }else{
                    UtilManager.Toast(PropertyPayActivity.this,"服务器错误");
                }
            }else if (msg.arg1 == 2){
                LogTrace.i("getPropetyPayRecord", "getPropetyPayRecord", redata);
                // Unlike the bill branch, a status other than 1 or a null list leaves the list
                // unchanged and shows no toast. Only an empty or null response shows the error
                // toast.
                if(redata!=null&&!"".equals(redata)) {
                    Gson gson = new Gson();
                    GetPropertyPayRecordsVO getPropertyPayRecordsVO = gson.fromJson(redata, GetPropertyPayRecordsVO.class);
                    if (getPropertyPayRecordsVO.getStatus() == 1) {
                        List<GetPropertyPayRecordsVO.ListEntity> listEntities = getPropertyPayRecordsVO.getList();
                        if(listEntities!=null){
                            setData(listEntities);
                        }
                    }
                }else{
                    UtilManager.Toast(PropertyPayActivity.this,"服务器错误");
                }
            }
        };
    };
}
