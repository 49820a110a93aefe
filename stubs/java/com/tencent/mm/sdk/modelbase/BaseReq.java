package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's BaseReq (no registry serves it): a request with its transaction id. */
public abstract class BaseReq {
	public String transaction;
}
