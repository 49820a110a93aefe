package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's BaseResponse (no registry serves it): the answer to a share request. */
public class BaseResponse {
	public int errCode;
}
