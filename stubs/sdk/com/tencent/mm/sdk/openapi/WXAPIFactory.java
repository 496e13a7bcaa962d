// Stand-in for the WeChat SDK WXAPIFactory (legacy package): its IWXAPI sees WeChat as installed only when package
// com.tencent.mm is, and hands a share to that app with an explicit Intent carrying the message. No sign-in, no payment.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return isWXAppInstalled();
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean isWXAppSupportedAPI() {
			return isWXAppInstalled();
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
				return false;
			}
			SendMessageToWX.Req send = (SendMessageToWX.Req) req;
			WXMediaMessage msg = send.message;
			String text = msg.mediaObject instanceof WXTextObject ? ((WXTextObject) msg.mediaObject).text : null;
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(WECHAT_PACKAGE);
			intent.setType("text/plain");
			intent.putExtra("title", msg.title);
			intent.putExtra("description", msg.description);
			intent.putExtra("text", text);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.putExtra("thumb", msg.thumbData);
			intent.putExtra("scene", send.scene);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}
	}
}
