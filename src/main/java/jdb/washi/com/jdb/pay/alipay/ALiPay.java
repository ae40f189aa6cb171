/*
 * Starts an Alipay payment. initALiPay builds a quoted key=value order string, signs it with RSA,
 * runs the SDK's PayTask on a new thread and reports the outcome to a listener on the UI thread.
 * The partner ID and notify URL come from AutoPay, and the seller and private key come from this
 * class's static fields; all of these must be set beforehand.
 */
package jdb.washi.com.jdb.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import jdb.washi.com.jdb.pay.alipay.listener.ALiPayListener;

public class ALiPay {

    public static String APPID;
    public static String SELLER;
    public static String RSA_PRIVATE;

    public void initALiPay(final Activity activity, String title, String remark, String number, String total,
                           final ALiPayListener listener) {
        String order = getOrderInfo(title, remark, number, total);
        // The signature covers only the order part, so sign and sign_type are appended after
        // signing and are not part of the signed text.
        final String orderInfo = order + "&sign=\"" + sign(order) + "\"&sign_type=\"RSA\"";
        // PayTask.pay blocks until the payment UI finishes, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(activity).pay(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only resultStatus 9000 counts as success. Any other status is reported
                        // as a failure, with the memo as its message, or a default text when the
                        // memo is empty.
                        if ("9000".equals(getValue(result, "resultStatus"))) {
                            listener.payCallBack(Const.Payment.PAY_SUCCESS, "支付成功");
                        } else {
                            String memo = getValue(result, "memo");
                            listener.payCallBack(Const.Payment.PAY_FAIL, TextUtils.isEmpty(memo) ? "支付失败" : memo);
                        }
                    }
                });
            }
        }).start();
    }

    private String getOrderInfo(String subject, String body, String number, String price) {
        return "partner=\"" + AutoPay.getAliPID() + "\""
                + "&seller_id=\"" + SELLER + "\""
                + "&out_trade_no=\"" + number + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + AutoPay.getAliNotifyUrl() + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }

    /** SHA1withRSA over the order with the PKCS#8 key RSA_PRIVATE (base64), base64- then URL-encoded. */
    private static String sign(String content) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT))));
            signature.update(content.getBytes("UTF-8"));
            return URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            // Any failure, such as a malformed key, yields null.
            return null;
        }
    }

    private static String getValue(String result, String key) {
        // The result is a semicolon-separated list of key={value} items. For
        // "resultStatus={9000};memo={}" and the key resultStatus, the first item matches and
        // substring(14, length-1) gives 9000. A missing key returns null.
        for (String item : result.split(";")) {
            if (item.startsWith(key + "={") && item.endsWith("}")) {
                return item.substring(key.length() + 2, item.length() - 1);
            }
        }
        return null;
    }
}
