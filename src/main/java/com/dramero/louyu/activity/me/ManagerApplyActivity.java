/*
 * Collects free text for a manager application and sends it to the UserApplyMaster web service on
 * a background thread when the submit button is pressed. ManageApply builds a SOAP request from a
 * timestamp-based token, the stored uid and the text, keeps the raw reply in data, and posts arg1
 * 1 to handler. handler, on the main thread, hides the progress dialog and parses data as a
 * PublicVO, closing the screen on success or showing the server's message otherwise.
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
 * 我的->楼长申请
 *
 */
public class ManagerApplyActivity extends Activity {
	
	private TextView btn_left;
	private TextView btn_right;
	private TextView txt_title;
	private EditText et_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_apply);
		App.getInstance().addActivity(this);
		
		findViews();
	}

	private void findViews(){
		btn_left = (TextView)findViewById(R.id.top_left_btn);
		btn_right = (TextView)findViewById(R.id.top_right_btn);
		txt_title = (TextView)findViewById(R.id.top_title);
		txt_title.setText("楼长申请");
		
		et_content = (EditText)findViewById(R.id.id_edit_me_manager_apply_content);
		
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("提交");
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With empty text, submit simply closes the screen with the fade animation instead
				// of warning the user.
				if(TextUtils.isEmpty(et_content.getText().toString())){
					finish();
					overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
				}else{
					UtilManager.showpProgressDialog("loading...", ManagerApplyActivity.this);
					// The request runs off the main thread; the arg1 3 message posted after
					// ManageApply returns only triggers hideProgressDialog in handler.
					new Thread(){
						public void run() {
							ManageApply("UserApplyMaster",et_content.getText().toString());
							Message msg = handler.obtainMessage();
							msg.arg1 =3;
							handler.sendMessage(msg);
						};
					}.start();
				}
				
			}
		});
		
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
				
			}
		});
		
	}
	
	
	
	/**
	 * 楼长申请
	 * ManageApply()
	 * 
	 * @param methodName	 webserviceAPI名称
	 * @param content 申请内容
	 * ManageApply()
	 */
	String data = null ;
	public void ManageApply(String methodName,String content){
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);// 连接指定的命名空间和方法名
		// The same timestamp string goes into getToken and into the timeStamp property, so both
		// carry one value.
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("content", content);
		// Written on the worker thread; handler reads it only after the message below is delivered
		// on the main thread.
		data = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}
	
	
	//在handler中处理相关数据
	Handler handler = new Handler(){
		// Bound to the main thread's Looper because the activity is constructed there; each
		// message hides the dialog, but only arg1 1 carries a result to parse.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if(msg.arg1==1){
				LogTrace.i("ManageApply","ManageApply", data);
				if(null==data || "".equals(data)){
					UtilManager.Toast(ManagerApplyActivity.this, "服务器错误");
				}else{
					Gson gson = new Gson();
					PublicVO publicVO = gson.fromJson(data, PublicVO.class);
					// Status 1 thanks the user and closes with the same fade used by the back
					// button; any other status shows the server's msg and leaves the typed text in
					// place.
					if(publicVO.getStatus()==1){
						UtilManager.Toast(ManagerApplyActivity.this, "感谢申请");
						finish();
						overridePendingTransition(R.anim.bg_alpha_in,R.anim.bg_alpha_out);
					}else{
						UtilManager.Toast(ManagerApplyActivity.this, publicVO.getMsg());
					}
				}
			}

		};
	};
	
}
