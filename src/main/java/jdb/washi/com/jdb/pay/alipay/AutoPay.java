/*
 * Process-wide holder for four Alipay settings, each a static string with a plain setter and
 * getter and no validation. Values stay until they are overwritten or the process ends. ALiPay
 * reads the notify URL and partner ID from here when it builds an order.
 */
package jdb.washi.com.jdb.pay.alipay;

public class AutoPay {

    private static String sAliNotifyUrl;
    private static String sAliPID;
    private static String sAliRsaPrivate;
    private static String sAliSeller;

    public static void setAliNotifyUrl(String notifyUrl) {
        sAliNotifyUrl = notifyUrl;
    }

    public static String getAliNotifyUrl() {
        return sAliNotifyUrl;
    }

    public static void setAliPID(String pid) {
        sAliPID = pid;
    }

    public static String getAliPID() {
        return sAliPID;
    }

    public static void setAliRsaPrivate(String rsaPrivate) {
        sAliRsaPrivate = rsaPrivate;
    }

    public static String getAliRsaPrivate() {
        return sAliRsaPrivate;
    }

    public static void setAliSeller(String seller) {
        sAliSeller = seller;
    }

    public static String getAliSeller() {
        return sAliSeller;
    }
}
