/*
 * Search result whose data holds two lists: brands as name and id pairs, and goods_list as product
 * summaries.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class GoodsSearchListEntity extends BaseEntity<GoodsSearchListEntity.GoodsSearch> {


    public static class GoodsSearch {
        public List<BrandsBean> brands;
        public List<GoodsListBean> goods_list;


        public static class BrandsBean {


            public String name;
            public String id;
        }

        /**
         * GoodsListBean has no goods_id; id is its only identifier.
         */
        public static class GoodsListBean {

            public String id;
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
}
