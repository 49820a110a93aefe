/*
 * Shows all comments on one bar item, identified by the "id" intent extra, in a paged
 * pull-to-refresh list, and lets the user post a comment or reply to one. Network calls run on
 * short-lived threads. Each thread stores the raw reply in a field and posts a message whose arg1
 * says which call finished; the handler then parses the reply with Gson on the main thread. lastId
 * and moreKey carry the paging state from one fetch to the next. Refresh and a successful post
 * reset both, while load-more keeps lastId and increments moreKey so that new rows are appended.
 */
package com.dramero.louyu.activity.louyubar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.BarDetailsListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetBarCommentsVO;
import com.dramero.louyu.vo.PublicVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class BarDetailsAllCommentsActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
    private TextView btn_left;
    private TextView btn_right;
    private TextView txt_title;
    private XListView listview;
    private BarDetailsListViewAdapter adapter;
    /**
     * Rows requested per page. A reply with more than 9 rows, i.e. a full page, turns on
     * load-more.
     */
    private int pageSize=10;
    /**
     * Id of the last row received, sent as the paging cursor; 0 requests the first page.
     */
    private int lastId=0;
    /**
     * Zero means the next page replaces Clist and any other value means it is appended; only
     * onLoadMore makes it nonzero.
     */
    private int moreKey=0;
    private List<Map<String, Object>> list;
    /**
     * Every row shown so far; this is the list handed to the adapter.
     */
    private List<Map<String, Object>> Clist;
    private TextView txt_send;
    private EditText et_content;
    /**
     * Target user of a reply. It is "0" for a plain comment or when the tapped comment belongs to
     * the current user.
     */
    private String userId="0";
    private String name="";
    private String id;

    /**
     * Comment being replied to; "0" for a plain comment.
     */
    private String commentId="0";
    private String content="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_details_comments);
        App.getInstance().addActivity(this);
        id=getIntent().getStringExtra("id");
        findViews();
    }
    private void findViews(){
        btn_left= (TextView) findViewById(R.id.top_left_btn);
        btn_right= (TextView) findViewById(R.id.top_right_btn);
        txt_title= (TextView) findViewById(R.id.top_title);
        txt_title.setText("所有评论");
        btn_left.setOnClickListener(this);
        listview= (XListView) findViewById(R.id.id_listview_bar_details);
        txt_send= (TextView) findViewById(R.id.id_txt_help_details_comments);
        et_content= (EditText) findViewById(R.id.id_edit_help_details_comments);
        txt_send.setOnClickListener(this);
        adapter=new BarDetailsListViewAdapter(this);
        listview.setAdapter(adapter);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(this);
        listview.setRefreshTime(new Date().toLocaleString());
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row positions run one ahead of Clist indexes, so position-1 picks the tapped
                    // comment's row.
                    userId=Clist.get(position-1).get("userId").toString();
                commentId=Clist.get(position-1).get("id").toString();
                // Tapping another user's comment prefills the box with the reply prefix and their
                // nickname. Tapping one's own comment leaves the box unchanged and clears the
                // target user, though commentId keeps the tapped id.
                if(!userId.equals(SPUtil.getDataFromLoacl(BarDetailsAllCommentsActivity.this,"uid"))) {
                    et_content.setText("回复"+Clist.get(position-1).get("title").toString()+": ");
                } else {
                    userId="0";
                }
                // The nickname is kept so that onClick can strip the same prefix again before
                // sending.
                name=Clist.get(position-1).get("title").toString();
            }
        });
        // The handler hides this dialog on each message it receives.
        UtilManager.showpProgressDialog("loading...",BarDetailsAllCommentsActivity.this);
        new Thread(){
            public void run(){
                getAllComments("GetBarCommentList", id, lastId + "", pageSize + "");
                // No handler branch matches arg1 3, so this message only triggers another
                // hideProgressDialog call.
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();

    }
    /**
     * Turns one page of entities into row maps keyed the way the adapter reads them, moves the
     * paging cursor, and pushes the merged list to the adapter.
     */
    public void setData(List<GetBarCommentsVO.ListEntity> listEntities){
        list=new ArrayList<Map<String, Object>>();
        // Example: 10 rows back turns load-more on, and 4 rows turns it off, so a short page is
        // treated as the last.
        if(listEntities.size()>9){
            listview.setPullLoadEnable(true);
        }else{
            listview.setPullLoadEnable(false);
        }

        for(int i=0;i<listEntities.size();i++){
            Map<String,Object> map=new HashMap<String,Object>();
            map.put("id",listEntities.get(i).getId());
            map.put("imageurl",listEntities.get(i).getHeadImg());
            map.put("title", listEntities.get(i).getNickname());
            map.put("to_username",listEntities.get(i).getToUserName()==null?"":listEntities.get(i).getToUserName());
            map.put("content",listEntities.get(i).getContent());
            map.put("time",listEntities.get(i).getTm());
            map.put("userId",listEntities.get(i).getUserid());
            // Only the final row sets lastId, so the next load-more asks for rows after it; an
            // empty page leaves lastId unchanged.
            if(i==listEntities.size()-1){
                lastId=listEntities.get(i).getId();
            }

            list.add(map);
        }
        setList(list);
        adapter.setList(Clist);
        adapter.notifyDataSetChanged();

    }
    /**
     * Merges a new page into Clist. On the first load Clist is null, so it takes the page as is.
     * Example: 10 rows are shown and load-more returns 10 with moreKey 1, so Clist holds 20. After
     * a refresh moreKey is 0, so a 6-row page replaces them all.
     */
    public void setList(List<Map<String,Object>> list){
        if(Clist!=null){
            if(moreKey!=0){
                for (int j=0;j<list.size();j++){
                    Clist.add(list.get(j));
                }
            }else{
                Clist=null;
                Clist=list;
            }
        }else {
            Clist=list;
        }
    }
    /**
     * Raw replies written by the worker threads and read by the handler once the matching message
     * arrives.
     */
    String data=null;
    String replyData=null;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_txt_help_details_comments:
                if(!TextUtils.isEmpty(et_content.getText().toString())){
                    // Text without the reply prefix is sent as a plain comment, so deleting the
                    // prefix cancels a reply.
                    if(!et_content.getText().toString().startsWith("回复")) {
                        userId="0";
                        commentId="0";
                        content=et_content.getText().toString();
                    }else{
                        // Removes the prefix built from the tapped nickname; if the text carries a
                        // different prefix, nothing is removed.
                        content=et_content.getText().toString().replace("回复"+name+":","");
                    }
                    // Nothing is sent if stripping the prefix leaves no text but the space.
                    if(!TextUtils.isEmpty(content.trim())){
                        UtilManager.showpProgressDialog("loading...",BarDetailsAllCommentsActivity.this);
                        new Thread(){
                            public void run(){
                                AddReply("PublishBarComment", id, content, userId, commentId);
                                Message msg = handler.obtainMessage();
                                msg.arg1 = 3;
                                handler.sendMessage(msg);
                            }
                        }.start();
                    }
                }
                break;
            case R.id.top_left_btn:
                BarDetailsAllCommentsActivity.this.finish();
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
        }
    }
    /**
     * Runs on a worker thread and waits for CoolHttpUtil.getData to return. The token is requested
     * for the same timestamp that is sent, together with the stored uid. The reply lands in data
     * and arg1 1 is posted.
     */
    public void getAllComments(String methodName,String barId,String lastId,String pageSize){
        SoapObject rpc=new SoapObject(CoolHttpUtil.nameSpace,methodName);
        long timeStamp=System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
        rpc.addProperty("timeStamp",timeStamp+"");
        rpc.addProperty("barId",barId);
        rpc.addProperty("lastId",lastId);
        rpc.addProperty("pageSize",pageSize);
        data=CoolHttpUtil.getData(methodName,rpc);
        Message msg=handler.obtainMessage();
        msg.arg1=1;
        handler.sendMessage(msg);
    }
    /**
     * Same request shape as getAllComments, plus the comment text and the reply target. The reply
     * lands in replyData and arg1 2 is posted.
     */
    public void AddReply(String methodName,String barId,String content,String toUserID,String commentId){
        SoapObject rpc=new SoapObject(CoolHttpUtil.nameSpace,methodName);
        long timeStamp=System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
        rpc.addProperty("timeStamp",timeStamp+"");
        rpc.addProperty("barId",barId);
        rpc.addProperty("content",content);
        rpc.addProperty("toUserID",toUserID);
        rpc.addProperty("commentId",commentId);
        replyData=CoolHttpUtil.getData(methodName,rpc);
        Message msg=handler.obtainMessage();
        msg.arg1=2;
        handler.sendMessage(msg);
    }
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may update
     * views. arg1 1 carries a list reply and 2 a post reply; any other value only hides the
     * dialog.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            if(msg.arg1==1){
                // Both pull indicators are stopped, whichever fetch finished.
                listview.stopLoadMore();
                listview.stopRefresh();
                LogTrace.i("getAllComments", "getAllComments", data);
                // A null or empty reply is shown as a server-error toast.
                if(data==null||"".equals(data)){
                    UtilManager.Toast(BarDetailsAllCommentsActivity.this,"服务器错误");
                }else{
                    Gson gson=new Gson();
                    GetBarCommentsVO getBarCommentsVO=gson.fromJson(data,GetBarCommentsVO.class);
                    // Status 1 means success, and any other status shows the server's msg; a null
                    // list keeps the rows already shown.
                    if(getBarCommentsVO.getStatus()==1){
                        List<GetBarCommentsVO.ListEntity> listEntities=getBarCommentsVO.getList();
                        if(listEntities!=null){
                            setData(listEntities);
                        }
                    }else{
                        UtilManager.Toast(BarDetailsAllCommentsActivity.this,getBarCommentsVO.getMsg());
                    }
                }
            }else if(msg.arg1==2){
                LogTrace.i("AddReply", "AddReply", replyData);
                if(replyData==null||"".equals(replyData)){
                    UtilManager.Toast(BarDetailsAllCommentsActivity.this,"服务器错误");
                }else{
                    Gson gson=new Gson();
                    PublicVO publicVO=gson.fromJson(replyData,PublicVO.class);
                    // After a successful post the list restarts at the first page so the new
                    // comment appears, and the input box is cleared.
                    if(publicVO.getStatus()==1){
                        moreKey=0;
                        lastId=0;
                        et_content.setText("");
                        new Thread(){
                            public void run(){
                                getAllComments("GetBarCommentList", id, lastId + "", pageSize + "");
                                Message msg = handler.obtainMessage();
                                msg.arg1 = 3;
                                handler.sendMessage(msg);
                            }
                        }.start();
                    }else{
                        UtilManager.Toast(BarDetailsAllCommentsActivity.this,publicVO.getMsg());
                    }
                }
            }
            UtilManager.hideProgressDialog();
        }
    };

    @Override
    public void onRefresh() {
        // Resetting both makes the fetch request the first page and replace Clist.
        moreKey=0;
        lastId=0;
        new Thread(){
            public void run(){
                getAllComments("GetBarCommentList", id, lastId + "", pageSize + "");
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onLoadMore() {
        // lastId still holds the last shown row, so the request continues after it.
        moreKey++;
        new Thread(){
            public void run(){
                getAllComments("GetBarCommentList", id, lastId + "", pageSize + "");
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();
    }
}
