/*
 * Response whose data is a list of Address records with contact, region fields and a string
 * is_default flag.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class AddressListEntity extends BaseEntity<List<AddressListEntity.Address>> {

    public static class Address {

        public String id;
        public String name;
        public String mobile;
        public String province;
        public String city;
        public String area;
        public String address;
        public String is_default;
    }
}
