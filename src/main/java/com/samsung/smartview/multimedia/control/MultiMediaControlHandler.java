package com.samsung.smartview.multimedia.control;

/**
 * Receives the result of a multimedia control.
 */
public interface MultiMediaControlHandler<T> {

    void onResult(T result);
}
