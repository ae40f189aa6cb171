/*
 * Integer payment result codes: zero for success, one for success with an error, minus one for
 * failure.
 */
package jdb.washi.com.jdb.pay.alipay;

public class Const {

    public class Payment {
        public static final int PAY_SUCCESS       = 0;
        public static final int PAY_SUCCESS_ERROR = 1;
        public static final int PAY_FAIL          = -1;
    }

}
