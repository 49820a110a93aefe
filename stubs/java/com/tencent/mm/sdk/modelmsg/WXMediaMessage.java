package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/** Stand-in for the WeChat SDK's WXMediaMessage (no registry serves it): a titled message; its thumbnail is not kept. */
public class WXMediaMessage {
	public String title;
	public IMediaObject mediaObject;

	/** What the message carries: a web page or an image. */
	public interface IMediaObject {
	}

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}

	public void setThumbImage(Bitmap bitmap) {
	}
}
