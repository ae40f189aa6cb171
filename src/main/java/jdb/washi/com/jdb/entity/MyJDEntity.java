/*
 * Response whose data is one MyJD record of four float balances, named by the inline comments.
 */
package jdb.washi.com.jdb.entity;

public class MyJDEntity extends BaseEntity<MyJDEntity.MyJD> {

    public static class MyJD {
        public float rest_eggs;//可用蛋白币
        public float income;//累计收益
        public float selled;//已解析收益
        public float used;//已使用蛋白币
    }
}
