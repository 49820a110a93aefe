/*
 * Lists visitor passes for the locally stored uid in a pull-to-refresh XListView, appends further
 * pages and deletes one entry after a confirmation popup. Each network call runs on a new worker
 * thread. The thread stores the raw JSON reply in the data or deleteData field and posts a message
 * to handler, which parses it on the main thread and updates Clist and the adapter. Paging state
 * is shared across lastId, moreKey and Clist: the first load and onRefresh reset it so the reply
 * replaces the rows, while onLoadMore bumps moreKey so the reply is appended. A delete starts from
 * a "visitor.delete" broadcast whose position picks the row.
 */
package com.dramero.louyu.activity.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.CommunityVistorsInListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetVisitorsListVO;
import com.dramero.louyu.vo.PublicVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 小区里面的访客通行证页面
 */
public class CommunityVIsitorsInActivity extends Activity implements XListView.IXListViewListener {

    private CommunityVistorsInListViewAdapter adapter;
    /**
     * Rows currently shown, one map per pass with keys id, title, from, time, enable and name;
     * setData hands this same list to the adapter after each change.
     */
    private List<Map<String, Object>> Clist;
    private XListView listview_vistors;
    private TextView btn_left, btn_right, txt_title;
    private LinearLayout linear;

    private PopupWindow pop;

    private int pageSize = 10;
    /**
     * Id of the last entry in the latest reply, sent as lastId by onLoadMore; 0 requests from the
     * top.
     */
    private int lastId = 0;
    /**
     * Zero for a fresh load and incremented per load-more; any non-zero value makes setList append
     * and setData number rows after the existing ones.
     */
    private int moreKey = 0;
    /**
     * The page most recently built by setData, before it is merged into Clist.
     */
    private List<Map<String, Object>> list;

    /**
     * Index in Clist chosen by the last delete broadcast; the delete success branch of handler
     * removes this row.
     */
    private int deletePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_vistors_in);
        App.getInstance().addActivity(this);

        // Registered here and unregistered in onDestroy, so delete requests are handled only while
        // the activity exists.
        IntentFilter filter = new IntentFilter("visitor.delete");
        registerReceiver(broadcastReceiver, filter);

        findViews();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver left registered would keep this
        // activity alive.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int position;
            try {
                // The position arrives as a string extra; a missing or non-numeric value makes
                // parseInt throw NumberFormatException, and the request is ignored.
                position = Integer.parseInt(intent.getStringExtra("deletePosition"));
            } catch (NumberFormatException e) {
                return;
            }
            // Rejects positions outside the current rows, e.g. 5 when Clist holds 3, before any
            // popup or server call.
            if (Clist == null || position < 0 || position >= Clist.size()) {
                return;
            }
            deletePosition = position;
            initPopwindowDelete(deletePosition);

        }
    };

    /**
     * Wires the title bar, sets up the list with pull-to-refresh on and load-more off, and starts
     * the first fetch behind a progress dialog.
     */
    private void findViews() {

        btn_left = (TextView) findViewById(R.id.top_left_btn);
        btn_right = (TextView) findViewById(R.id.top_right_btn);
        txt_title = (TextView) findViewById(R.id.top_title);
        txt_title.setText("访客通行");
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText("创建");

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityVIsitorsInActivity.this.finish();
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加访客通行
                startActivity(new Intent(CommunityVIsitorsInActivity.this, AddVistorsCardActivity.class));
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
            }
        });

        listview_vistors = (XListView) findViewById(R.id.id_xlistview_community_vistors_in);
        linear = (LinearLayout) findViewById(R.id.id_linear_visitors);
        listview_vistors.setPullRefreshEnable(true);//启动刷新加载更多
        listview_vistors.setPullLoadEnable(false);
        listview_vistors.setXListViewListener(this);//监听接口
        listview_vistors.setRefreshTime(new Date().toLocaleString());

        adapter = new CommunityVistorsInListViewAdapter(this);
        listview_vistors.setAdapter(adapter);

        // Resets paging so the first reply replaces Clist and titles start at 访客1.
        lastId = 0;
        moreKey = 0;

        adapter = new CommunityVistorsInListViewAdapter(this);
        listview_vistors.setAdapter(adapter);
        UtilManager.showpProgressDialog("loading...", CommunityVIsitorsInActivity.this);

        new Thread() {
            @Override
            public void run() {
                // GetVisitorsList blocks for the reply and posts its own arg1 1 message; the arg1
                // 3 message after it matches neither branch of handler, so it only reaches the
                // hideProgressDialog call.
                GetVisitorsList("CommuityGetVisitList", "" + lastId, "" + pageSize);
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * With moreKey non-zero and rows present, the page is appended to Clist in place; otherwise
     * Clist is replaced, so a refresh drops the old rows.
     */
    public void setList(List<Map<String, Object>> list) {

        if (Clist != null) {
            if (moreKey != 0) {
                for (int j = 0; j < list.size(); j++) {
                    Clist.add(list.get(j));
                }
            } else {
                Clist = null;
                Clist = list;
            }
        } else {
            Clist = list;
        }
    }

    /**
     * Turns one server page into display maps, records the last id and pushes the merged rows to
     * the adapter. For a second page of 10 after 10 shown rows, titles run 访客11 to 访客20, because
     * Clist.size() is read before setList appends.
     */
    public void setData(List<GetVisitorsListVO.ListEntity> listEntities) {
        list = new ArrayList<Map<String, Object>>();
        // More than 9 entries means a full page of 10, so another page may exist; a reply of 7
        // turns load-more off.
        if (listEntities.size() > 9) {
            listview_vistors.setPullLoadEnable(true);
        } else {
            listview_vistors.setPullLoadEnable(false);
        }
        for (int i = 0; i < listEntities.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", listEntities.get(i).getId());
            // An appended page numbers on after the rows already shown.
            map.put("title", "访客" + ((moreKey != 0 && Clist != null ? Clist.size() : 0) + i + 1));
            map.put("from", "访客小区：" + listEntities.get(i).getRoom());
            map.put("time", "创建时间：" + listEntities.get(i).getBegintime());
            map.put("enable", "有效期至：" + listEntities.get(i).getEndtime());
            map.put("name", "访客姓名：" + listEntities.get(i).getName());
            list.add(map);

            // Only the final entry's id is kept; the next onLoadMore sends it as lastId.
            if (i == listEntities.size() - 1) {
                lastId = listEntities.get(i).getId();
            }
        }
        setList(list);
        // The adapter gets Clist, not the new page, so it shows all merged rows.
        adapter.setList(Clist);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //通过标识符来判断刷新哪一页
        if (UtilManager.AddVisitorsIn == 1) {
            onRefresh();
            UtilManager.AddVisitorsIn = 0;
        }
    }

    /**
     * Resets lastId and moreKey before fetching, so the reply replaces all rows; handler stops the
     * pull header when it arrives.
     */
    @Override
    public void onRefresh() {
        lastId = 0;
        moreKey = 0;
        new Thread() {
            @Override
            public void run() {
                GetVisitorsList("CommuityGetVisitList", "" + lastId, "" + pageSize);
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onLoadMore() {
        moreKey++;
        new Thread() {
            @Override
            public void run() {
                GetVisitorsList("CommuityGetVisitList", "" + lastId, "" + pageSize);
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views; every message first hides the progress dialog.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            // 1 carries the list result in data, and 2 carries the delete result in deleteData.
            // Both fields are written by a worker thread before it posts.
            if (msg.arg1 == 1) {

                // Both indicators stop whatever the outcome, so a failed request leaves no header
                // spinning.
                listview_vistors.stopRefresh();
                listview_vistors.stopLoadMore();

                LogTrace.i("GetVisitorsList", "GetVisitorsList", data);

                if (data == null || "".equals(data)) {
                    //出错
                    UtilManager.Toast(CommunityVIsitorsInActivity.this, "服务器错误");
                } else {
                    Gson gson = new Gson();
                    GetVisitorsListVO getVisitorsListVO = gson.fromJson(data, GetVisitorsListVO.class);
                    // Status 1 means success; any other status turns load-more off and shows the
                    // server's msg.
                    if (getVisitorsListVO.getStatus() == 1) {
                        List<GetVisitorsListVO.ListEntity> listEntities = getVisitorsListVO.getList();
                        if (listEntities != null) {
                            setData(listEntities);
                        }
                    } else {
                        listview_vistors.setPullLoadEnable(false);
                        UtilManager.Toast(CommunityVIsitorsInActivity.this, getVisitorsListVO.getMsg());
                    }
                }

            } else if (msg.arg1 == 2) {

                LogTrace.i("DeleteVisitorsCard", "DeleteVisitorsCard", deleteData);

                if (deleteData == null || "".equals(deleteData)) {
                    //出错
                    UtilManager.Toast(CommunityVIsitorsInActivity.this, "服务器错误");
                } else {
                    Gson gson = new Gson();
                    PublicVO publicVO = gson.fromJson(deleteData, PublicVO.class);
                    if (publicVO.getStatus() == 1) {
                        // Removes by deletePosition, set when the popup opened, then attaches a
                        // new adapter given Clist.
                        Clist.remove(deletePosition);
                        adapter = new CommunityVistorsInListViewAdapter(CommunityVIsitorsInActivity.this);
                        listview_vistors.setAdapter(adapter);
                        adapter.setList(Clist);
                        adapter.notifyDataSetChanged();
                    } else {
                        UtilManager.Toast(CommunityVIsitorsInActivity.this, publicVO.getMsg());
                    }
                }

            }
        }
    };

    String data = null;
    String deleteData = null;

    /**
     * 获取访客通行证列表
     */
    public void GetVisitorsList(String methodName, String lastId, String pageSize) {

        // Runs on a worker thread, because getData returns only once the reply is in.
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);

        // One timestamp feeds both the token and the timeStamp property, so the two sent values
        // match.
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), "" + timeStamp));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("lastId", lastId);
        rpc.addProperty("pageSize", pageSize);

        // A null or empty reply is reported by handler as a server error.
        data = CoolHttpUtil.getData(methodName, rpc);

        // The reply travels through the data field, not the message, so the field must be written
        // before this post.
        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    /**
     * 删除访客通行证
     */
    public void DeleteVisitorsCard(String methodName, String visitId) {

        // Sends the same token, uid and timeStamp as the list request, plus the pass id as
        // visitId; the reply goes to deleteData with arg1 2.
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);

        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), "" + timeStamp));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("visitId", visitId);

        deleteData = CoolHttpUtil.getData(methodName, rpc);

        Message msg = handler.obtainMessage();
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    /**
     * 删除
     */
    public void initPopwindowDelete(final int position) {

        View view = LayoutInflater.from(CommunityVIsitorsInActivity.this).inflate(R.layout.pop_item_neighbor_help_delete, null);
        TextView txt_confirm = (TextView) view.findViewById(R.id.id_txt_pop_item_personal_confirm);
        TextView txt_cancel = (TextView) view.findViewById(R.id.id_txt_pop_personal_cancel);
        TextView tips = (TextView) view.findViewById(R.id.id_pop_item_help_tips);
        tips.setText("确定要删除该通行证吗？");

        txt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup closes before the request, and no progress dialog is shown for the
                // delete.
                pop.dismiss();

                new Thread() {
                    @Override
                    public void run() {
                        // The id is read from Clist on the worker thread, at the position captured
                        // when the popup opened.
                        DeleteVisitorsCard("CommuityDeleteVisit", Clist.get(position).get("id").toString());
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 3;
                        handler.sendMessage(msg);
                    }
                }.start();

            }
        });

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        // A full-screen focusable popup centred over linear holds the confirm and cancel choices.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(linear, Gravity.CENTER, 0, 0);

    }

}
