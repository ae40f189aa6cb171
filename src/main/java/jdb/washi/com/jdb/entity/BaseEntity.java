/*
 * Common response envelope holding a result code, code_key, msg and a data payload whose type each
 * subclass fixes through T.
 */
package jdb.washi.com.jdb.entity;

import com.dream.library.eventbus.EventCenter;

import jdb.washi.com.jdb.http.Api;

import org.greenrobot.eventbus.EventBus;

public class BaseEntity<T> {

    public int code;
    public String code_key;
    public String msg;
    public T data;

    /**
     * Returns true only for code 1 or 2. For code 10 or 12, it also posts a TOKEN_TIMEOUT event on
     * the default EventBus before returning false.
     */
    public boolean isOk() {
        if (code == 1 || code == 2) {
            return true;
        } else if (code == 10 || code == 12) {
            EventBus.getDefault().post(new EventCenter(Api.TOKEN_TIMEOUT));
        }
        return false;
    }
}
