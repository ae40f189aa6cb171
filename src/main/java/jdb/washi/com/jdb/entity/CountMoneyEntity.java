/*
 * Response whose data is one CountMoney record with money, tdcash and tdintegral as strings.
 */
package jdb.washi.com.jdb.entity;

public class CountMoneyEntity extends BaseEntity<CountMoneyEntity.CountMoney> {

    public static class CountMoney {

        public String money;
        public String tdcash;
        public String tdintegral;
    }
}
