/*
 * Sends every request through one shared async HTTP client, turning the relative path into a full
 * URL first.
 */
package jdb.washi.com.jdb.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ApiHttpClient {

    private static final AsyncHttpClient sClient = new AsyncHttpClient();

    private static String getAbsoluteUrl(String partUrl) {
        // A non-null jdb.api system property overrides Api.BASE_URL. The path is appended with no
        // separator, so the slash must already be in one of the two parts.
        String baseUrl = System.getProperty("jdb.api");
        return (baseUrl != null ? baseUrl : Api.BASE_URL) + partUrl;
    }

    public static void get(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        sClient.get(getAbsoluteUrl(partUrl), params, handler);
    }

    public static void post(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        sClient.post(getAbsoluteUrl(partUrl), params, handler);
    }

    public static void post(String partUrl, AsyncHttpResponseHandler handler) {
        sClient.post(getAbsoluteUrl(partUrl), handler);
    }
}
