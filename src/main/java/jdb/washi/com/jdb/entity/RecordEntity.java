/*
 * Models a response whose data is a Record with two lists, income and outcome, both built from the
 * same come entry type.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class RecordEntity extends BaseEntity<RecordEntity.Record>{
    public static class Record {
        /**
         * remark : 成功入驻，奖励 4100枠
         * crdate : 1492504324
         * total : 1000
         */

        public List<come> income;
        /**
         * remark : 公式两侧有一个地方有小数点就行了，
         * crdate : 1492504324
         * total : 100
         */

        public List<come> outcome;

        public static class come {

            public String remark;
            /**
             * crdate needs a JSON integer, while total stays text, so a value like 1000 is kept
             * verbatim.
             */
            public long crdate;
            public String total;
        }
    }
}
