/*
 * Typed response holder whose BaseEntity payload is a Paying record of plain string fields
 * describing a payment prepay reply.
 */
package jdb.washi.com.jdb.entity;

public class WXPayingEntity extends BaseEntity<WXPayingEntity.Paying> {

    public static class Paying {

        public String appid;
        public String mch_id;
        public String prepay_id;
        public String nonce_str;
        public String result_code;
        public String err_code_des;
    }
}
