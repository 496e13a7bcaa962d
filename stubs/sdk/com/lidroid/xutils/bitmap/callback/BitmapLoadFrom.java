// Stand-in for the xUtils 2 BitmapLoadFrom: where a displayed bitmap came from (here always the URI).
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	URI
}
