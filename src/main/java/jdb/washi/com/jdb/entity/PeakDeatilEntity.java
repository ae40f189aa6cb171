/*
 * Response whose data is one PeakDeatil: totals and counts as strings, a packets list, a voice
 * list, host image and username, share_link and a float myEggs.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class PeakDeatilEntity extends BaseEntity<PeakDeatilEntity.PeakDeatil> {

    public static class PeakDeatil {

        public String total;

        public String total_num;

        public String used_num;

        public String rest;

        public String remark;

        public List<Packets> packets;

        public String host_image;

        public String host_username;

        /**
         * myEggs is a float, while total, rest and the counts are strings.
         */
        public float myEggs;

        public String share_link;

        public List<Voice> voice;

        /**
         * One packets entry: who took it, eggs as a string, a long time and an is_myself string
         * flag.
         */
        public static class Packets {

            public String id;
            public String eggs;
            public String nickname;
            public String image;
            public String username;
            public long time;
            public String is_myself;
        }


        /**
         * One voice entry: a voice string, an int second, a remark with its long remark_time, and
         * the poster's image and names.
         */
        public static class Voice {
            public String id;
            public String image;
            public String username;
            public String nickname;
            public String voice;
            public int second;
            public String remark;
            public long remark_time;
            public String is_myself;
        }
    }

}
