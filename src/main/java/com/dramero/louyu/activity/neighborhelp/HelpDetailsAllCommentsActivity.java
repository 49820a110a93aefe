/*
 * Shows every comment on one neighbour-help post, identified by the "id" intent extra, in a
 * pull-to-refresh list, and lets the user post a new comment or reply to a tapped one. Network
 * calls run on plain background threads. HelpGetCommentList and AddReply store the raw SOAP
 * response in data or replyData, then post a message whose arg1 tells the handler which field to
 * parse on the UI thread. Paging uses lastId, the id of the last comment received, and moreKey,
 * which decides in setList whether a page replaces or extends Clist. A successful post resets both
 * and reloads the first page.
 */
package com.dramero.louyu.activity.neighborhelp;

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
import com.dramero.louyu.adapter.CommentsListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetHelpCommentsVO;
import com.dramero.louyu.vo.PublicVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

// 所有回复
public class HelpDetailsAllCommentsActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener {

	private TextView btn_left;
	private TextView btn_right;
	private TextView txt_title;
	private TextView txt_send;
	private EditText et_content;
	private XListView listview;
	private CommentsListViewAdapter adapter;
	/**
	 * Help post id from the launching intent, sent as helpId in both requests.
	 */
	private String id;
	/**
	 * Sent as the pageSize of every request; setData treats a page of more than 9 items as full.
	 */
	private int pageSize = 10;
	/**
	 * Paging cursor: 0 asks for the first page, otherwise it holds the id of the last comment
	 * received, set by setData.
	 */
	private int lastId = 0;
	/**
	 * While 0, the next page replaces Clist; onLoadMore increments it so the page is appended
	 * instead.
	 */
	private int moreKey = 0;
	/**
	 * Reply target sent as toUserID; "0" means a plain comment rather than a reply.
	 */
	private String userId = "0";
	/**
	 * Nickname of the last tapped comment, which onClick uses to strip the reply prefix.
	 */
	private String name = "";
	/**
	 * Rows of the most recent page only, rebuilt by each setData call.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Accumulated rows handed to the adapter and indexed by item clicks.
	 */
	private List<Map<String, Object>> Clist;
	/**
	 * Comment being replied to, sent as commentId; "0" when not replying.
	 */
	private String commentId = "0";
	/**
	 * Text actually sent, kept in a field so the worker thread started in onClick can read it.
	 */
	private String content = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bar_details_comments);
		App.getInstance().addActivity(this);
		id = getIntent().getStringExtra("id");
		findViews();
	}
	private void findViews(){
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("所有评论");
		btn_left.setOnClickListener(this);
		listview = (XListView) findViewById(R.id.id_listview_bar_details);
		txt_send = (TextView) findViewById(R.id.id_txt_help_details_comments);
		et_content = (EditText) findViewById(R.id.id_edit_help_details_comments);
		txt_send.setOnClickListener(this);
		adapter = new CommentsListViewAdapter(this);
		listview.setAdapter(adapter);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setRefreshTime(new Date().toLocaleString());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The row position is one ahead of the Clist index, so row 1 maps to Clist entry
				// 0.
				userId = Clist.get(position - 1).get("userId").toString();
				commentId = Clist.get(position-1).get("id").toString();
				// Tapping another user's comment makes them the reply target and prefills
				// "回复<nickname>: "; onClick later detects and strips that prefix.
				if(!userId.equals(SPUtil.getDataFromLoacl(HelpDetailsAllCommentsActivity.this, "uid"))){
					et_content.setText("回复"+Clist.get(position-1).get("nickname").toString()+": ");
				}else{
					// Tapping one's own comment leaves the input untouched and clears the reply
					// user, while commentId keeps the tapped id.
					userId = "0";
				}
				name = Clist.get(position-1).get("nickname").toString();
			}
		});
			// The initial load starts at lastId 0. The request posts arg1 1 itself, and the later
			// arg1 3 message matches no handler branch, so it only hides the progress dialog.
			UtilManager.showpProgressDialog("loading...", HelpDetailsAllCommentsActivity.this);
			new Thread(){
					public void run() {
						HelpGetCommentList("HelpGetCommentList", id, lastId+"", pageSize+"");
						Message msg = handler.obtainMessage();
						msg.arg1=3;
						handler.sendMessage(msg);
					};
				}.start();
	}
	/**
	 * Converts one page of server entities into adapter rows. A full page of 10, that is more than
	 * 9, enables pull-to-load-more, and anything shorter disables it. lastId becomes the id of the
	 * page's last entry, so for ids 35 down to 26 the next request sends lastId 26. An empty page
	 * leaves lastId unchanged.
	 */
	public void setData(List<GetHelpCommentsVO.ListEntity> listEntities){
		list = new ArrayList<Map<String,Object>>();
		if(listEntities.size()>9){
			listview.setPullLoadEnable(true);
		}else{
			listview.setPullLoadEnable(false);
		}
			for(int i=0;i<listEntities.size();i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", listEntities.get(i).getId());
				if(listEntities.get(i).getToUserName()!=null){
					// Replies display as "<nickname> 回复 <toUserName>" in the name column, while
					// "nickname" keeps the bare name for the reply prefix.
					map.put("name", listEntities.get(i).getNickname()+" 回复 "+listEntities.get(i).getToUserName());
				}else{
					map.put("name", listEntities.get(i).getNickname());
				}
				map.put("nickname", listEntities.get(i).getNickname());
				map.put("time", listEntities.get(i).getTm());
				map.put("comments", listEntities.get(i).getContent());
				map.put("imageurl", listEntities.get(i).getHeadImg());
				map.put("userId", listEntities.get(i).getUserid());
				if (i==listEntities.size()-1) {
					lastId = listEntities.get(i).getId();
				}
				list.add(map);
			}
			// setList must run before the adapter is given Clist, because it may replace the Clist
			// reference.
			setList(list);
			adapter.setList(Clist);
			adapter.notifyDataSetChanged();
	}
	/**
	 * Merges a page into Clist. On a first load or refresh (moreKey 0), or while Clist is null,
	 * the page becomes Clist; during load-more it is appended in place.
	 */
	public void setList(List<Map<String, Object>> list){
 		if(Clist != null){
 			if(moreKey!= 0){
 				for(int j=0;j<list.size();j++){
 					Clist.add(list.get(j));
 				}
 			}else{
 				 Clist = null;
 				 Clist = list;
 			}
 		}else{
 			Clist = list;
 		}
 	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_txt_help_details_comments:
			// Empty input is ignored. Text not starting with "回复" is a plain comment, so any
			// earlier reply target is cleared.
			if(!TextUtils.isEmpty(et_content.getText().toString())){
				if(!et_content.getText().toString().startsWith("回复")){
					userId = "0";
					commentId = "0";
					content =et_content.getText().toString();
				}else{
					// For name "Tom", the text "回复Tom: hi" becomes " hi". The leading space
					// survives because trim is used only for the emptiness check.
					content = et_content.getText().toString().replace("回复"+name+":", "");
				}
				// Nothing is sent if stripping the prefix leaves no text but the space.
				if(!TextUtils.isEmpty(content.trim())){
					UtilManager.showpProgressDialog("loading...", HelpDetailsAllCommentsActivity.this);
					new Thread(){
							public void run() {
								// content, userId and commentId are read from the fields when the
								// thread runs.
								AddReply("HelpPublishComment", id,content,userId,commentId);
								Message msg = handler.obtainMessage();
								msg.arg1=3;
								handler.sendMessage(msg);
							};
					}.start();
				}

			}
			break;
		case R.id.top_left_btn:
			finish();
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		default:
			break;
		}
	}
	/**
	 * Raw response of the last list request, written on the worker thread before the arg1 1
	 * message is sent and read in the handler.
	 */
	String data = null;
	/**
	 * Builds a SOAP call with a timestamp-based token, the stored uid, the post id and the paging
	 * cursor. It blocks on CoolHttpUtil.getData, then posts arg1 1 so the handler parses data on
	 * the UI thread.
	 */
	public void HelpGetCommentList(String methodName,String helpId,String lastId,String pageSize){
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid",SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", timeStamp+"");
		rpc.addProperty("helpId", helpId);
		rpc.addProperty("lastId", lastId);
		rpc.addProperty("pageSize", pageSize);
		data = CoolHttpUtil.getData(methodName, rpc);
	 	Message msg = handler.obtainMessage();
	 	msg.arg1 = 1;
	 	handler.sendMessage(msg);
	}
	/**
	 * Raw response of the last post request, handled under arg1 2.
	 */
	String replyData = null;
	/**
	 * Same request pattern as HelpGetCommentList, carrying content, toUserID and commentId; "0"
	 * for both ids makes a top-level comment.
	 */
	public void AddReply(String methodName,String helpId,String content,String toUserID,String commentId){
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid",SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", timeStamp+"");
		rpc.addProperty("helpId", helpId);
		rpc.addProperty("content", content);
		rpc.addProperty("toUserID", toUserID);
		rpc.addProperty("commentId", commentId);
		replyData = CoolHttpUtil.getData(methodName, rpc);
	 	Message msg = handler.obtainMessage();
	 	msg.arg1 = 2;
	 	handler.sendMessage(msg);
	}
	/**
	 * Every message first hides the progress dialog. arg1 1 parses a comment page, arg1 2 parses a
	 * post result, and other values do nothing more.
	 */
	Handler handler = new Handler(){
	 	public void handleMessage(android.os.Message msg) {
	 		super.handleMessage(msg);
	 		UtilManager.hideProgressDialog();
	 		if(msg.arg1==1){
	 			// Both pull animations stop whatever the outcome.
	 			listview.stopLoadMore();
	 			listview.stopRefresh();
	 			LogTrace.i("HelpGetCommentList", "HelpGetCommentList", data);
	 			if(data!=null&&!"".equals(data)){
					Gson gson = new Gson();
					GetHelpCommentsVO getHelpCommentsVO = gson.fromJson(data, GetHelpCommentsVO.class);
					// Status 1 means success, and a null list is ignored, leaving the rows as they
					// were. Any other status disables load-more and shows the server's message.
					if(getHelpCommentsVO.getStatus()==1){
						List<GetHelpCommentsVO.ListEntity> listEntities  = getHelpCommentsVO.getList();
						if(listEntities!=null){
							setData(listEntities);
						}
					}else{
						listview.setPullLoadEnable(false);
						UtilManager.Toast(HelpDetailsAllCommentsActivity.this, getHelpCommentsVO.getMsg());
					}
	 			}else{
					UtilManager.Toast(HelpDetailsAllCommentsActivity.this, "服务器错误");
				}
	 		}else if(msg.arg1==2){
	 			LogTrace.i("AddReply", "AddReply", replyData);
	 			if(replyData!=null&&!"".equals(replyData)){
					Gson gson = new Gson();
					PublicVO publicVO= gson.fromJson(replyData, PublicVO.class);
					if(publicVO.getStatus()==1){
						// After posting, paging restarts from the first page, so the new comment
						// appears and the list is replaced rather than appended.
						moreKey =0;
						lastId = 0;
						et_content.setText("");
						new Thread() {
							public void run() {
								HelpGetCommentList("HelpGetCommentList", id,lastId+"", pageSize+"");
								Message msg = handler.obtainMessage();
								msg.arg1 = 3;
								handler.sendMessage(msg);
							};
						}.start();
					}else{
						UtilManager.Toast(HelpDetailsAllCommentsActivity.this, publicVO.getMsg());
					}
	 			}else{
					UtilManager.Toast(HelpDetailsAllCommentsActivity.this, "服务器错误");
				}
	 		}
	 	};
	 };
	@Override
	public void onRefresh() {
		// Resetting the cursor makes the server send the first page and makes setList replace
		// Clist.
		moreKey = 0;
		lastId = 0;
		new Thread(){
			public void run() {
				HelpGetCommentList("HelpGetCommentList", id, lastId+"", pageSize+"");
				Message msg = handler.obtainMessage();
				msg.arg1=3;
				handler.sendMessage(msg);
			};
		}.start();
	}
	@Override
	public void onLoadMore() {
		// Any nonzero moreKey makes setList append, while lastId still holds the last id of the
		// previous page.
		moreKey++;
			new Thread(){
				public void run() {
					HelpGetCommentList("HelpGetCommentList", id, lastId+"", pageSize+"");
					Message msg = handler.obtainMessage();
					msg.arg1=3;
					handler.sendMessage(msg);
				};
			}.start();
	}
}
