/*
 * Shows a paged ranking list of residential communities in an XListView with pull-to-refresh and
 * load-more. Each fetch runs GetCommunityRank on a worker thread. It sends a cursor made of the
 * last row's id and score, and posts the SOAP reply to the main-thread handler. The handler parses
 * the reply and passes the entries to setData. setData turns them into row maps, moves the cursor
 * and asks setList to either replace or extend the accumulated list shown by the adapter.
 * onRefresh resets the cursor and the append flag, and onLoadMore sets that flag.
 */
package com.dramero.louyu.activity.me;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.CommunityRanksListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetCommunityRankVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CommunityRanksActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener {

    private TextView btn_left;
    private TextView btn_right;
    private TextView txt_title;//标题

    /**
     * declare for this page.
     */
    private XListView listview;
    private CommunityRanksListViewAdapter adapter;
    /**
     * list holds only the page just parsed. Clist is the accumulated list handed to the adapter.
     */
    private List<Map<String,Object>> list;
    private List<Map<String,Object>> Clist;

    /**
     * 下拉刷新，上拉加载
     */
    private int pageSize=10;
    /**
     * lastId and lastVantages form the paging cursor, taken from the id and score of the last row
     * received. Both are zeroed on refresh so the server returns the first page.
     */
    private int lastId=0;
    private String lastVantages="0";
    /**
     * Zero means the next page replaces Clist. It rises on each load-more and returns to zero only
     * in onRefresh.
     */
    private int moreKey=0;

    /**
     * webservice
     */
    String data=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_ranks);
        App.getInstance().addActivity(this);
        findViews();
    }

    private void findViews(){
        btn_left= (TextView) findViewById(R.id.top_left_btn);
        btn_right= (TextView) findViewById(R.id.top_right_btn);

        txt_title= (TextView) findViewById(R.id.top_title);
        txt_title.setText("小区排名");

        btn_left.setOnClickListener(this);

        listview= (XListView) findViewById(R.id.id_listview_community_ranks);
        listview.setPullRefreshEnable(true);
        // Load-more stays off until setData sees a full page.
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(this);
        listview.setRefreshTime(new Date().toLocaleString());
        adapter=new CommunityRanksListViewAdapter(CommunityRanksActivity.this);
        listview.setAdapter(adapter);

        /**
         * 获取数据
         */
        UtilManager.showpProgressDialog("loading...",CommunityRanksActivity.this);
        new Thread(){
            @Override
            public void run() {
                // The first fetch uses the zeroed cursor, so it asks for the first 10 rows.
                GetCommunityRank("UserGetRankList",lastId+"",lastVantages,pageSize+"");
                Message message=handler.obtainMessage();
                message.arg1=3;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * list赋值
     * @param list
     */
    public void setList(List<Map<String,Object>> list){
        // The first call just adopts the new page. Later calls append when moreKey is non-zero and
        // replace otherwise. So an empty page on refresh clears the list, while an empty load-more
        // page changes nothing.
        if (this.Clist!=null){
            if (moreKey!=0){
                for (int j=0;j<list.size();j++){
                    Clist.add(list.get(j));
                }
            }else {
                Clist=null;
                Clist=list;
            }
        }else {
            Clist=list;
        }
    }

    /**
     * 填入数据
     * @param listEntities
     */
    public void setData(List<GetCommunityRankVO.ListEntity> listEntities){
        list=new ArrayList<>();

        // More than 9 entries means a full page of pageSize 10, so more rows may exist. A shorter
        // page turns load-more off.
        if (listEntities.size()>9){
            listview.setPullLoadEnable(true);
        }else {
            listview.setPullLoadEnable(false);
        }

        for (int i=0;i<listEntities.size();i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            hashMap.put("id",listEntities.get(i).getId());
            hashMap.put("name",listEntities.get(i).getName());
            // Row keys must match what CommunityRanksListViewAdapter reads. "scoles" holds the
            // score and "from" holds the room.
            hashMap.put("scoles",listEntities.get(i).getScore());
            hashMap.put("imageurl",listEntities.get(i).getHeadImage());
            hashMap.put("ranks",listEntities.get(i).getRank());
            hashMap.put("from",listEntities.get(i).getRoom());

            list.add(hashMap);

            // Example: if a page's last entry has id 57 and score "830", the next load-more sends
            // lastId "57" and lastVantages "830". An empty page leaves the cursor unchanged.
            if (i==listEntities.size()-1){
                lastId=listEntities.get(i).getId();
                lastVantages=listEntities.get(i).getScore();
            }
        }

        setList(list);

        // Clist may be the same object as an earlier page list that has since been extended, so
        // the adapter must be notified to redraw.
        adapter.setList(Clist);
        adapter.notifyDataSetChanged();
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
        }
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            if (msg.arg1 == 1){
                // Both indicators are stopped on every reply, including failures, so the list
                // never stays stuck in a loading state.
                listview.stopLoadMore();
                listview.stopRefresh();
                LogTrace.i("GetCommunityRank","GetCommunityRank",data);
                if (data!=null && !"".equals(data)){
                    Gson gson=new Gson();
                    GetCommunityRankVO getCommunityRankVO=gson.fromJson(data,GetCommunityRankVO.class);
                    if (getCommunityRankVO.getStatus() == 1){
                        List<GetCommunityRankVO.ListEntity> listEntities=getCommunityRankVO.getList();
                        // A missing list changes nothing, whereas an empty one still goes through
                        // setData.
                        if (listEntities!=null){
                            setData(listEntities);
                        }
                    }else {
                        // A non-success status turns load-more off so the user isn't offered a
                        // page the server refused.
                        listview.setPullLoadEnable(false);
                        UtilManager.Toast(CommunityRanksActivity.this,getCommunityRankVO.getMsg());
                    }
                }else {
                    UtilManager.Toast(CommunityRanksActivity.this,"服务器错误");
                }
            }
        }
    };

    /**
     * 获取数据
     * @param methodName
     */
    public void GetCommunityRank(String methodName,String lastId,String lastVantages,String pageSize) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), "" + timeStamp));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("lastId",lastId);
        rpc.addProperty("lastVantages",lastVantages);
        rpc.addProperty("pageSize",pageSize);
        data=CoolHttpUtil.getData(methodName,rpc);

        Message message=handler.obtainMessage();
        message.arg1=1;
        handler.sendMessage(message);
    }

    @Override
    public void onRefresh() {
        // The cursor and moreKey are reset before the thread starts, so the request asks for the
        // first page and its result replaces Clist.
        this.lastId=0;
        this.moreKey=0;
        this.lastVantages="0";
        new Thread(){
            @Override
            public void run() {
                GetCommunityRank("UserGetRankList",lastId+"",lastVantages,pageSize+"");
                Message message=handler.obtainMessage();
                message.arg1=3;
                handler.sendMessage(message);
            }
        }.start();
    }

    @Override
    public void onLoadMore() {
        // Raising moreKey makes setList append the next page. The cursor left by the previous
        // setData call selects which rows come back.
        this.moreKey++;
        new Thread(){
            @Override
            public void run() {
                GetCommunityRank("UserGetRankList",lastId+"",lastVantages,pageSize+"");
                Message message=handler.obtainMessage();
                message.arg1=3;
                handler.sendMessage(message);
            }
        }.start();
    }
}
