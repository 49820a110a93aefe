/*
 * Lists bar activity related to the current user (与我相关) in a paged pull-to-refresh list. A worker
 * thread calls the GetBarAbout SOAP method, stores the raw reply in data and posts arg1 1. The
 * handler then parses the reply with Gson on the main thread and passes the rows through setData
 * and setList to the adapter. lastId is the paging cursor and moreKey decides whether rows replace
 * or extend the list. Refresh resets both, while load-more keeps lastId and increments moreKey.
 */
package com.dramero.louyu.activity.louyubar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.LouyuBarAboutMeListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetBarAboutMeListVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * desc：    与我相关
 */
public class LouyuBarAboutMeActivity extends Activity implements XListView.IXListViewListener,View.OnClickListener{
    private TextView btn_left;
    private TextView btn_right;
    private TextView txt_title;
    private XListView listview_about_me;
    private LouyuBarAboutMeListViewAdapter adapter;
    /**
     * A page with more than 9 rows, i.e. a full page of 10, enables load-more.
     */
    private int pageSize=10;
    /**
     * Id of the last row received; 0 requests the first page.
     */
    private int lastId=0;
    /**
     * Zero means the next page replaces Clist and nonzero means it is appended.
     */
    private int moreKey=0;
    private List<Map<String,Object>> list;
    /**
     * All rows shown so far; this is the list given to the adapter.
     */
    private List<Map<String,Object>> Clist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_louyu_bar_about_me);
        App.getInstance().addActivity(this);
        findViews();
    }
    private void findViews(){
        btn_left= (TextView) findViewById(R.id.top_left_btn);
        btn_right= (TextView) findViewById(R.id.top_right_btn);
        txt_title= (TextView) findViewById(R.id.top_title);
        btn_left.setOnClickListener(this);
        txt_title.setText("与我相关");
        listview_about_me= (XListView) findViewById(R.id.ll_main_listView);
        listview_about_me.setPullRefreshEnable(true);
        listview_about_me.setPullLoadEnable(false);
        listview_about_me.setXListViewListener(this);
        listview_about_me.setRefreshTime(new Date().toLocaleString());
        adapter=new LouyuBarAboutMeListViewAdapter(this);
        listview_about_me.setAdapter(adapter);
        // The handler hides this dialog on each message it receives.
        UtilManager.showpProgressDialog("loading...",LouyuBarAboutMeActivity.this);
        new Thread(){
            public void run(){

                GetBarAboutList("GetBarAbout", "" + lastId, "" + pageSize);
                // No handler branch matches arg1 3, so this message only triggers another
                // hideProgressDialog call.
                Message msg=handler.obtainMessage();
                msg.arg1=3;
                handler.sendMessage(msg);
            }
        }.start();

    }
    /**
     * Example: after a refresh moreKey is 0, so a 6-row page replaces whatever was shown. After
     * one load-more moreKey is 1, and 10 new rows join the 10 shown, giving 20. While Clist is
     * still null on the first load, it takes the page as is.
     */
    public void setList(List<Map<String,Object>> list){
        if(Clist!=null){
            if(moreKey!=0){
                for(int j=0;j<list.size();j++){
                    Clist.add(list.get(j));
                }
            }else{
                Clist=null;
                Clist=list;
            }
        }else{
            Clist=list;
        }
    }
    /**
     * Maps each entity to the keys the adapter reads, turning null names and null last content
     * into empty strings, then merges and redisplays.
     */
    public void setData(List<GetBarAboutMeListVO.ListEntity> listEntities){
        list=new ArrayList<Map<String, Object>>();
        // Example: 10 rows shows load-more, and 3 rows hides it, so a short page is treated as the
        // last.
        if(listEntities.size()>9){
            listview_about_me.setPullLoadEnable(true);
        }else{
            listview_about_me.setPullLoadEnable(false);
        }
        for(int i=0;i<listEntities.size();i++){
            Map<String,Object> map=new HashMap<String,Object>();
            map.put("id",listEntities.get(i).getId());
            map.put("barId",listEntities.get(i).getBarid());
            map.put("userId",listEntities.get(i).getUserid());
            map.put("userName",listEntities.get(i).getUserName());
            map.put("userHeadImg",listEntities.get(i).getUserHeadImg());
            map.put("time",listEntities.get(i).getTm());
            map.put("barImgUrl",listEntities.get(i).getBarImgUrl());
            map.put("content",listEntities.get(i).getContent());
            map.put("type",listEntities.get(i).getType());
            map.put("auserName",listEntities.get(i).getAuserName()==null?"":listEntities.get(i).getAuserName());
            map.put("buserName",listEntities.get(i).getBuserName()==null?"":listEntities.get(i).getBuserName());
            map.put("lastContent",listEntities.get(i).getLastContent()==null?"":listEntities.get(i).getLastContent());
            map.put("barUserName",listEntities.get(i).getBarUserName());
            map.put("summary",listEntities.get(i).getSummary());
            map.put("isDelete",listEntities.get(i).getIsDelete());
            // Only the final row updates lastId; an empty page leaves the cursor where it was.
            if(i==listEntities.size()-1){
                lastId=listEntities.get(i).getId();
            }
            list.add(map);
        }
        setList(list);
        adapter.setList(Clist);
        adapter.notifyDataSetChanged();

    }
    @Override
    public void onRefresh() {
        // Both are reset so the fetch starts from the first page and replaces Clist.
        moreKey=0;
        lastId=0;
        new Thread(){
            public void run(){

                GetBarAboutList("GetBarAbout", "" + lastId, "" + pageSize);
                Message msg=handler.obtainMessage();
                msg.arg1=3;
                handler.sendMessage(msg);
            }
        }.start();
    }


    @Override
    public void onLoadMore() {
        // lastId still points at the last shown row, so the next page follows it.
        moreKey++;
        new Thread(){
            public void run(){

                GetBarAboutList("GetBarAbout", "" + lastId, "" + pageSize);
                Message msg=handler.obtainMessage();
                msg.arg1=3;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_left_btn:
                LouyuBarAboutMeActivity.this.finish();
                overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
                break;
        }
    }
    /**
     * Raw reply written by the worker thread and read by the handler once arg1 1 arrives.
     */
    String data=null;

    /**
     * Runs off the main thread and waits for CoolHttpUtil.getData to return. The token is
     * requested for the same timestamp that is sent, together with the stored uid.
     */
    public void GetBarAboutList(String methodName,String lastId,String pageSize){
        SoapObject rpc=new SoapObject(CoolHttpUtil.nameSpace,methodName);
        long timeStamp=System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
        rpc.addProperty("timeStamp",timeStamp+"");
        rpc.addProperty("lastId",lastId);
        rpc.addProperty("pageSize",pageSize);
        data=CoolHttpUtil.getData(methodName,rpc);
        Message msg=handler.obtainMessage();
        msg.arg1=1;
        handler.sendMessage(msg);
    }

    /**
     * Constructed with the activity on the main thread, so handleMessage runs there and can update
     * views.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            if(msg.arg1==1){
                // Indicators for both pull directions are stopped, whichever fetch finished.
                listview_about_me.stopRefresh();
                listview_about_me.stopLoadMore();
                LogTrace.i("GetBarAboutList","GetBarAboutList",data);
                // A null or empty reply is reported as a server-error toast.
                if(data==null||"".equals(data)){
                    UtilManager.Toast(LouyuBarAboutMeActivity.this,"服务器错误");
                }else{
                    Gson gson=new Gson();
                    GetBarAboutMeListVO getBarAboutMeListVO=gson.fromJson(data,GetBarAboutMeListVO.class);
                    // Status 1 means success, and any other status shows the server's msg; a null
                    // list keeps the rows already shown.
                    if(getBarAboutMeListVO.getStatus()==1){
                        List<GetBarAboutMeListVO.ListEntity> listEntities=getBarAboutMeListVO.getList();
                        if(listEntities!=null){
                            setData(listEntities);
                        }
                    }else{
                        UtilManager.Toast(LouyuBarAboutMeActivity.this,getBarAboutMeListVO.getMsg());
                    }
                }
            }
        }
    };
}
