/*
 * Plain stand-in for the WeChat SDK (com.tencent.mm.sdk), standing for WeChat sign-in and WeChat
 * Pay: the app's handle on WeChat.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean sendReq(BaseReq req);
}
