/*
 * Runs the entry activity once as the game and WeChat would, driven by system properties: "params"
 * is the game's request, "wechat" marks WeChat installed, and each request sent to WeChat is
 * printed. When "code" is set, each login request is answered with that code and the request's
 * state, or with "state" if it is given.
 */
package com.welridex.xueliu.wxapi;

import static com.welridex.xueliu.wxapi.WXEntryActivityTest.*;

import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start (README): plays Unity and WeChat.
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		if (System.getProperty("wechat") != null) {
			installWeChat();
		}
		System.out.println("finishing: " + finishing(System.getProperty("params")));
		// sent() removes one started Intent per call, so the loop also prints requests started
		// while a login is being answered.
		for (Object req; (req = sent()) != null;) {
			System.out.println("to WeChat: " + describe(req));
			String code = System.getProperty("code");
			if (req instanceof SendAuth.Req && code != null) {
				System.out.println("finishing: " + finishing(login(0, System.getProperty("state", ((SendAuth.Req) req).state), code)));
			}
		}
	}

	static String describe(Object object) throws Exception {
		if (object instanceof byte[]) {
			return ((byte[]) object).length + " bytes, " + size((byte[]) object);
		}
		if (object == null || !object.getClass().getName().startsWith("com.tencent")) {
			return String.valueOf(object);
		}
		String text = object.getClass().getName() + " {";
		for (java.lang.reflect.Field field : object.getClass().getFields()) {
			text += " " + field.getName() + "=" + describe(field.get(object));
		}
		return text + " }";
	}
}
