/*
 * Plain stand-in for the WeChat SDK (com.tencent.mm.sdk), standing for WeChat sign-in and WeChat
 * Pay: a request to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
