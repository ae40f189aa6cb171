/*
 * Response whose data is one MyQrcode record with a qrimg and an invite_code.
 */
package jdb.washi.com.jdb.entity;

public class MyQrcodeEntity extends BaseEntity<MyQrcodeEntity.MyQrcode> {

    public static class MyQrcode {
        public String qrimg;
        public String invite_code;
    }
}
