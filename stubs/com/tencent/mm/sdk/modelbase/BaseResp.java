// WeChat SDK stand-in: WeChat's answer to a request; errCode 0 is success.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp implements java.io.Serializable {
	public int errCode;
}
