package com.samsung.smartview.volley.local.response;

import com.samsung.smartview.volley.local.error.LoadingError;

/**
 * Callbacks of a local loading request, called on the main thread.
 */
public final class Response {

    private Response() {
    }

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(LoadingError error);
    }
}
