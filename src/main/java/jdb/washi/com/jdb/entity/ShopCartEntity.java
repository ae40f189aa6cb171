/*
 * Models a cart response whose data is a list of ShopCart rows, each describing one item with its
 * price, attributes and quantity.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class ShopCartEntity extends BaseEntity<List<ShopCartEntity.ShopCart>>{

    public static class ShopCart {
        /**
         * title : 测试
         * img_url : http://img02.taobaocdn.com/bao/uploaded/i2/TB1xgRFIFXXXXbfXpXXXXXXXXXX_!!0-item_pic.jpg
         * price : 0.01
         * goods_id : 200
         * cart_id : 89
         * goods_attr : ["颜色：白色","内存：32g"]
         * goods_num : 3
         */

        public String title;
        public String img_url;
        public String price;
        public String goods_id;
        public String cart_id;
        public String goods_attr;
        public int goods_num;
        /**
         * The two selection flags are absent from the sample payload and start false, so each row
         * tracks edit and buy selection on its own.
         */
        public boolean isEidtSelect = false;
        public boolean isBuySelect = false;

    }
}
