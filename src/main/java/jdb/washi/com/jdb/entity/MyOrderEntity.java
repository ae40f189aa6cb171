/*
 * Response whose data is a list of MyOrder summaries: order id and number, goods_id, goods_attr
 * and attribute, title, image, money, total_money, otype, goods_num, and an int state.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class MyOrderEntity extends BaseEntity<List<MyOrderEntity.MyOrder>> {

    public static class MyOrder {

        public String id;
        public String number;
        public String goods_id;
        public int state;
        public String goods_attr;
        public String title;
        public String image;
        public String money;
        public String total_money;
        public String otype;
        public String attribute;
        public String goods_num;
    }
}
