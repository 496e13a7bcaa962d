package com.dorvotor.client;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;
import com.dorvotor.client.utils.SpfUtils;

/**
 * 信鸽推送: a pushed message marks unread messages, and the user page (if one has been shown) swaps
 * in its unread icon at once.
 */
public class XGReceiver extends XGPushBaseReceiver {
	public static UserFragment userFragment;

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		if (SpfUtils.spf == null) {
			SpfUtils.initData(context);
		}
		SpfUtils.setXGMsg(true);
		// onReceive runs on the main thread, so the view can be touched here.
		if (userFragment != null) {
			userFragment.updateui();
		}
	}
}
