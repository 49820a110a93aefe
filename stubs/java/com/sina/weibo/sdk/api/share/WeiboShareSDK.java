package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

/**
 * Stand-in for the Weibo SDK's WeiboShareSDK (no registry serves it). There is no Weibo here: a sent
 * request is kept in {@link #lastRequest} and taken as posted, and the answer comes back as Weibo's
 * does, by relaunching the sending activity (single top) with the result in its extras, which
 * handleWeiboResponse hands to the activity's handler.
 */
public class WeiboShareSDK {
	public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
	public static SendMultiMessageToWeiboRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				lastRequest = request;
				Intent answer = new Intent(context, context.getClass());
				answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				answer.putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK);
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
				handler.onResponse(response);
				return true;
			}
		};
	}
}
