/*
 * Home screen payload: banner list, model_list sections, icon entries, a qq string and the int
 * xunib_is_off. Each model_list section has its own banners and goods.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class HomeEntity extends BaseEntity<HomeEntity.HomeData> {

    public static class HomeData {

        public List<Banners> banners;
        public List<ModelList> model_list;
        public List<Icon> icon;
        public String qq;
        /**
         * Kept as an int, unlike the string flags elsewhere in this file.
         */
        public int xunib_is_off;

        public static class Banners {

            public String title;
            public String image;
            public String linkmodel;
            public String linkid;
        }

        public static class ModelList {

            /**
             * name is an int here, not text.
             */
            public int name;
            public List<Banners> banners;
            public List<Goods> goods;

            /**
             * Unlike the string dates elsewhere, the goods' start_time, end_time and now_time are
             * longs.
             */
            public static class Goods {

                public String id;
                public String title;
                public String image;
                public String price;
                public String integral;
                public String dintegral;
                public String buyer_integral;
                public String is_return;
                public long start_time;
                public long end_time;
                public long now_time;
                public String postage;
            }
        }

        /**
         * Icon is an inner class, not a static one, so building one in code needs an enclosing
         * HomeData instance. Its tstamp and crdate are longs.
         */
        public class Icon {
            public String app_type;
            public String navi_name;
            public String id;
            public long tstamp;
            public long crdate;
            public String deleted;
            public String sorting;
            public String hidden;
            public String image;
            public String app_name;
            public String url;
            public String is_oauth_token;
        }
    }
}
