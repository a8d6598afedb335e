/*
 * Bridges a Unity game to the WeChat SDK. onCreate registers with WeChat and hands the launch
 * intent to the SDK, then reads a "params" extra such as "exec=share&url=...". Depending on exec
 * it checks that WeChat is installed, starts a login, shares a web page or shares a saved
 * screenshot. Each action sends one request through the shared IWXAPI and finishes the activity.
 * WeChat's replies come back through onReq and onResp, and results reach Unity through
 * UnitySendMessage to the AndroidBridge object's WechatCallback. authState is static so it
 * outlives the finish() that follows a login request.
 */
package com.welridex.xueliu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	// state of the pending login request, checked when WeChat answers
	private static String authState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		boolean ret = api.registerApp("YOUR_WECHAT_APP_ID");
		Log.v(this.toString(),"reg app to wechat=" + ret);
		// When WeChat itself launches this activity with a reply, this call runs onReq or onResp
		// before any params parsing happens.
		ret = api.handleIntent(getIntent(), this);
		Log.v(this.toString(),"handleIntent=" + ret);
		
		// GetArgs returns null when the extra is absent, so a launch without params just finishes.
		HashMap<String, String> args = GetArgs(getIntent().getStringExtra("params"));
		if(args != null) {										
	    	String exec = args.get("exec");
	    	Log.v(this.toString(),"exec=" + exec);
	    	if (exec != null) {
		    	if (exec.equals("installed")) {			    	
			    	Installed();
		    	}
		    	if (exec.equals("login")) {			    	
			    	Login();
		    	}
		    	if (exec.equals("share")) {
		    		Share(args);
		    	}
		    	
		    	if (exec.equals("sharep")){
		    		
		    		Log.i("11111","call back sharepic");
		    		SharePicture();			    		
		    	}
	    	}
	    	finish();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);		
		// When the activity is already running, WeChat replies arrive here instead of through
		// onCreate.
		boolean ret = api.handleIntent(intent, this);
		Log.v(this.toString(),"onNewIntent handleIntent=" + ret);
	}

	/**
	 * "exec=share&title=Hi" becomes {exec=share, title=Hi}. A later duplicate key overwrites the
	 * earlier one. For "u=x=y" split gives ["u","x","y"], so the value is "x". The result is null
	 * only when params is null.
	 */
	private HashMap<String, String> GetArgs(String params) {
		HashMap<String, String> ret = null;
		if (params==null) {
				return ret;
		} else {
			String[] paramsAry = params.split("&");
			Log.v(this.toString(),"paramsAry length = " + paramsAry.length);
			if (paramsAry.length > 0 && paramsAry != null) {
				ret = new HashMap<String, String>();
				for (String param : paramsAry) {
					String[] arg = param.split("=");
					if (arg.length > 0 && arg != null) {
						// a key without a value (e.g. "title=") maps to an empty string
						ret.put(arg[0], arg.length > 1 ? arg[1] : "");
					}
				}
			}
		}
		return ret;
	}
	
	public void Login() {
		Log.v(this.toString(),"unity wechat login");
		// If WeChat is missing, Installed() has already told Unity, and onCreate does the finish.
		if(Installed()) {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// Random 130-bit number written in base 32, which is at most 26 characters long.
			authState = new BigInteger(130, new SecureRandom()).toString(32);
			req.state = authState;
			api.sendReq(req);
			finish();
		}
	}
	
	public void Share(final HashMap<String,String> args) {
		{
			Log.i("TEST", "args.get url= " + args.get("url"));
			Log.i("TEST", "args.get roomid= " + args.get("roomid"));
			WXWebpageObject webpage = new WXWebpageObject();
		    webpage.webpageUrl = args.get("url") + "?roomid=" + args.get("roomid");
		    Log.i("TEST", "webpage.webpageUrl = " + webpage.webpageUrl);
		    WXMediaMessage msg = new WXMediaMessage(webpage);
		    msg.title = args.get("title");
		    msg.description = args.get("desc");
		    SendMessageToWX.Req req = new SendMessageToWX.Req();
		    req.transaction = buildTransaction("webpage");
		    req.message = msg;
		    // chat session scene
		    req.scene = 0;
		    api.sendReq(req);
		    finish();
		}
	}
	
	public boolean Installed() {
		boolean ret = api.isWXAppInstalled();
    	Log.v(this.toString(),"wechat installed " + ret);
    	// Unity is only called back when WeChat is missing. A true result goes only to the Java
    	// caller.
    	if (ret == false) {    		
    		UnityPlayer.UnitySendMessage("AndroidBridge", "WechatCallback", "exec=installed");
    	}
    	return ret;
	}
	
	private String buildTransaction(final String type) {
	    // Gives the type followed by the current milliseconds, or just the milliseconds when type
	    // is null.
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3: // get message from WeChat
			goToGetMsg();
			break;
		case 4: // show message from WeChat
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
		finish();
	}
	
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		
	}
	
	private void goToGetMsg() {
		
	}
	
	@Override
	public void onResp(BaseResp resp) {
			switch (resp.errCode) {
			case 0:
				// only login responses carry an auth code
				if (resp instanceof SendAuth.Resp) {
					SendAuth.Resp authResp = (SendAuth.Resp) resp;
					if (authState == null || !authState.equals(authResp.state)) {
						Log.v(this.toString(), "wechat login state mismatch");
						break;
					}
					authState = null;
					String args = "exec=login&code=" + authResp.code;
					Log.v(this.toString(),"wechat " + args);
					UnityPlayer.UnitySendMessage("AndroidBridge", "WechatCallback", args);
				}
				break;
			default:
				break;
			}
			
			// Runs for every reply, including non-zero error codes and non-login responses.
			finish();
		}
	
	
	public void SharePicture(){
		int THUMB_SIZE = 120;
    	String filePath = "/storage/emulated/0/Android/data/com.welridex.xueliu/files/Screenshot.png";
    	Log.i("33333",filePath);    	
    	Bitmap rawBitmap = BitmapFactory.decodeFile(filePath);
    	// decodeFile yields null for a missing or undecodable file. Nothing is sent then, and
    	// onCreate finishes the activity.
    	if (rawBitmap == null) {
    		return;
    	}
    	// Scales to 120 by 120 without keeping the aspect ratio.
    	Bitmap thumbmap = Bitmap.createScaledBitmap(rawBitmap, THUMB_SIZE, THUMB_SIZE, true);
    	//image
    	WXImageObject imgobj = new WXImageObject(rawBitmap);
    	
    	WXMediaMessage msg = new WXMediaMessage();
    	msg.mediaObject = imgobj;
    	msg.thumbData = Bitmap2Bytes(thumbmap);
    	
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("img");
    	req.message = msg;
    	// chat session scene
    	req.scene = 0;
    	api.sendReq(req);
    	finish();

	}
	
	private byte[] Bitmap2Bytes(Bitmap bm){
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	// PNG is lossless, so the quality value has no effect on the thumbnail bytes.
    	bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
    	return baos.toByteArray();
    }
}
