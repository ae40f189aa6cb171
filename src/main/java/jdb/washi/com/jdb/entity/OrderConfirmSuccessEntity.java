/*
 * Response whose data is one OrderConfirmSuccess record holding the orders_id and otype strings.
 */
package jdb.washi.com.jdb.entity;

public class OrderConfirmSuccessEntity extends BaseEntity<OrderConfirmSuccessEntity.OrderConfirmSuccess> {

    public static class OrderConfirmSuccess {

        public String orders_id;
        public String otype;
    }
}
