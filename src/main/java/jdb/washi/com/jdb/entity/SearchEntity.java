/*
 * Models a search response carrying two keyword lists, hot_search and user_search.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class SearchEntity extends BaseEntity<SearchEntity.SearchData> {

    public static class SearchData {


        public List<HotSearchBean> hot_search;
        public List<UserSearchBean> user_search;

        /**
         * This class and HotSearchBean have identical fields but stay separate types, so neither
         * list can be assigned to the other.
         */
        public static class UserSearchBean {

            public String id;
            public String keyword;

        }

        public static class HotSearchBean {

            public String id;
            public String keyword;
        }
    }
}
