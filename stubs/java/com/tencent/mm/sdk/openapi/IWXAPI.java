// Stand-in for the WeChat SDK (libammsdk): the API handle the app asks. Not the real SDK.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean registerApp(String appId);

    /**
     * The real SDK's sendReq takes any BaseReq; this stub takes only PayReq.
     */
    boolean sendReq(PayReq req);
}
