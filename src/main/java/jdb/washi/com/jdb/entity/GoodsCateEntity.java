/*
 * Three-level category tree: data is a list of CateOne, each holding a sub list of CateTwo, and
 * each of those holds a sub list of CateThree. Every level links to its parent through pid.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class GoodsCateEntity extends BaseEntity<List<GoodsCateEntity.CateOne>> {

    public static class CateOne {

        public String id;
        public String name;
        public String image;
        public String pid;
        public String url;
        public List<CateTwo> sub;

        public static class CateTwo {

            public String id;
            public String name;
            public String image;
            public String pid;
            public String url;
            public List<CateThree> sub;

            public static class CateThree {

                public String id;
                public String name;
                public String image;
                public String pid;
                /**
                 * CateThree alone carries img_url alongside image.
                 */
                public String img_url;
                public String url;
            }
        }
    }
}
