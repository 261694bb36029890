package com.pv.twonky.downloadmanager;

/**
 * Receives the progress of one download, identified by its unique key.
 */
public interface DMItemProgressListener {
    void onStart(String key);

    void onProgressChange(String key, int progress);

    void onPause(String key);

    void onStop(String key);

    void onCancel(String key);

    void onCompleted(String key, String targetName);

    void onError(String key, int errorCode);
}
