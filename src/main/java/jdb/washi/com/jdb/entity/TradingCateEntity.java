/*
 * Models a list of categories, each a three-level tree: a TradingCate has named Sub groups, and
 * each Sub has SubX leaves.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class TradingCateEntity extends BaseEntity<List<TradingCateEntity.TradingCate>>{

    public static class TradingCate {
        /**
         * sub : [{"name":"树","sub":[{"name":"树直径","id":2,"image":"/uploads/image/tree.png"}],"name":"亚马逊","sub":[{"name":"树长度","id":1,"image":""},{"name":"树高度","id":3,"image":""},{"name":"树直径","id":2,"image":"/uploads/image/e1_2_1.jpg"}]}]
         * name : 亚马逊
         */

        public String name;
        /**
         * Every level reuses the key sub, but each level has its own class, so the tree depth is
         * fixed at three.
         */
        public List<Sub> sub;

        public static class Sub {
            /**
             * sub : [{"name":"树直径","id":2,"image":"/uploads/image/tree.png"}]
             * name : 树
             */

            public String name;
            public List<SubX> sub;

            public static class SubX {
                /**
                 * name : 树直径
                 * id : 2
                 * image : /uploads/image/tree.png
                 */

                public String name;
                /**
                 * id is the only int in the tree, so a JSON id must be numeric; image may be an
                 * empty string or a relative path, as the samples show.
                 */
                public int id;
                public String image;
            }
        }
    }

}
