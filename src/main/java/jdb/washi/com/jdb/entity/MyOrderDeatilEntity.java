/*
 * Response whose data is one MyOrderDeatil record: order and goods identifiers, the chosen
 * attributes, money amounts split across several td fields, delivery contact and address, and
 * receipt, shipping and invoice names.
 */
package jdb.washi.com.jdb.entity;

public class MyOrderDeatilEntity extends BaseEntity<MyOrderDeatilEntity.MyOrderDeatil> {

    public static class MyOrderDeatil {

        public String id;
        public String number;
        public String goods_id;
        public String title;
        public String image;
        public String goods_attr;
        /**
         * All amounts, including quantity and total_money, are strings and need parsing before any
         * calculation.
         */
        public String price;
        public String quantity;
        public String ship_money;
        public String total_money;
        public String money;
        public String tdcash;
        public String tdintegral;
        public String tdjijin;
        public String tdyangbi;
        public String otype;
        /**
         * crdate is a long and state an int; every other field in the record is a String.
         */
        public long crdate;
        public int state;
        public String attribute;
        public String order_type;
        public String name;
        public String mobile;
        public String province;
        public String city;
        public String area;
        public String address;
        public String remark;
        public String receipt_name;
        public String shipping_name;
        public String invoice_name;
        public String invoice_num;
    }
}
