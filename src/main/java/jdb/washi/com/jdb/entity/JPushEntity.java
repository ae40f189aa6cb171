/*
 * Plain record with id, title and time strings; unlike the other entities here, it does not extend
 * BaseEntity.
 */
package jdb.washi.com.jdb.entity;

public class JPushEntity {

    public String id;
    public String title;
    public String time;
}
