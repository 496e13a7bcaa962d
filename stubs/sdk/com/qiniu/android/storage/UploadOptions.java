// Stand-in for the Qiniu UploadOptions: no options are used (callers pass null).
package com.qiniu.android.storage;

public class UploadOptions {
}
