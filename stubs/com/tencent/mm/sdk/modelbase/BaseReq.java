// WeChat SDK stand-in: a request between an app and WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq implements java.io.Serializable {
	public String transaction;

	public abstract int getType();
}
