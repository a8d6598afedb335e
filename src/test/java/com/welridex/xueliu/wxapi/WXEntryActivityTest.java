/*
 * Tests WXEntryActivity under Robolectric by acting as both the game and WeChat: start hands it an
 * Intent, game() reads what it passed to the game from the "UnityPlayer" log, and sent() reads
 * what it sent to WeChat from the started activities. Both readers consume what they return, so
 * each assertion sees only output since the previous read.
 */
package com.welridex.xueliu.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	// Unity's params, or WeChat's request or answer
	static ActivityController<WXEntryActivity> start(Serializable extra) {
		// A String is taken as the game's params, and any other Serializable as WeChat's request
		// or answer under "wechat"; null gives an Intent with no extras.
		Intent intent = extra == null ? new Intent() : new Intent().putExtra(extra instanceof String ? "params" : "wechat", extra);
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
	}

	static boolean finishing(Serializable extra) {
		return start(extra).get().isFinishing();
	}

	static void installWeChat() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		// The SDK checks for an installed package named com.tencent.mm, so before this call WeChat
		// counts as absent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static String game() {
		String messages = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			messages += item.msg + ";";
		}
		ShadowLog.clear();
		return messages;
	}

	static Object sent() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getSerializableExtra("wechat");
	}

	static String size(byte[] png) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	/**
	 * Builds WeChat's answer to a login; errCode 0 is success.
	 */
	static SendAuth.Resp login(int errCode, String state, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.state = state;
		resp.code = code;
		return resp;
	}

	@Test
	public void installedTellsTheGameOnlyWhenWeChatIsAbsent() {
		start("exec=installed");
		// Without WeChat the game is told at once; once WeChat is installed, the activity finishes
		// and the game hears nothing.
		assertEquals("AndroidBridge WechatCallback exec=installed;", game());
		installWeChat();
		assertTrue(finishing("exec=installed"));
		assertEquals("", game());
	}

	@Test
	public void loginPassesOnlyTheAnswerToItsOwnRequestOnce() {
		start("exec=login");
		assertNull(sent());
		installWeChat();
		assertTrue(finishing("exec=login"));
		SendAuth.Req req = (SendAuth.Req) sent();
		assertEquals("snsapi_userinfo", req.scope);
		game();
		start(login(0, req.state, "C"));
		assertEquals("AndroidBridge WechatCallback exec=login&code=C;", game());
		// Each call from here must stay silent: a repeated answer, an answer whose state isn't the
		// request's, and a failed answer (errCode -2) to a new request.
		start(login(0, req.state, "C"));
		start("exec=login");
		start(login(0, "other", "C"));
		start(login(-2, ((SendAuth.Req) sent()).state, "C"));
		assertEquals("", game());
	}

	@Test
	public void loginAnswerReachesARunningActivity() {
		installWeChat();
		ActivityController<WXEntryActivity> controller = start("exec=login");
		// newIntent delivers the answer to the activity that is already running rather than to a
		// new one.
		controller.newIntent(new Intent().putExtra("wechat", login(0, ((SendAuth.Req) sent()).state, "C")));
		assertEquals("AndroidBridge WechatCallback exec=login&code=C;", game());
	}

	@Test
	public void shareSendsThePageToAChat() {
		installWeChat();
		start("exec=share&url=http://h/p&roomid=7&title=T&desc=");
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent();
		String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
		// roomid is appended to the url as a query, the empty desc leaves two spaces, and scene 0
		// is a chat.
		assertEquals("http://h/p?roomid=7 T  0", url + " " + req.message.title + " " + req.message.description + " " + req.scene);
	}

	@Test
	public void sharepSendsTheScreenshotAndASquareThumbnail() throws Exception {
		installWeChat();
		File file = new File("/storage/emulated/0/Android/data/com.welridex.xueliu/files/Screenshot.png");
		file.delete();
		// Decoding now fails on bytes that aren't a real image, so size() measures actual PNG
		// data.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		start("exec=sharep");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		start("exec=sharep");
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent();
		assertEquals("300x200", size(((WXImageObject) req.message.mediaObject).imageData));
		assertEquals("120x120", size(req.message.thumbData));
	}

	@Test
	public void withoutParamsTheActivityOnlyHandlesWeChatsRequest() {
		assertTrue(finishing(null));
		assertNull(sent());
		assertTrue(finishing(new ShowMessageFromWX.Req()));
		// The request leaves nothing for game() or sent(), so the test checks the logged
		// handleIntent result.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals("handleIntent=true")));
	}
}
