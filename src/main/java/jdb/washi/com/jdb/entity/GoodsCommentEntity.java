/*
 * Response whose data is a list of GoodsComment records: comment id, content, ratings, date and
 * the commenting user's id, nickname and image.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class GoodsCommentEntity extends BaseEntity<List<GoodsCommentEntity.GoodsComment>> {

    public static class GoodsComment {

        public String id;
        public String user_id;
        public String ratings;
        public String content;
        public String crdate;
        public String nickname;
        public String user_image;
    }
}
