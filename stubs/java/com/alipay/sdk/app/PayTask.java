// Stand-in for the Alipay SDK: pay() keeps the order string it is given and answers "not paid (user cancelled)" unless a test called answerPaidForTest(true); nothing is sent or checked. Not the real SDK.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean answerPaid;
    private static volatile String lastOrder;

    public PayTask(Activity activity) {
    }

    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public static String lastOrder() {
        return lastOrder;
    }

    public String pay(String orderInfo, boolean showLoading) {
        lastOrder = orderInfo;
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
