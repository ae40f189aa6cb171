package jdb.washi.com.jdb.entity;

import java.util.List;

public class TradingEntity extends BaseEntity<TradingEntity.Trading>{


    public static class Trading {
        /**
         * title : 测试商品
         * integral : 0.00
         * is_buy : 0
         * remark : &lt;div class="remark"&gt;&lt;div class="na"&gt;规格参数&lt;/div&gt;&lt;div class="du "&gt;测试普通用户&lt;/div&gt;&lt;div class="du jtm"&gt;测试经销用户&lt;/div&gt;&lt;div class="clear"&gt;&lt;/div&gt;&lt;/div&gt;&lt;div class="goods"&gt;&lt;div class="name"&gt;商品名称&lt;/div&gt;&lt;div class="nur"&gt;xxxxx&lt;/div&gt;&lt;div class="nur"&gt;&lt;/div&gt;&lt;div class="clear"&gt;&lt;/div&gt;&lt;/div&gt;&lt;div class="goods"&gt;&lt;div class="name"&gt;品牌&lt;/div&gt;&lt;div class="nur"&gt;yyyy&lt;/div&gt;&lt;div class="nur"&gt;&lt;/div&gt;&lt;div class="clear"&gt;&lt;/div&gt;&lt;/div&gt;&lt;div class="goods"&gt;&lt;div class="name"&gt;Color&lt;/div&gt;&lt;div class="nur"&gt;black&lt;/div&gt;&lt;div class="nur"&gt;&lt;/div&gt;&lt;div class="clear"&gt;&lt;/div&gt;&lt;/div&gt;
         * link : http://www.amazon.co.jp/%E4%BB%BB%E5%A4%A9%E5%A0%82-DS-light-%E6%A9%99/dp/B00YQ158VC/ref=s9u_acss_bw_s11_ir?_encoding=UTF8&ie=UTF8&dev=0&refinementId=13109961&categoryRange=se%3A100380556011%2Ct%3A100380561011%2Ccbr%3A0%2Cpage%3A1%2Copr%3A0
         * price : 2200.00
         * images : ["http://localhost:8888/uploads/image/20160804/20160804161314_83166.jpg","http://localhost:8888/uploads/image/20160804/20160804161314_80384.jpg","http://localhost:8888/uploads/image/20160804/20160804161314_11969.jpg"]
         */

        public String title;
        public String integral;
        /**
         * is_buy is an int flag, 0 in the sample.
         */
        public int is_buy;
        /**
         * The remark holds HTML with its angle brackets escaped as &lt; and &gt;, so it must be
         * unescaped before it renders as markup.
         */
        public String remark;
        public String link;
        /**
         * integral and price are decimal strings, e.g. "0.00" and "2200.00". Parse them before
         * comparing or summing.
         */
        public String price;
        /**
         * Each entry is a full image URL, not a relative path.
         */
        public List<String> images;

    }
}
