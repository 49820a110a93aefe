/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent hand the launching intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this activity. onResp shows a short
 * message for a cancel, denied or other error code and then finishes the activity. mHandler parses
 * JSON response strings carried in Message.obj, picking the work by message type: it stores the
 * token and openid fields, or shows a toast when a validation reply's errcode is not "0".
 */
package com.dramero.louyu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dramero.louyu.common.UtilManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 微信客户端回调activity示例
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	private String TAG="WX";
	private String access_token="";
	private String refresh_token="";
	private String openid;
	private String unionid;
	
	private String headimgurl;
	private String nickName;
	private String sex;
	private String province;
	private String city;
	private String country;
	private String privilege;
	
	/**
	 * These message codes select the branch taken in mHandler.handleMessage.
	 */
	private static final int Get_TOKEN_WITH_CODE=0x000;
	private static final int REFRESH_TOKEN=0x001;
	private static final int VALIDE_TOKEN=0x002;
	private static final int GET_USER_INFO=0x003;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The API object must exist before handleIntent runs here and in onNewIntent.
        api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",false);

        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls return this new intent rather than the one that
		// first created the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
		
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			UtilManager.Toast(WXEntryActivity.this,"取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			UtilManager.Toast(WXEntryActivity.this,"失败");
			break;
		default:
			UtilManager.Toast(WXEntryActivity.this,"未知");
			break;
		}

		// finish runs after every branch, so the activity closes after any response.
		finish();
	}
	
	
	
	/**
	 * 处理微信接口返回的结果
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			// 获得access_token openid
			case Get_TOKEN_WITH_CODE:
				String rsp1 = (String)msg.obj;

				JSONObject json1;
				try {
					json1 = new JSONObject(rsp1);
					// getString throws JSONException on a missing key, so fields read before that
					// key keep their new values and the later ones stay unchanged.
					access_token = json1.getString("access_token");
					refresh_token = json1.getString("refresh_token");
					openid = json1.getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 刷新access_token
			case REFRESH_TOKEN:
				String rsp2 = (String) msg.obj;
				
				JSONObject json2;
				try {
					json2 = new JSONObject(rsp2);
					access_token = json2.getString("access_token");
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
				
				break;
				
			// 验证token
			case VALIDE_TOKEN:
				String rsp3 = (String)msg.obj;
				
				// Starting empty sends a parse failure or a missing errcode to the toast branch.
				// For example, {"errcode":0} yields "0" and shows no toast.
				String errorCode = "";
				try {
					JSONObject json3 = new JSONObject(rsp3);
					errorCode = json3.getString("errcode");
				} catch (Exception e) {
				}
				if(errorCode.equals("0")){
					
				}else{
					Toast.makeText(WXEntryActivity.this, "token无效", Toast.LENGTH_SHORT).show();
				}
				
				break;
			// 用户信息只做JSON格式校验
			case GET_USER_INFO:
				String rsp4 = (String)msg.obj;
				try {
					// The parsed object is discarded, so this only checks that the reply is valid
					// JSON and logs when it is not.
					new JSONObject(rsp4);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "异常");
				}
				break;
			default:
				break;
			}
		}
	};

}
