/*
 * Holds a content resolver, a video id and the two listeners, and load fetches the video's
 * MINI_KIND thumbnail through MediaStore. Runtime failures and a null result both become a
 * LoadingError, so a caller gets either a bitmap or an error. FileLoadingService calls load on its
 * worker thread and hands the outcome to the listeners from these getters on the main thread.
 */
package com.samsung.smartview.volley.local.request;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.samsung.smartview.volley.local.error.LoadingError;
import com.samsung.smartview.volley.local.response.Response;

/**
 * Loads the MediaStore mini thumbnail of a video by its id.
 */
public class LocalVideoThumbByIdRequest {

    private final ContentResolver contentResolver;
    private final long videoId;
    private final Response.Listener<Bitmap> listener;
    private final Response.ErrorListener errorListener;

    public LocalVideoThumbByIdRequest(ContentResolver contentResolver, long videoId,
                                      Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        this.contentResolver = contentResolver;
        this.videoId = videoId;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** Runs in the background; throws when the thumbnail cannot be had. */
    public Bitmap load() throws LoadingError {
        Bitmap bitmap;
        try {
            // getThumbnail may block while the thumbnail is produced, which is why load belongs on
            // a background thread; null passes no decode options.
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, videoId,
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
        } catch (RuntimeException e) {
            throw new LoadingError("thumbnail of video " + videoId + " failed", e);
        }
        // A null result is reported as an error so the response listener never receives null.
        if (bitmap == null) {
            throw new LoadingError("no thumbnail for video " + videoId);
        }
        return bitmap;
    }

    public Response.Listener<Bitmap> getListener() {
        return listener;
    }

    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }
}
