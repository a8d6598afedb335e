// WeChat SDK stand-in: the link to the WeChat app (package com.tencent.mm) on the phone.
// A request or an answer travels in an Intent as the extra "wechat".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return isWXAppInstalled();
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Object extra = intent.getSerializableExtra("wechat");
				if (extra instanceof BaseReq) {
					handler.onReq((BaseReq) extra);
				} else if (extra instanceof BaseResp) {
					handler.onResp((BaseResp) extra);
				} else {
					return false;
				}
				return true;
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				context.startActivity(new Intent().setPackage("com.tencent.mm").putExtra("wechat", req).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}
		};
	}
}
