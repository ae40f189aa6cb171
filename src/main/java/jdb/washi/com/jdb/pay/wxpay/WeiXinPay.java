/*
 * Sends a WeChat Pay request as soon as the object is built. The constructor stores the order
 * entity and calls genPayReq, which checks that the WeChat app is installed and supports the API.
 * It then fills a PayReq from the entity, signs it with signNum and sends it. The app id and
 * merchant id are also written into the static Constants fields, so code that reads them
 * afterwards sees the last order's values.
 */
package jdb.washi.com.jdb.pay.wxpay;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import jdb.washi.com.jdb.base.BaseActivity;
import jdb.washi.com.jdb.entity.WXPayingEntity;

public class WeiXinPay {
    private Context         context;
    private IWXAPI          msgApi;
    private PayReq          req;
    private WXPayingEntity mWXPayingEntity;

    public WeiXinPay(Context context, WXPayingEntity mWXPayingEntity) {
        this.context = context;
        this.mWXPayingEntity = mWXPayingEntity;
        genPayReq();
    }

    private void genPayReq() {
        msgApi = WXAPIFactory.createWXAPI(context, null);
        boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();

        // The context is cast to BaseActivity to show the toast, so any other kind of Context
        // throws ClassCastException here when WeChat is missing, and nothing is sent.
        if (!sIsWXAppInstalledAndSupported) {
            ((BaseActivity) context).showToast("请安装微信！");
        } else {
            req = new PayReq();

            Constants.APP_ID = mWXPayingEntity.data.appid;
            Constants.MCH_ID = mWXPayingEntity.data.mch_id;
            req.appId = Constants.APP_ID;
            req.partnerId = Constants.MCH_ID;
            req.prepayId = mWXPayingEntity.data.prepay_id;
            req.packageValue = "Sign=WXPay";
            req.nonceStr = mWXPayingEntity.data.nonce_str;
            // Whole seconds since the epoch as text; for example 12345678 ms becomes "12345".
            req.timeStamp = (System.currentTimeMillis() / 1000L) + "";

            // This has to run after every req field above is set, because signNum reads them back
            // from req rather than from the entity.
            req.sign = signNum();

            msgApi.registerApp(Constants.APP_ID);
            msgApi.sendReq(req);
        }
    }

    private String signNum() {
        StringBuilder paramsBuilder = new StringBuilder();

        // Keys are joined in ascending alphabetical order as key=value pairs. The key is appended
        // last, and the MD5 digest is upper-cased to form the sign.
        paramsBuilder.append("appid=").append(req.appId).append("&").append("noncestr=").append(req.nonceStr).append("&").append("package=").append(req.packageValue).append("&").append(
                "partnerid=").append(req.partnerId).append("&").append(
                "prepayid=").append(req.prepayId).append("&").append("timestamp=").append(req.timeStamp);
        String signTemp = paramsBuilder.toString();
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append(signTemp);
        signBuilder.append("&key=").append(Constants.KEY);
        return MD5.getMessageDigest(signBuilder.toString().getBytes()).toUpperCase();
    }
}
