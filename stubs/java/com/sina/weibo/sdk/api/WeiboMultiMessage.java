package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's WeiboMultiMessage (no registry serves it): what a post carries. */
public class WeiboMultiMessage {
	public TextObject textObject;
}
