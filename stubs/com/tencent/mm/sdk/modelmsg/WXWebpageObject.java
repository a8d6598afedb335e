// WeChat SDK stand-in: a web page to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements java.io.Serializable {
	public String webpageUrl;
}
