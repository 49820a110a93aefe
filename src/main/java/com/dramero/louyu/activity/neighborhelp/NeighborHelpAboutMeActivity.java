/*
 * Shows the entries related to the current user in a pull-to-refresh list. They are paged ten at a
 * time from a SOAP service, using the time of the last loaded row as the cursor. findViews,
 * onRefresh and onLoadMore each start a worker thread that calls GetHelpAboutMe, which leaves the
 * raw response in data and posts to handler; the handler parses it on the main thread and hands
 * the rows to setData and setList. moreKey and lastTm are the shared paging state: a refresh
 * clears both so the first page replaces Clist, and a load-more keeps them so the next page is
 * appended.
 */
package com.dramero.louyu.activity.neighborhelp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.NeighborHelpAboutMeListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetHelpAboutMeVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class NeighborHelpAboutMeActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener {

    private TextView btn_left, btn_right, txt_title;
    private XListView listview_about_me;
    private NeighborHelpAboutMeListViewAdapter adapter;

    private List<Map<String, Object>> list, Clist;

    private int pageSize = 10;//每次加载的数量
    /**
     * An empty string requests the first page; after each page it holds that page's last row time.
     */
    private String lastTm = "";//上一次加载的最后一条的时间
    private int moreKey = 0;//是否是刷新key,0为刷新状态，不为0  则为加载更多状态；

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighbor_help_about_me);
        App.getInstance().addActivity(this);
        findViews();
    }

    private void findViews() {
        btn_left = (TextView) findViewById(R.id.top_left_btn);
        btn_right = (TextView) findViewById(R.id.top_right_btn);
        txt_title = (TextView) findViewById(R.id.top_title);

        btn_left.setOnClickListener(this);
        txt_title.setText("与我相关");
        listview_about_me = (XListView) findViewById(R.id.ll_main_listView);
        listview_about_me.setPullRefreshEnable(true);
        listview_about_me.setPullLoadEnable(false);
        listview_about_me.setXListViewListener(this);
        listview_about_me.setRefreshTime(new Date().toLocaleString());
        adapter = new NeighborHelpAboutMeListViewAdapter(this);
        listview_about_me.setAdapter(adapter);
        UtilManager.showpProgressDialog("loading...", this);

        // The first page is fetched directly, with lastTm still empty; the handler closes the
        // dialog on its first message.
        new Thread() {
            public void run() {
                GetHelpAboutMe("HelpGetAbout", lastTm + "", pageSize + "");
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Appends to Clist when moreKey is nonzero and replaces it otherwise; for example, 10 shown
     * rows plus a load-more of 4 gives 14, while a refresh of 10 gives 10.
     */
    public void setList(List<Map<String, Object>> list) {
        if (Clist != null) {
            if (moreKey != 0) { //加载更多重载
                for (int i = 0; i < list.size(); i++) {
                    Clist.add(list.get(i));
                }
            } else { //刷新重载
                Clist = null;
                Clist = list;
            }
        } else {
            Clist = list;
        }
    }

    public void setData(List<GetHelpAboutMeVO.ListEntity> Blist) {
        list = new ArrayList<Map<String, Object>>();
        // Ten rows fill pageSize and enable load-more; fewer mean the end was reached, so it is
        // switched off.
        if (Blist.size() > 9) {
            listview_about_me.setPullLoadEnable(true);
        } else {
            listview_about_me.setPullLoadEnable(false);
        }
        for (int i = 0; i < Blist.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("commentId", Blist.get(i).getCommentId());
            map.put("barId", Blist.get(i).getHelpid());
            map.put("userId", Blist.get(i).getUserid());
            map.put("userName", Blist.get(i).getUserName());
            map.put("userHeadImg", Blist.get(i).getUserHeadImg());
            map.put("time", Blist.get(i).getTm());
            // Null text fields become empty strings, so the adapter always gets a string for these
            // keys.
            map.put("content", Blist.get(i).getContent() == null ? "" : Blist.get(i).getContent());
            map.put("type", Blist.get(i).getType());
            map.put("auserName", Blist.get(i).getAuserName() == null ? "" : Blist.get(i).getAuserName());
            map.put("buserName", Blist.get(i).getBuserName() == null ? "" : Blist.get(i).getBuserName());
            map.put("lastContent", Blist.get(i).getLastContent() == null ? "" : Blist.get(i).getLastContent());
            map.put("barUserName", Blist.get(i).getHelpUserName());
            map.put("summary", Blist.get(i).getSummary());
            map.put("isDelete", Blist.get(i).getIsDelete());
            // The last row's time becomes the cursor for the next load-more; an empty page leaves
            // it unchanged.
            if (i == Blist.size() - 1) {
                lastTm = Blist.get(i).getTm();
            }
            list.add(map);
        }

        setList(list);
        adapter.setList(Clist);
        adapter.notifyDataSetChanged();
    }


    /**
     * Runs on a worker thread and blocks on the SOAP call. It sends a token built from the current
     * time, the stored uid, the time cursor and the page size, stores the response in data, and
     * posts an arg1 1 message.
     */
    public void GetHelpAboutMe(String methodName, String lasttm, String pageSize) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("lasttm", lasttm);
        rpc.addProperty("pageSize", pageSize);

        data = CoolHttpUtil.getData(methodName, rpc);

        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }


    @Override
    public void onRefresh() {
        // Clearing both makes setList replace Clist and makes the server start from the newest
        // entries.
        moreKey = 0;
        lastTm = "";
        new Thread() {
            public void run() {
                GetHelpAboutMe("HelpGetAbout", lastTm + "", pageSize + "");
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onLoadMore() {
        // Any nonzero value makes setList append the next page after lastTm.
        moreKey++;
        new Thread() {
            public void run() {
                GetHelpAboutMe("HelpGetAbout", lastTm + "", pageSize + "");
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                this.finish();
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;

            default:
                break;
        }

    }

    /**
     * Filled by the worker thread before it posts the arg1 1 message, then read by handleMessage
     * on the main thread.
     */
    String data = null;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            // Only the result message is parsed; the arg1 3 message each worker sends afterwards
            // just hides the dialog.
            if (msg.arg1 == 1) {
                listview_about_me.stopRefresh();
                listview_about_me.stopLoadMore();
                LogTrace.i("getHelpCommentsList", "getHelpCommentsList", data);

                if (data != null && !"".equals(data)) {
                    Gson gson = new Gson();
                    GetHelpAboutMeVO vo = gson.fromJson(data, GetHelpAboutMeVO.class);
                    // Status 1 means success, and a null list leaves the rows as they are; any
                    // other status shows the server's message and disables load-more.
                    if (vo.getStatus() == 1) {
                        List<GetHelpAboutMeVO.ListEntity> list = vo.getList();
                        if (list != null) {
                            setData(list);
                        }
                    } else {
                        listview_about_me.setPullLoadEnable(false); //请求失败时关闭加载更多
                        UtilManager.Toast(NeighborHelpAboutMeActivity.this, vo.getMsg());
                    }
                } else {
                    UtilManager.Toast(NeighborHelpAboutMeActivity.this, "服务器错误");
                }
            }

        }
    };
}
