// Stand-in for the Qiniu ResponseInfo: the outcome of an upload (error is null when it worked).
package com.qiniu.android.http;

public class ResponseInfo {
	public final String error;

	public ResponseInfo(String error) {
		this.error = error;
	}

	public boolean isOK() {
		return error == null;
	}
}
