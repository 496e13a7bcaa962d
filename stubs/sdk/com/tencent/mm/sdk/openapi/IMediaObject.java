// Stand-in for the WeChat SDK IMediaObject (legacy package): the content a WXMediaMessage carries.
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {
}
