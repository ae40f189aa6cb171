/*
 * Response whose data is a list of PeakList entries: id, user, remark, image, a long crdate, and
 * the ints have_got and accepters.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class PeakListEntity extends BaseEntity<List<PeakListEntity.PeakList>> {

    public static class PeakList {

        public String id;
        public String username;
        public String remark;
        public String image;
        public long crdate;
        public int have_got;//1:未开始已经领取过了   2:领取中  3:不匹配  4:没有领取过
        public int accepters;
    }
}
