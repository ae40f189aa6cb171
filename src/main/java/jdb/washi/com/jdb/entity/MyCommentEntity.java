/*
 * Response whose data is a list of MyComment records linking a goods_id, title and image to the
 * user's comment, ratings and long crdate.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class MyCommentEntity extends BaseEntity<List<MyCommentEntity.MyComment>> {

    public static class MyComment {

        public String goods_id;
        public String title;
        public String image;
        public String content;
        public long crdate;
        public String ratings;
        public String user_id;
    }
}
