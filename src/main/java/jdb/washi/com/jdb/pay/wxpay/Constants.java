package jdb.washi.com.jdb.pay.wxpay;

/**
 * APP_ID and MCH_ID are mutable; WeiXinPay overwrites both before each payment request.
 */
public class Constants {

	// APP_ID 应用的appId，支付时由下单返回的数据填入
	public static String APP_ID   = "";
	// MCH_ID 商户号
	public static String MCH_ID = "";
	//API密钥
	public static String KEY  = "YOUR_WXPAY_API_KEY";

}
