// Stand-in for the WeChat SDK BaseReq (legacy package): a request sent to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
