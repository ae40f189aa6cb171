/*
 * Response whose data is a list of BankCart records: bank name, image, card numbers, holder, ID
 * card, mobile, subbranch and an is_default string.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class BankCartListEntity extends BaseEntity<List<BankCartListEntity.BankCart>> {

    public static class BankCart {

        public String id;
        public String bankname;
        public String card_no;
        public String cardholder;
        public String mobile;
        public String is_default;
        public String bankimg;
        public String card_num;
        public String idcard;
        public String subbranch;
    }
}
