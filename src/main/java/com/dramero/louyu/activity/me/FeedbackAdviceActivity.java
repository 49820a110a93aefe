/*
 * Shows a text box for feedback and, when the submit button is pressed with non-empty text, sends
 * it to the UserFeedback web service on a background thread. FeedBack builds a SOAP request from a
 * timestamp-based token, the locally stored uid and the text, keeps the raw reply in data, and
 * posts a message with arg1 1 to handler. handler runs on the main thread, hides the progress
 * dialog, parses data as a PublicVO, and then either thanks the user and closes the screen or
 * shows the server's message.
 */
package com.dramero.louyu.activity.me;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

/**
 * 意见反馈
 *
 */
public class FeedbackAdviceActivity extends Activity {

	private TextView btn_left;
	private TextView btn_right;
	private TextView txt_title;
	private EditText et_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_advice);
		App.getInstance().addActivity(this);
		
		findViews();
	}
	
	
	private void findViews(){
		btn_left = (TextView)findViewById(R.id.top_left_btn);
		btn_right = (TextView)findViewById(R.id.top_right_btn);
		txt_title = (TextView)findViewById(R.id.top_title);
		txt_title.setText("意见反馈");
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
			}
		});
		
		et_content = (EditText)findViewById(R.id.id_property_service_advice_content);
		
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("提交");
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Empty text only shows a toast; nothing is sent and the progress dialog is never
				// opened.
				if(TextUtils.isEmpty(et_content.getText().toString())){
					UtilManager.Toast(FeedbackAdviceActivity.this, "未输入任何内容");
				}else{
					UtilManager.showpProgressDialog("loading...", FeedbackAdviceActivity.this);
					// The network call runs off the main thread; FeedBack itself posts the arg1 1
					// result, and the arg1 3 message sent afterwards only reaches the
					// hideProgressDialog call in handler.
					new Thread(){
						public void run() {
							FeedBack("UserFeedback",et_content.getText().toString());
							Message msg = handler.obtainMessage();
							msg.arg1 =3;
							handler.sendMessage(msg);
						};
					}.start();
				}
				
			}
		});
		
	}
	
	/**
	 * 意见反馈
	 * FeedBack()
	 * 
	 * @param methodName	 webserviceAPI名称
	 * FeedBack()
	 */
	String data = null ;
	public void FeedBack(String methodName,String content){
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);// 连接指定的命名空间和方法名
		// One timestamp feeds both getToken and the timeStamp property, so the two values sent
		// always agree.
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("content", content);
		// data is written here on the worker thread and read later by handler on the main thread;
		// the message sent after the write is what orders the two.
		data = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}
	
	//在handler中处理相关数据
	Handler handler = new Handler(){
		// Runs on the thread that built the activity, because a no-argument Handler binds to that
		// thread's Looper; every message hides the dialog, but only arg1 1 is parsed.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if(msg.arg1==1){
				LogTrace.i("FeedBack","FeedBack", data);
				// A null or empty reply counts as a server error; otherwise a status of 1 means
				// success and any other status shows the server's msg while keeping the screen
				// open.
				if(null==data || "".equals(data)){
					UtilManager.Toast(FeedbackAdviceActivity.this, "服务器错误");
				}else{
					Gson gson = new Gson();
					PublicVO publicVO = gson.fromJson(data, PublicVO.class);
					if(publicVO.getStatus()==1){
						UtilManager.Toast(FeedbackAdviceActivity.this, "谢谢你的反馈");
						finish();
					}else{
						UtilManager.Toast(FeedbackAdviceActivity.this, publicVO.getMsg());
					}
				}
			}

		};
	};

}
