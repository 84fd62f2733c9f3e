/*
 * Plain stand-in for the WeChat SDK (com.tencent.mm.sdk), standing for WeChat sign-in and WeChat
 * Pay: there is no WeChat here, so every request is refused
 * (sendReq returns false) and no answer ever comes back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
