// WeChat SDK stand-in: a request to share a message in a scene (0 is a chat).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;

		public int getType() {
			return 2;
		}
	}
}
