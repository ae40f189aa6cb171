/*
 * Models a response whose data holds two amounts, money and tdintegral, both as text.
 */
package jdb.washi.com.jdb.entity;

public class TdIntegerEntity extends BaseEntity<TdIntegerEntity.TdInteger> {

    /**
     * Declared non-static, so creating one in code needs an enclosing TdIntegerEntity instance.
     */
    public class TdInteger {
        /**
         * money : 840.00
         * tdintegral : 53.33
         */

        public String money;
        public String tdintegral;
    }
}
