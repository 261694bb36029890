package com.samsung.smartview.multimedia;

/**
 * Result of starting the local media server.
 */
public interface IMediaServerStartResult<T> {

    void onResult(T result);
}
