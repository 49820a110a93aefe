/*
 * Shows a paged list of forum topics fetched over SOAP, and lets the user open a topic, start a
 * new one, open related screens from a menu, or delete an entry after a confirmation popup. Each
 * network call runs on a new background thread. The call stores its raw JSON reply in a field
 * (data or deleteData), then posts a Message to handler, which parses the reply on the main
 * thread. setData and setList turn each page into maps and either replace or extend the shared
 * Clist, depending on moreKey. A "bar.delete" broadcast supplies the index of the entry to delete,
 * and lastId carries the paging cursor from one page request to the next.
 */
package com.dramero.louyu.activity.louyubar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.addpic.AddTopicsAndPrepairActivity;
import com.dramero.louyu.adapter.LouyuBarListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetTopicsListVO;
import com.dramero.louyu.vo.PublicVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * The activity is its own listener for the header buttons and for XListView pull-to-refresh and
 * load-more events.
 */
public class LouyuBarActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

    private TextView btn_left, btn_right, txt_title;// 渲染界面所需的TextView相关控件
    private PopupWindow pop, pop_right;// 删除确认与右侧菜单所需的PopupWindow相关控件
    private XListView listview_single;// listview相关控件
    /**
     * list holds only the most recently received page, while Clist holds every entry shown so far
     * and is what the adapter displays and what item clicks and deletes index into.
     */
    private List<Map<String, Object>> list, Clist;// ListView所需的数据源

    private int pageSize = 10;// 默认每页显示10条数据
    /**
     * The id of the last entry in the newest page, sent as lastId so the server returns the page
     * after it; 0 asks for the first page.
     */
    private int lastId = 0;// 列表滚动时，临时保持最后一条数据的id，滚动下一页时显示
    /**
     * onLoadMore increments this and onRefresh and findViews reset it, so setList appends when it
     * is non-zero and replaces when it is zero.
     */
    private int moreKey = 0;// 加载更多的次数，为0时新数据替换原列表
    private int deletePosition = 0;// 删除操作时临时存储的position值
    /**
     * Written on a worker thread and read by handler after the message posted from the same thread
     * arrives.
     */
    String deleteData = null;// 删除接口返回的数据
    String data = null;// 获取TopicsList的列表数据

    private LouyuBarListViewAdapter adapter;
    private LinearLayout linear;

    /**
     * Receives delete requests for an entry already in Clist and opens the confirmation popup for
     * it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position;
            try {
                // The index arrives as a String extra, so a missing or non-numeric value makes
                // parseInt throw and the broadcast is ignored.
                position = Integer.parseInt(intent.getStringExtra("deletePosition"));
            } catch (NumberFormatException e) {
                return;
            }
            // An index outside Clist (for example 5 when Clist has 5 entries) is dropped here so
            // the later Clist.get and remove calls stay in range.
            if (Clist == null || position < 0 || position >= Clist.size()) {
                return;
            }
            deletePosition = position;
            initPopwindowDelete(deletePosition);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_louyu_bar);
        App.getInstance().addActivity(this);
        //注册删除我的楼语广播
        IntentFilter filter = new IntentFilter("bar.delete");
        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        registerReceiver(broadcastReceiver, filter);
        // 渲染界面
        findViews();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void findViews() {
        btn_left = (TextView) findViewById(R.id.top_left_btn);
        btn_right = (TextView) findViewById(R.id.top_right_btn);
        txt_title = (TextView) findViewById(R.id.top_title);
        txt_title.setText("楼语贴吧");
        btn_left.setOnClickListener(this);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);
        /*  设置top头部右侧按钮的图标*/
        Drawable drawable_right = getResources().getDrawable(R.drawable.btn_navi_icon_yuanquan);
        drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(), drawable_right.getMinimumHeight());
        btn_right.setCompoundDrawables(null, null, drawable_right, null);
        listview_single = (XListView) findViewById(R.id.ll_main_listView);
        linear=(LinearLayout)findViewById(R.id.id_linear_my_bar);
        listview_single.setPullRefreshEnable(true);
        listview_single.setPullLoadEnable(false);
        listview_single.setXListViewListener(this);
        // Labels the pull-to-refresh header with the current local time.
        listview_single.setRefreshTime(new Date().toLocaleString());
        listview_single.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 点击进入帖子详情，position含头部，需减1

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LouyuBarActivity.this, BarDetailsActivity.class);
                // The id is passed to the detail screen as a String, whatever type the entry map
                // holds.
                intent.putExtra("id", Clist.get(position - 1).get("id").toString());
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
            }
        });
        listview_single.setPullLoadEnable(false);
        lastId = 0;
        moreKey = 0;
        adapter = new LouyuBarListViewAdapter(LouyuBarActivity.this);
        listview_single.setAdapter(adapter);
        // handler hides this dialog on the first message it receives, which is the list result.
        UtilManager.showpProgressDialog("loading...", LouyuBarActivity.this);
        // The worker posts two messages: getTopicsList sends arg1 1 with the reply, and then this
        // code sends arg1 3, which handler uses only to hide the progress dialog.
        new Thread() {

            @Override
            public void run() {
                getTopicsList("GetBarList", lastId + "", pageSize + "");
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Merges a freshly built page into Clist. With moreKey 0 the page replaces Clist; otherwise
     * each map is appended in order. When Clist is still null, the page becomes Clist either way.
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
     * Converts one server page into maps keyed by the names the adapter reads, moves the lastId
     * cursor, toggles load-more, then hands the merged Clist to the adapter.
     */
    public void setData(List<GetTopicsListVO.ListEntity> listEntities) {
        list = new ArrayList<Map<String, Object>>();
        // A full page means more may follow. The threshold of 9 matches pageSize 10, so a reply
        // of 10 items enables load more and one of 0 to 9 disables it. If pageSize changes, this
        // number must change with it.
        if (listEntities.size() > 9) {
            listview_single.setPullLoadEnable(true);
        } else {
            listview_single.setPullLoadEnable(false);
        }
        for (int i = 0; i < listEntities.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", listEntities.get(i).getId());
            map.put("comments", listEntities.get(i).getCommentNum());
            map.put("title", listEntities.get(i).getTitle());
            map.put("name", listEntities.get(i).getNickName());
            map.put("time", listEntities.get(i).getTm());
            map.put("isMine", listEntities.get(i).getIsMine());
            map.put("isUp", listEntities.get(i).getIsUp());
            map.put("imageNum", listEntities.get(i).getImageNum());
            map.put("imageurl", listEntities.get(i).getImageList());
            map.put("isLastUP", listEntities.get(i).getIsLastUP());
            // lastId is updated only when the page is non-empty. For example, a page whose last id
            // is 57 makes the next load-more request send lastId "57".
            if (i == listEntities.size() - 1) {
                lastId = listEntities.get(i).getId();
            }
            list.add(map);
        }

        setList(list);
        // The adapter receives Clist itself, so later changes to Clist show up after
        // notifyDataSetChanged.
        adapter.setList(Clist);
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens set these static flags to 1 after deleting or adding a topic. Returning
        // here then reloads the first page and clears each flag so it triggers only once.
        if (UtilManager.DeleteMyBar == 1) {
            onRefresh();
            UtilManager.DeleteMyBar = 0;
        }
        if (UtilManager.AddTopics == 1) {
            onRefresh();
            UtilManager.AddTopics = 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:// 返回按钮逻辑代码
                finish();
                break;
            case R.id.top_right_btn:// 显示右侧菜单的PopupWindow
                initPopwindow();
                break;
            default:
                break;
        }
    }

    /**
     * 头部右侧所显示的PopupWindow逻辑代码
     */
    public void initPopwindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_item_singlelouyu_community, null);
        TextView txt_add = (TextView) view.findViewById(R.id.id_txt_pop_item_single_add);
        TextView txt_my = (TextView) view.findViewById(R.id.id_txt_pop_item_single_my);
        TextView txt_message = (TextView) view.findViewById(R.id.id_txt_pop_item_single_message);
        ImageView imageView = (ImageView) view.findViewById(R.id.id_pop_help_cancel);

        /* 发帖的点击事件逻辑 */
        txt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_right.dismiss();
                Intent intent = new Intent(LouyuBarActivity.this, AddTopicsAndPrepairActivity.class);
                intent.putExtra("fromkey", "bar");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
            }
        });
        /* 我的帖子的点击事件逻辑*/
        txt_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LouyuBarActivity.this, MyLouyuBarActivity.class));
                pop_right.dismiss();
            }
        });
        /* 与我相关的点击事件 逻辑*/
        txt_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_right.dismiss();
                startActivity(new Intent(LouyuBarActivity.this, LouyuBarAboutMeActivity.class));
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_right.dismiss();
            }
        });
        // pop_right is replaced on every call, and the item listeners dismiss whichever window was
        // created last.
        pop_right = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // A focusable window with a background drawable gets key events and can be dismissed by
        // touches outside its content.
        pop_right.setFocusable(true);
        pop_right.setBackgroundDrawable(new BitmapDrawable());
        pop_right.showAtLocation(linear, Gravity.TOP, 0, 0);
    }

    @Override
    public void onRefresh() {
        // Resetting both values makes the request fetch the first page and makes setList replace
        // Clist rather than append to it.
        lastId = 0;
        moreKey = 0;
        // A fresh, empty adapter clears the visible list right away, before the reply arrives.
        adapter = new LouyuBarListViewAdapter(LouyuBarActivity.this);
        listview_single.setAdapter(adapter);
        new Thread() {

            @Override
            public void run() {
                getTopicsList("GetBarList", lastId + "", pageSize + "");
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();

    }

    @Override
    public void onLoadMore() {
        // Incrementing before the request guarantees setList appends the page. For example, after
        // a first page of 10 items, a reply of 4 items grows Clist to 14, and load-more is then
        // turned off.
        moreKey++;
        new Thread() {

            @Override
            public void run() {
                // lastId still holds the last id from the previous page, which is the paging
                // cursor.
                getTopicsList("GetBarList", lastId + "", pageSize + "");
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * 删除我的帖子的popupwindow
     *
     * @param position 待删除帖子在列表中的位置
     */
    public void initPopwindowDelete(final int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_item_neighbor_help_delete, null);
        TextView txt_confirm = (TextView) view.findViewById(R.id.id_txt_pop_item_personal_confirm);
        TextView txt_cancel = (TextView) view.findViewById(R.id.id_txt_pop_personal_cancel);
        TextView txt_tips = (TextView) view.findViewById(R.id.id_pop_item_help_tips);
        txt_tips.setText("确定要删除该帖子吗？");
        txt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                new Thread() {

                    @Override
                    public void run() {

                        // The topic id is looked up by the captured position at click time, and
                        // handler later removes the entry at the deletePosition field.
                        DeleteMyTopics("DelMyBar", Clist.get(position).get("id").toString());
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
        pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(linear, Gravity.CENTER, 0, 0);
    }

    /**
     * Runs on the main thread. arg1 1 carries a list reply in data, arg1 2 carries a delete reply
     * in deleteData, and every message, including arg1 3, hides the progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            if (msg.arg1 == 1) {
                // Both pull animations are stopped whichever action started the request.
                listview_single.stopRefresh();
                listview_single.stopLoadMore();
                LogTrace.i("getTopicsList", "getTopicsList", data);

                if (data != null && !"".equals(data)) {
                    Gson gson = new Gson();
                    GetTopicsListVO getTopicsListVO = gson.fromJson(data, GetTopicsListVO.class);
                    // Status 1 means success. A null list on success changes nothing. Any other
                    // status turns off load-more and shows the server's msg text.
                    if (getTopicsListVO.getStatus() == 1) {
                        List<GetTopicsListVO.ListEntity> list = getTopicsListVO.getList();
                        if (list != null) {
                            setData(list);
                        }
                    } else {
                        listview_single.setPullLoadEnable(false);
                        UtilManager.Toast(LouyuBarActivity.this, getTopicsListVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(LouyuBarActivity.this, "服务器错误");
                }
            } else if (msg.arg1 == 2) {
                LogTrace.i("DeleteMyTopics", "DeleteMyTopics", deleteData);
                if (deleteData != null && !"".equals(deleteData)) {
                    Gson gson = new Gson();
                    PublicVO publicVO = gson.fromJson(deleteData, PublicVO.class);
                    if (publicVO.getStatus() == 1) {
                        UtilManager.Toast(LouyuBarActivity.this, "删除成功");
                        // The entry is removed locally only after the server reports status 1, so
                        // a failed delete leaves the list unchanged.
                        Clist.remove(deletePosition);
                        // Installing a new adapter and giving it the shortened Clist redraws the
                        // list without a fresh request.
                        adapter = new LouyuBarListViewAdapter(LouyuBarActivity.this);
                        listview_single.setAdapter(adapter);
                        adapter.setList(Clist);
                        adapter.notifyDataSetChanged();
                    } else {
                        UtilManager.Toast(LouyuBarActivity.this, publicVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(LouyuBarActivity.this, "服务器错误");
                }

            }
        }
    };

    /**
     * 调用接口删除我的帖子
     *
     * @param methodName 接口方法名
     * @param barId      帖子id
     */
    public void DeleteMyTopics(String methodName, String barId) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        // The token is computed from the same timestamp that is sent as timeStamp, so both values
        // come from one currentTimeMillis reading.
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("barId", barId);
        // The reply is stored before the message is sent, so handler reads this call's result.
        deleteData = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 2;
        handler.sendMessage(msg);

    }

    /**
     * Requests one page of topics after the given lastId. Both arguments are sent as strings, and
     * the call blocks until CoolHttpUtil returns. The reply goes into data and handler is
     * signalled with arg1 1.
     */
    public void getTopicsList(String methodName, String lastId, String pageSize) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("lastId", lastId);
        rpc.addProperty("pageSize", pageSize);
        // data is overwritten on every request, so handler always parses the most recent reply.
        data = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }
}
