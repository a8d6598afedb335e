// WeChat SDK stand-in: a message with a media object (a page or an image).
package com.tencent.mm.sdk.modelmsg;

import java.io.Serializable;

public class WXMediaMessage implements Serializable {
	public String title;
	public String description;
	public byte[] thumbData;
	public Serializable mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(Serializable mediaObject) {
		this.mediaObject = mediaObject;
	}
}
