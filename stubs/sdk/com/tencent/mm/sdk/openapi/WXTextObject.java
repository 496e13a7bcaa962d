// Stand-in for the WeChat SDK WXTextObject (legacy package): a plain text message.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements IMediaObject {
	public String text;

	public WXTextObject(String text) {
		this.text = text;
	}
}
