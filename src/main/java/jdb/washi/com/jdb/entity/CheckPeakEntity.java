/*
 * Response whose data is one CheckPeak holding the int havegot.
 */
package jdb.washi.com.jdb.entity;

public class CheckPeakEntity extends BaseEntity<CheckPeakEntity.CheckPeak> {

    public class CheckPeak {
        public int havegot;
    }
}
