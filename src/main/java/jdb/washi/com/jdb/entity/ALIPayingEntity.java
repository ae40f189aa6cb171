/*
 * Response whose data is a single Paying record of payment parameters; every field, including the
 * amount in total, is a String.
 */
package jdb.washi.com.jdb.entity;

public class ALIPayingEntity extends BaseEntity<ALIPayingEntity.Paying> {

    public static class Paying {

        public String appID;
        public String partnerID;
        public String seller;
        public String title;
        public String remark;
        public String total;
        public String key;
        public String number;
        public String pvkey;
        public String backurl;
    }
}
