package com.welridex.xueliu.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	static ActivityController<WXEntryActivity> start(String name, Serializable extra) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		return Robolectric.buildActivity(WXEntryActivity.class, name == null ? intent : intent.putExtra(name, extra)).setup();
	}

	static Activity run(Serializable extra) {
		return start(extra instanceof String ? "params" : WXAPIFactory.EXTRA, extra).get();
	}

	static void installWeChat() {
		PackageInfo info = new PackageInfo();
		info.packageName = WXAPIFactory.WECHAT;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	// what reached the game since the last call
	static String game() {
		String messages = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			messages += item.msg + ";";
		}
		ShadowLog.clear();
		return messages;
	}

	// the next request handed to WeChat, or null
	static Object sent() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null || !WXAPIFactory.WECHAT.equals(intent.getPackage()) ? null : intent.getSerializableExtra(WXAPIFactory.EXTRA);
	}

	static String size(byte[] png) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	static SendAuth.Resp login(int errCode, String state) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.state = state;
		resp.code = "C";
		return resp;
	}

	@Test
	public void installedTellsTheGameOnlyWhenWeChatIsAbsent() {
		run("exec=installed");
		assertEquals("AndroidBridge WechatCallback exec=installed;", game());
		installWeChat();
		run("exec=installed");
		assertEquals("", game());
	}

	@Test
	public void loginPassesOnlyTheAnswerToItsOwnRequestOnce() {
		run("exec=login");
		assertNull(sent());
		installWeChat();
		assertTrue(run("exec=login").isFinishing());
		SendAuth.Req req = (SendAuth.Req) sent();
		assertEquals("snsapi_userinfo", req.scope);
		game();
		run(login(0, req.state));
		assertEquals("AndroidBridge WechatCallback exec=login&code=C;", game());
		run(login(0, req.state));
		run("exec=login");
		run(login(0, "other"));
		run(login(-2, ((SendAuth.Req) sent()).state));
		assertEquals("", game());
	}

	@Test
	public void loginAnswerReachesARunningActivity() {
		installWeChat();
		ActivityController<WXEntryActivity> controller = start("params", "exec=login");
		controller.newIntent(new Intent().putExtra(WXAPIFactory.EXTRA, login(0, ((SendAuth.Req) sent()).state)));
		assertEquals("AndroidBridge WechatCallback exec=login&code=C;", game());
	}

	@Test
	public void shareSendsThePageToAChat() {
		installWeChat();
		run("exec=share&url=http://h/p&roomid=7&title=T&desc=");
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent();
		assertEquals("http://h/p?roomid=7", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("T", req.message.title);
		assertEquals("", req.message.description);
		assertEquals(0, req.scene);
	}

	@Test
	public void sharepSendsTheScreenshotAndASquareThumbnail() throws Exception {
		installWeChat();
		File file = new File("/storage/emulated/0/Android/data/com.welridex.xueliu/files/Screenshot.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		run("exec=sharep");
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent();
		assertEquals("300x200", size(((WXImageObject) req.message.mediaObject).imageData));
		assertEquals("120x120", size(req.message.thumbData));
	}

	@Test
	public void withoutParamsTheActivityOnlyHandlesWeChatsRequest() {
		assertTrue(start(null, null).get().isFinishing());
		assertNull(sent());
		assertTrue(run(new ShowMessageFromWX.Req()).isFinishing());
		assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals("handleIntent=true")));
	}
}
