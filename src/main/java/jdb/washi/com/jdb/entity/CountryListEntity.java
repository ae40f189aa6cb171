/*
 * Response whose data is a list of Country entries, each with a code and a title.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class CountryListEntity extends BaseEntity<List<CountryListEntity.Country>> {

    public static class Country {

        public String code;
        public String title;
    }
}
