/*
 * ContentObserver that forwards every content change to a single ContentListener, ignoring the
 * selfChange flag.
 */
package com.samsung.smartview.util;

import android.database.ContentObserver;

public class MediaObserver extends ContentObserver {

    public MediaObserver(ContentListener contentListener) {
        // No Handler is passed, so onChange runs on the thread that delivers the notification
        // rather than being posted to a looper.
        super(null);
        this.contentListener = contentListener;
    }

    private ContentListener contentListener;

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        contentListener.onChange();
    }

    public interface ContentListener {
        public void onChange();
    }
}
