/*
 * Describes the user-profile payload carried in BaseEntity's data field as one flat UserInfo of
 * public fields.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class UserInfoEntity extends BaseEntity<UserInfoEntity.UserInfo>{

    public static class UserInfo {
        /**
         * recommend :
         * xunib_is_off : 1
         * phone :
         * unsipping : 0
         * idcard_name :
         * level_id : 455
         * crdate : 2017-03-21
         * unratings : 0
         * bank : []
         * token :
         * unpaid : 0
         * birth : 1490102400
         * tel :
         * id :
         * gender : 2
         * profile :
         * email :
         * username :
         * unsigned : 0
         * level : 1级用户
         * idcard :
         * nickname :
         * image :
         * returngs : 0
         */

        public String recommend;
        /**
         * Most fields are strings, including counters such as unpaid, unsigned and unratings, so
         * callers must parse them before doing arithmetic; only xunib_is_off and gender are int,
         * and birth is long.
         */
        public int xunib_is_off;
        public String phone;
        public String unsipping;
        public String idcard_name;
        public String level_id;
        public String crdate;
        public String unratings;
        public String token;
        public String unpaid;
        /**
         * birth is a long, so a value like 1490102400 fits, whereas crdate above is held as text
         * like 2017-03-21.
         */
        public long birth;
        public String tel;
        public String id;
        public int gender;
        public String profile;
        public String email;
        public String username;
        public String unsigned;
        public String level;
        public String idcard;
        public String nickname;
        public String image;
        public String returngs;

        /**
         * bank is a list of strings, and the sample shows it as an empty array.
         */
        public List<String> bank;
    }
}
