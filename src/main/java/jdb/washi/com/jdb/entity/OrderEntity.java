/*
 * Response whose data is one Order: totals and integral fields as strings, the int codes form,
 * order_type and is_receipt, and a goods_list of GoodsOrder lines.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class OrderEntity extends BaseEntity<OrderEntity.Order> {

    public static class Order {

        public String csintegral;
        public String cscash;
        public int form;//1:大礼包商品共返20次2:重复购买费用x10返还任意消费品
        public String ship_money;
        public int order_type;//是否需要收货地址(1: 需要2:虚拟不带收货地址)
        public String tdintegral;
        public String tdcash;
        public List<GoodsOrder> goods_list;
        public String goods_count;
        public String total_money;
        public String money;
        /**
         * Another int code, kept alongside form and order_type.
         */
        public int is_receipt;
        /**
         * Each GoodsOrder line ties a cart_id and goods_id to the chosen shuxing, guige and
         * shuxingattach values, its price, dintegral and goods_num.
         */
        public static class GoodsOrder {
            public String cart_id;
            public String goods_id;
            public String title;
            public String img_url;
            public String shuxing;
            public String guige;
            public String shuxingattach_id;
            public String shuxingattach;
            public String price;
            public String dintegral;
            public String goods_num;
            public String goods_attr;
        }
    }
}
