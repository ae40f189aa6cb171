/*
 * Models a response whose data carries income and outcome lists that share one IncomeBean entry
 * type.
 */
package jdb.washi.com.jdb.entity;

import java.util.List;

public class RecordsEntity extends BaseEntity<RecordsEntity.DataBean>{

    public static class DataBean {

        public List<IncomeBean> income;

        public List<IncomeBean> outcome;

        public static class IncomeBean {
            /**
             * remark : 成功入驻，奖励 4100枠
             * total : 1000.00
             * number : 1000.00
             */

            public String remark;
            /**
             * total and number are strings, so formatting such as 1000.00 survives unchanged.
             */
            public String total;
            public String number;
        }
    }
}
