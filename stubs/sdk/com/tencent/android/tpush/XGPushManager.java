// Stand-in for the XG push XGPushManager: registering gives a device token built from ANDROID_ID to the callback's
// onSuccess, posted to the main thread; tags are not kept.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.security.MessageDigest;

public class XGPushManager {

	public static void setTag(Context context, String tag) {
	}

	public static void registerPush(Context context) {
		registerPush(context, null);
	}

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		if (callback == null) {
			return;
		}
		final String token = token(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}

	/** MD5 hex of the device's ANDROID_ID (a fixed prefix stands in when the device has none). */
	private static String token(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(("xg:" + (id == null ? "" : id)).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
