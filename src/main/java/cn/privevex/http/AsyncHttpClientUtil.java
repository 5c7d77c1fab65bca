/*
 * Static helpers that forward GET and POST calls to a loopj AsyncHttpClient the caller supplies,
 * so the caller owns the client and its settings. Each helper returns at once. The outcome reaches
 * the given response handler later, as loopj calls are asynchronous.
 */
package cn.privevex.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.HttpEntity;

/**
 * Thin pass-through to the given loopj client.
 */
public final class AsyncHttpClientUtil {

    /**
     * The private constructor stops instances from being created; only the static helpers are
     * used.
     */
    private AsyncHttpClientUtil() {
    }

    /**
     * Posts a prepared entity; a form entity carries its own Content-Type, so none is forced.
     */
    public static void post(AsyncHttpClient client, String url, Context context,
                            HttpEntity entity, AsyncHttpResponseHandler handler) {
        client.post(context, url, entity, null, handler);
    }

    /**
     * Posts params (multipart when they hold files).
     */
    public static void post(AsyncHttpClient client, String url, RequestParams params,
                            TextHttpResponseHandler handler) {
        client.post(url, params, handler);
    }

    /**
     * GET with no query string. The context is handed on so loopj can group this request with
     * others from the same context.
     */
    public static void get(AsyncHttpClient client, String url, Context context,
                           TextHttpResponseHandler handler) {
        client.get(context, url, handler);
    }

    public static void get(AsyncHttpClient client, String url, Context context,
                           RequestParams params, TextHttpResponseHandler handler) {
        client.get(context, url, params, handler);
    }

    /**
     * keysAndValues are taken as alternating pairs, e.g. ("page", 1, "size", 20) becomes
     * page=1&size=20. An odd count does not form pairs and is rejected by RequestParams.
     */
    public static void get(AsyncHttpClient client, String url, Context context,
                           TextHttpResponseHandler handler, Object... keysAndValues) {
        client.get(context, url, new RequestParams(keysAndValues), handler);
    }
}
