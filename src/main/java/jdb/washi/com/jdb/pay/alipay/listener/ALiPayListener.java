/*
 * Listener that gets a payment status code and a message text.
 */
package jdb.washi.com.jdb.pay.alipay.listener;

public interface ALiPayListener {
    void payCallBack(int payStatus, String mes);
}
