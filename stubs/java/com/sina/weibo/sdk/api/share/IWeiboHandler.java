package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's IWeiboHandler (no registry serves it): receives Weibo's answers. */
public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
