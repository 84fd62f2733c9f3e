/*
 * Plain stand-in for the WeChat SDK (com.tencent.mm.sdk), standing for WeChat sign-in and WeChat
 * Pay: the payment request, with the fields signed by the server.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
