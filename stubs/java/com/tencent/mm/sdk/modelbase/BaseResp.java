package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's BaseResp (no registry serves it): the answer to a request. */
public class BaseResp {
	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
