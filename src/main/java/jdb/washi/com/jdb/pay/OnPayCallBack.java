/*
 * Callback with one method for a successful payment and one for a failed payment.
 */
package jdb.washi.com.jdb.pay;

public interface OnPayCallBack {
    void success();
    void fail();
}
