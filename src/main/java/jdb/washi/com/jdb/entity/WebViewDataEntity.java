/*
 * Models a page reference with a title and link; JPushReceiver passes both to WebViewActivity.
 */
package jdb.washi.com.jdb.entity;

public class WebViewDataEntity extends BaseEntity<WebViewDataEntity.WebViewData>{

    public static class WebViewData {
        /**
         * title : 交易成功
         * link : http://download.example/appdata/index/success/30.html
         */

        public String title;
        public String link;
    }
}
