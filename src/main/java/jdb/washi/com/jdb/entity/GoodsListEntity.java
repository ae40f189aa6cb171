/*
 * Response whose data is a list of Goods records carrying both id and goods_id, plus title, image,
 * price, integral fields, is_return, postage and crdate, all as strings.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class GoodsListEntity extends BaseEntity<List<GoodsListEntity.Goods>> {

    public static class Goods {

        public String id;
        public String goods_id;
        public String title;
        public String image;
        public String price;
        public String integral;
        public String dintegral;
        public String buyer_integral;
        public String is_return;
        public String postage;
        public String crdate;
    }
}
