// Stand-in for the XG push XGPushTextMessage: a pushed message (the app reads none of its fields).
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
