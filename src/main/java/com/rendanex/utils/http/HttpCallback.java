/*
 * Callback pair through which an HTTP call delivers its outcome.
 */
package com.rendanex.utils.http;

/**
 * Answer of an Http call: the response body, or on failure the body or a fixed message.
 */
public interface HttpCallback {
    void onSuccess(String msg);

    void onFailure(String msg);
}
