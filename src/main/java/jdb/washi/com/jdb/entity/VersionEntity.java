/*
 * Models the app-version response, with version metadata and a download link in data.
 */
package jdb.washi.com.jdb.entity;

public class VersionEntity extends BaseEntity<VersionEntity.Version> {


    public static class Version {
        /**
         * deleted :
         * versionnum : 100
         * platform : android
         * crdate : 12133342
         * content : 测试
         * link : http://download.example/appdata/download.apk
         * tstamp : 1481727616
         * title :
         * id : 1
         * version : 1.0.0
         * is_update : 1
         */

        public String deleted;
        /**
         * versionnum arrives as text, so comparing it needs parsing first; compared as strings,
         * "100" sorts before "99".
         */
        public String versionnum;
        public String platform;
        public String crdate;
        public String content;
        public String link;
        public String tstamp;
        public String title;
        public String id;
        public String version;
        /**
         * is_update is the only int field here, so a JSON value like 1 must be numeric.
         */
        public int is_update;
    }
}
