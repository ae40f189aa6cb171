// Stand-in for the WeChat SDK (libammsdk): the pay request fields the app fills. Not the real SDK.
package com.tencent.mm.sdk.modelpay;

/**
 * The real SDK's PayReq extends BaseReq; this one extends nothing.
 */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
