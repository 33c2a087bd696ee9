/*
 * Static helpers that send form POST, JSON POST and GET requests through the android-async-http
 * library and pass the response body text to an HttpCallback. The async methods share one lazily
 * created AsyncHttpClient and return without waiting for the response. The postSync methods share
 * a separate SyncHttpClient and run the request on the calling thread. Each request gets its own
 * TextHttpResponseHandler that forwards a success body to onSuccess and a failure body to
 * onFailure. An exception thrown while the request is being prepared also reaches onFailure, with
 * a fixed message. The callback is optional, and each forward is skipped when it is null.
 */
package com.rendanex.utils.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class Http {

    private static final String TAG = "Http";
    /**
     * Created by the first post or get call and reused by every later async request, so they all
     * go through one client instance.
     */
    private static AsyncHttpClient client;
    /**
     * Used only by the postSync methods. It is kept apart from client because a SyncHttpClient
     * finishes the request, handlers included, before its post returns.
     */
    private static SyncHttpClient sClient;

    /**
     * Sends the map as form parameters, putting each entry through RequestParams.put with its key
     * and value. A null map throws at entrySet inside the try, so the caller gets onFailure("Post
     * exception") rather than an exception.
     */
    public static void post(String url, Map<String, Object> jsonData, final HttpCallback callback) {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        try {
            RequestParams params = new RequestParams();
            for (Map.Entry<String, Object> entry : jsonData.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
            // The handler runs later, once the response or the error arrives.
            client.post(url, params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (callback != null) {
                        callback.onSuccess(responseString);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure(responseString);
                    }
                    // The callback receives only the body text, so the status code appears only in
                    // this log line.
                    Log.e(TAG, String.format("Post failure, code:%d, error:%s", statusCode, responseString));
                    throwable.printStackTrace();
                }
            });
        } catch (Exception e) {
            // Reached only for errors raised before the handler takes over, such as while building
            // params. The callback then receives this fixed text instead of a server body.
            Log.e(TAG, "Post exception");
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("Post exception");
            }
        }
    }

    /**
     * Sends jsonData unchanged as the request body with content type application/json, so the
     * caller must serialize it first. The context is passed on to the client's context-aware post.
     */
    public static void post(Context context, String url, String jsonData, final HttpCallback callback) {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        try {
            // The string is encoded as UTF-8 bytes, and any exception from building the entity is
            // caught below and reported as "Post exception".
            StringEntity entity = new StringEntity(jsonData, "UTF-8");
            client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (callback != null) {
                        callback.onSuccess(responseString);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure(responseString);
                    }
                    Log.e(TAG, String.format("Post failure, code:%d, error:%s", statusCode, responseString));
                    throwable.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Post exception");
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("Post exception");
            }
        }
    }

    /**
     * Makes the same form-parameter request as the async post, but on sClient. It therefore blocks
     * the calling thread for the whole request, and the callback has already run by the time this
     * method returns.
     */
    public static void postSync(String url, Map<String, Object> jsonData, final HttpCallback callback) {
        if (sClient == null) {
            sClient = new SyncHttpClient();
        }
        try {
            RequestParams params = new RequestParams();
            for (Map.Entry<String, Object> entry : jsonData.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
            sClient.post(url, params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (callback != null) {
                        callback.onSuccess(responseString);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure(responseString);
                    }
                    // The log text says "sync" so these failures can be told apart from async post
                    // failures.
                    Log.e(TAG, String.format("Post sync failure, code:%d, error:%s", statusCode, responseString));
                    throwable.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Post sync exception");
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("Post sync exception");
            }
        }
    }

    /**
     * Blocking counterpart of the JSON post: it sends the same UTF-8 application/json body on
     * sClient and has finished before it returns.
     */
    public static void postSync(Context context, String url, String jsonData, final HttpCallback callback) {
        if (sClient == null) {
            sClient = new SyncHttpClient();
        }
        try {
            StringEntity entity = new StringEntity(jsonData, "UTF-8");
            sClient.post(context, url, entity, "application/json", new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (callback != null) {
                        callback.onSuccess(responseString);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure(responseString);
                    }
                    Log.e(TAG, String.format("Post sync failure, code:%d, error:%s", statusCode, responseString));
                    throwable.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Post sync exception");
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("Post sync exception");
            }
        }
    }

    /**
     * Sends queryData as query parameters with GET on the shared async client. Callbacks work as
     * in post, and failures are logged and reported with "Get" texts.
     */
    public static void get(String url, Map<String, Object> queryData, final HttpCallback callback) {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        try {
            RequestParams params = new RequestParams();
            for (Map.Entry<String, Object> entry : queryData.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
            client.get(url, params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (callback != null) {
                        callback.onSuccess(responseString);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure(responseString);
                    }
                    Log.e(TAG, String.format("Get failure, code:%d, error:%s", statusCode, responseString));
                    throwable.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Get exception");
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("Get exception");
            }
        }
    }
}
