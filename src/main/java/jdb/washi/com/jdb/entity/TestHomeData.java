/*
 * Wraps a list of HomeData entries, each with a price and a title, without extending BaseEntity.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class TestHomeData {

    public List<HomeData> data;

    public class HomeData {
        public String price;
        public String title;
    }

}
