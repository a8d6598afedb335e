// WeChat SDK stand-in: WeChat's request to show a message in the app.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class ShowMessageFromWX {
	public static class Req extends BaseReq {
		public int getType() {
			return 4;
		}
	}
}
