/*
 * Response whose data is one GoodsDesc record: prices, integral fields, stock, images, a share
 * link, and option groups with their priced entries.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class GoodsDescEntitiy extends BaseEntity<GoodsDescEntitiy.GoodsDesc> {

    public static class GoodsDesc {

        public String id;
        public String title;
        public String price;
        public String link;
        public String remark;
        public String crdate;
        public String buyer_integral;
        public String integral;
        public String dintegral;
        public String image;
        /**
         * image holds one picture and images holds a list of them.
         */
        public List<String> images;
        public String guige;
        public String shuxing;
        public String stock;
        public String types;
        public String sell_num;
        public String buyer_shipmoney;
        public String postage;
        /**
         * guiges and shuxings have the same shape, a name plus a list of Attr id and name pairs;
         * shuxingattach has only the list.
         */
        public Guiges guiges;
        public Shuxings shuxings;
        /**
         * Declared as Object, so it has no fixed structure; shuxingattach below holds the typed
         * list.
         */
        public Object shuxing_attach;
        public Shuxingattach shuxingattach;
        /**
         * Each Sxlist entry pairs an attribute_ids string with its own present and original price,
         * stock and image.
         */
        public List<Sxlist> sxlist;
        public String number;
        /**
         * is_favorites and is_buy are ints, while most other flags and numbers in this record are
         * strings.
         */
        public int is_favorites;
        public int is_buy;
        public String share_link;
    }

    public static class Sxlist {

        public String id;
        public String attribute_ids;
        public String present_price;
        public String image;
        public String stock;
        public String original_price;
    }

    public static class Shuxingattach {

        public List<Attr> list;
    }

    public static class Guiges {

        public String name;
        public List<Attr> list;
    }

    public static class Shuxings {

        public String name;
        public List<Attr> list;
    }

    public static class Attr {

        public String id;
        public String name;
    }
}
