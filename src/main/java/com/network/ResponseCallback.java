package com.network;

/**
 * Result of an HttpRequester request, delivered on the main thread.
 */
public interface ResponseCallback {
    void onResponse(String response);

    void onFailure(boolean cancelledByUser);
}
