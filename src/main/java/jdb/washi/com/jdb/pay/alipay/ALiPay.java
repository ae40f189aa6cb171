package jdb.washi.com.jdb.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import jdb.washi.com.jdb.pay.alipay.listener.ALiPayListener;

public class ALiPay {

    public static String APPID;
    public static String SELLER;
    public static String RSA_PRIVATE;

    public void initALiPay(final Activity activity, String title, String remark, String number, String total,
                           final ALiPayListener listener) {
        final String orderInfo = getOrderInfo(title, remark, number, total);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(activity).pay(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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

    private static String getValue(String result, String key) {
        for (String item : result.split(";")) {
            if (item.startsWith(key + "={") && item.endsWith("}")) {
                return item.substring(key.length() + 2, item.length() - 1);
            }
        }
        return null;
    }
}
