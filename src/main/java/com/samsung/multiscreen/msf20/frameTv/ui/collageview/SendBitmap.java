package com.samsung.multiscreen.msf20.frameTv.ui.collageview;

import android.graphics.Bitmap;

/**
 * Hands the collage bitmap built by a collage fragment to its activity.
 */
public interface SendBitmap {

    void sendBitmap(Bitmap bitmap);
}
