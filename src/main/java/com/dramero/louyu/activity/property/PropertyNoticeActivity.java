/*
 * Shows a paged list of property notices fetched over SOAP, with pull-to-refresh, load-more, and a
 * tap that marks a notice read and opens its detail page. Each fetch runs GetNotificationList on a
 * worker thread, which stores the reply in data and posts arg1 = 1; handler then turns the entries
 * into maps through setData. The fetches share paging state: lastId is the id of the last entry
 * received and is sent as the cursor, and moreKey decides in setList whether new rows replace
 * Clist or are appended. NoticeRead reports read state separately and answers with arg1 = 4.
 */
package com.dramero.louyu.activity.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.PropertyNoticeListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetPropertyNoticeListVO;
import com.dramero.louyu.vo.PublicVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 物业公告
 */
public class PropertyNoticeActivity extends Activity implements XListView.IXListViewListener {

    private TextView btn_left,btn_right,txt_title;
    private XListView listview_notification;
    /**
     * This is the requested page size; setData treats more than 9 returned entries as a full page.
     */
    private int pageSize=10;
    /**
     * Cursor sent as lastId: it is 0 for the first page, then the id of the last entry received.
     */
    private int lastId=0;
    /**
     * A value of 0 makes the next result replace the list; onLoadMore increments it so that
     * results are appended.
     */
    private int moreKey=0;
    private PropertyNoticeListViewAdapter adapter;

    String data = null;
    /**
     * Raw reply of the last NoticeRead call, which handler reads on arg1 = 4.
     */
    String NoticeRead = null;
    /**
     * list holds only the rows from the latest reply, while Clist holds every row shown and is the
     * list given to the adapter.
     */
    private List<Map<String, Object>> list;
    private List<Map<String, Object>> Clist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_notice);
        App.getInstance().addActivity(this);
        findViews();
    }
    private void findViews(){
        btn_left=(TextView)findViewById(R.id.top_left_btn);
        btn_right=(TextView)findViewById(R.id.top_right_btn);
        txt_title=(TextView)findViewById(R.id.top_title);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
            }
        });
        txt_title.setText("物业公告");
        listview_notification=(XListView)findViewById(R.id.id_xlistview_property_notification);

        // Load-more starts disabled; setData turns it on once a full page arrives.
        listview_notification.setPullRefreshEnable(true);
        listview_notification.setPullLoadEnable(false);
        listview_notification.setXListViewListener(this);
        listview_notification.setRefreshTime(new Date().toLocaleString());
        adapter=new PropertyNoticeListViewAdapter(this);
        listview_notification.setAdapter(adapter);
        listview_notification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ((HashMap<String, Object>) adapter.getItem(position-1)).put("isShow","1");
                adapter.notifyDataSetChanged();
                // The position is copied into a final local so the worker thread can read it.
                final int arg0=position;
                new Thread(){
                    public void run() {
                        // The notice is reported as read in the background, and the detail screen
                        // opens without waiting for the reply.
                        NoticeRead("NoticeRead",Clist.get(arg0 - 1).get("id").toString());
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 3;
                        handler.sendMessage(msg);
                    };
                }.start();
                Intent intent=new Intent(PropertyNoticeActivity.this,PropertyNoticeDetailsActivity.class);
                // The detail screen receives only the notice's aboutUrl, under the key url.
                intent.putExtra("url",Clist.get(position-1).get("aboutUrl").toString());
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);

            }
        });
        lastId=0;
        moreKey=0;
        // The dialog covers the first load only. handler hides it on any message, and refresh and
        // load-more never show it.
        UtilManager.showpProgressDialog("loading...",this);
        new Thread(){
            public void run() {
                GetNotificationList("NoticeGetList","2",lastId + "", pageSize + "");
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            };
        }.start();

    }
    /**
     * When moreKey is nonzero, rows are appended to Clist. Otherwise Clist is replaced by the new
     * list object, which also covers the first call when Clist is null. For example, a 10-row
     * first page followed by a load-more returning 4 rows leaves 14 rows in Clist.
     */
    public void setList(List<Map<String, Object>> list){
        if(Clist != null){
            if (moreKey!=0){
                for (int j = 0; j < list.size(); j++) {
                    Clist.add(list.get(j));
                }
            }
            else {
                Clist=null;
                Clist = list;
            }
        }else{
            Clist = list;
        }
    }
    public void setData(List<GetPropertyNoticeListVO.ListEntity> listEntities){
        // More than 9 entries means a full page of 10 and turns load-more on. A reply of 7 entries
        // turns it off, since no further page is expected.
        if (listEntities.size()>9){
            listview_notification.setPullLoadEnable(true);
        }
        else{
            listview_notification.setPullLoadEnable(false);
        }
        list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < listEntities.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", listEntities.get(i).getId());
            map.put("title", listEntities.get(i).getTitle());
            map.put("summary",listEntities.get(i).getSummary());
            map.put("time", listEntities.get(i).getTm());
            map.put("type", listEntities.get(i).getType());
            map.put("isShow", listEntities.get(i).getIsShow());
            map.put("aboutDetail", listEntities.get(i).getAboutDetail());
            map.put("aboutId", listEntities.get(i).getAboutid());
            map.put("aboutUrl", listEntities.get(i).getAboutUrl());
            list.add(map);
            // lastId becomes the id of the final entry, which is the cursor for the next
            // load-more. An empty list leaves it unchanged.
            if(i==listEntities.size()-1){
                lastId = listEntities.get(i).getId();
            }

        }
        setList(list);
        // The adapter is given Clist, the accumulated rows, not just this page.
        adapter.setList(Clist);
        adapter.notifyDataSetChanged();


    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This runs for every message, including arg1 = 3 and 4, so the first message after
            // the initial load clears the dialog.
            UtilManager.hideProgressDialog();
            if(msg.arg1==1){
                // Both pull indicators are reset, whichever one started the request.
                listview_notification.stopLoadMore();
                listview_notification.stopRefresh();
                LogTrace.i("GetPropertyNoticeList", "GetPropertyNoticeList", data);
                if (data != null && !"".equals(data)) {

                    Gson gson = new Gson();
                    GetPropertyNoticeListVO getPropertyNoticeListVO =gson.fromJson(data, GetPropertyNoticeListVO.class);
                    if(getPropertyNoticeListVO.getStatus()==1)
                    {
                        List<GetPropertyNoticeListVO.ListEntity> listEntities=getPropertyNoticeListVO.getList();
                        // A success reply without a list leaves the rows and the load-more state
                        // as they were.
                        if (listEntities!=null){
                            setData(listEntities);
                        }
                    }else {
                        // A status other than success turns load-more off and shows the server's
                        // msg.
                        listview_notification.setPullLoadEnable(false);
                        UtilManager.Toast(PropertyNoticeActivity.this, getPropertyNoticeListVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(PropertyNoticeActivity.this, "服务器错误");
                }

            }else if(msg.arg1==4){
                LogTrace.i("NoticeRead", "NoticeRead", NoticeRead);
                if (NoticeRead != null && !"".equals(NoticeRead)) {

                    Gson gson = new Gson();
                    PublicVO  publicVO=gson.fromJson(NoticeRead,PublicVO.class);
                    if(publicVO.getStatus() != 1){
                        UtilManager.Toast(PropertyNoticeActivity.this, publicVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(PropertyNoticeActivity.this, "服务器错误");
                }

            }

        }
    };

    /**
     * 当一个Activity从一个activity回到另一个Activity中时，会导致调用被返回的Activity中的OnResume
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onRefresh() {
        // Resetting the cursor and moreKey makes the reply replace the whole list with the first
        // page.
        lastId=0;
        moreKey=0;
        new Thread(){
            public void run() {
                GetNotificationList("NoticeGetList", "2", lastId + "", pageSize + "");
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            };
        }.start();
    }

    @Override
    public void onLoadMore() {
        // Any nonzero value makes setList append. lastId still holds the last id from the previous
        // page, so the request continues from there.
        moreKey++;
        new Thread(){
            public void run() {
                GetNotificationList("NoticeGetList","2",lastId + "", pageSize + "");
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            };
        }.start();
    }
    /**
     * Sends type, lastId and pageSize as strings, together with token, uid and the timeStamp the
     * token is computed from. It blocks on CoolHttpUtil.getData, so callers run it on worker
     * threads, and this screen always passes type 2.
     */
    public void GetNotificationList(String methodName,String type,String lastId,String pageSize) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), "" + timeStamp));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
        rpc.addProperty("timeStamp", ""+timeStamp);
        rpc.addProperty("type", type);
        rpc.addProperty("lastId", lastId);
        rpc.addProperty("pageSize", pageSize);
        data = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);

    }
    /**
     * Uses the same auth properties plus notice_id. The reply is stored in NoticeRead before arg1
     * = 4 is posted, so handler reads the current value.
     */
    public void NoticeRead(String methodName,String notice_id) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), "" + timeStamp));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", "" + timeStamp);
        rpc.addProperty("notice_id", notice_id);
        NoticeRead = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 4;
        handler.sendMessage(msg);
    }
}
