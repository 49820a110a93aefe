package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's WXImageObject (no registry serves it): an image to share, by URL. */
public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imageUrl;
}
