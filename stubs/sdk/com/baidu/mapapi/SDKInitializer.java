// Stand-in for the Baidu Map SDK SDKInitializer: nothing to set up, since the stand-ins need no native library.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
