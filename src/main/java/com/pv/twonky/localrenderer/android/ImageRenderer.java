package com.pv.twonky.localrenderer.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.widget.ImageSwitcher;

import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.Log;

import java.util.Map;

/**
 * A simple image renderer implementation which supports only picture loading and
 * displaying from control point in UPnP media renderer terms
 */
class ImageRenderer extends LocalRenderer implements ImageViewManager.DownloadListener {

    private static final String TAG = ImageRenderer.class.getSimpleName();
    private static final Point FULL_HD = new Point(1920,1080);

    private RendererStatus mDesiredStatus = RendererStatus.STOPPED;
    private ImageViewManager mImageManager = null;

    public ImageRenderer(Context context, Display display, String name) {
        super(context, name);
        mImageManager = new ImageViewManager(context, null, display);
        mImageManager.addDownloadListener(this);
        resources().add(Resource.SCREEN);
        protocols().add("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM");
        protocols().add("http-get:*:image/x-ms-bmp:*");
        protocols().add("http-get:*:image/bmp:*");
        protocols().add("http-get:*:image/png:*");
        protocols().add("http-get:*:image/jpeg:*");
        protocols().add("http-get:*:image/gif:*");
    }
    
    /**
     * Sets the image switcher used to display the images and shows the current image
     * if the renderer is playing or paused.
     *
     * @param switcher the switcher component
     */
    public void setImageSwitcher(ImageSwitcher switcher) {
        Log.v(TAG, "setImageSwitcher()");
        mImageManager.setImageSwitcher(switcher);
        MediaResource currentItem = mutableState().getCurrentItem();
        RendererStatus status = mutableState().getStatus();
        // Only a playing or paused renderer redraws into the new switcher. In other states it
        // stays empty until play().
        if (currentItem != null && canPlay(currentItem)) {
            if (status == RendererStatus.PLAYING || status == RendererStatus.PAUSED_PLAYBACK) {
                if (!mImageManager.showCacheImage(currentItem.getUrl())) {
                    Log.v(TAG, "image was not in cache, reloading the image");
                    mImageManager.prepare(currentItem.getUrl());
                } else {
                    Log.i(TAG, "showing current image url)");
                }
            } else {
                Log.v(TAG, "image switcher was set, but no need to update the image");
            }
        } 
    }

    /**
     * Seeking not supported for static images
     *
     * @param positionInMillis position in milliseconds
     * @return {@link MediaControlResult#FAILED}
     */
    @Override
    public MediaControlResult seekMillis(long positionInMillis) {
        return MediaControlResult.FAILED;
    }

    /**
     * Callback for setting the current media item. Tries to prepare it for playback.
     *
     * @param item the item to be set (or null)
     * @return {@link MediaControlResult#SUCCESS} if no errors occur, otherwise {@link MediaControlResult#FAILED}
     */
    @Override
    public synchronized MediaControlResult setCurrentMediaItem(MediaResource item) {
        Log.d(TAG, "setCurrentMediaItem(" + item + ")");
        // Stored before processing because play(), reached from processCurrentMediaItem, reads the
        // current item from the state.
        mutableState().setCurrentItem(item);
        return processCurrentMediaItem(item, item != null ? item.getUrl() : null);
    }

    /**
     * Stores the next item and starts preparing it if it changed between set and unset.
     *
     * @param item the item to be put next (or null)
     * @return {@link MediaControlResult#SUCCESS}
     */
    @Override
    public MediaControlResult setNextMediaItem(MediaResource item) {
        Log.d(TAG, "setNextMediaItem()");
        // True whenever a different next item (or none) is set. Setting the same item again
        // leaves it false, so nothing is prepared and no state change is reported.
        final boolean changed = item != mutableState().getNextItem();
        mutableState().setNextItem(item);
        if (changed) {
            if (item != null) {
                mImageManager.prepare(item.getUrl());
            }
            stateChanged();
        }
        return MediaControlResult.SUCCESS;
    }

    /**
     * Starts playback if there is a current media item.
     *
     * @return {@link MediaControlResult#SUCCESS} if started, {@link MediaControlResult#INVALID_PARAM} if
     * no current media item.
     */
    @Override
    public MediaControlResult play() {
        Log.d(TAG, "play()");
        if (mutableState().getCurrentItem() == null) {
            Log.e(TAG, "no current item");
            return MediaControlResult.INVALID_PARAM;
        }
        String url = null;
        MediaResource currentItem = mutableState().getCurrentItem();
        if (currentItem != null) {
            url = currentItem.getUrl();
        }
        // Set before prepare() so that onImageDownloaded knows to show the image rather than only
        // cache it.
        mDesiredStatus = RendererStatus.PLAYING;

        // TRANSITIONING is reported first. PLAYING follows right away on a cache hit, otherwise
        // from onImageDownloaded once the download finishes.
        notifyChanged(RendererStatus.TRANSITIONING, false);
        if (!mImageManager.showCacheImage(url)) {
            mImageManager.prepare(url);
        } else {
            notifyChanged(RendererStatus.PLAYING, false);
        }
        return MediaControlResult.SUCCESS;
    }

    /**
     * Pauses playback
     *
     * @param paused true means paused
     * @return {@link MediaControlResult#INVALID_PARAM} if no current media item. {@link MediaControlResult#FAILED}
     * if unable to pause, otherwise {@link MediaControlResult#SUCCESS}
     */
    @Override
    public MediaControlResult setPaused(boolean paused) {
        Log.d(TAG, "setPaused(" + paused + ")");
        if (!paused) {
            return play();
        }
        if (mutableState().getCurrentItem() == null) {
            Log.e(TAG, "no current item");
            return MediaControlResult.INVALID_PARAM;
        }
        if (mutableState().hasError()) {
            Log.e(TAG, "cannot pause while in error state");
            return MediaControlResult.FAILED;
        }
        // Only PLAYING is turned into PAUSED_PLAYBACK. A STOPPED target stays STOPPED even though
        // PAUSED_PLAYBACK is reported.
        if (mDesiredStatus == RendererStatus.PLAYING) {
            mDesiredStatus = RendererStatus.PAUSED_PLAYBACK;
        }
        notifyChanged(RendererStatus.PAUSED_PLAYBACK, false);
        return MediaControlResult.SUCCESS;
    }

    /**
     * Stops playback
     *
     * @return {@link MediaControlResult#SUCCESS}
     */
    @Override
    public MediaControlResult stop() {
        Log.d(TAG, "stop()");
        return processCurrentMediaItem(null, null);
    }

    /**
     * Volume change not supported
     *
     * @return {@link MediaControlResult#FAILED}
     */
    @Override
    public MediaControlResult setVolume(int level) {
        return MediaControlResult.FAILED;
    }

    /**
     * Mute not supported
     *
     * @return {@link MediaControlResult#FAILED}
     */
    @Override
    public MediaControlResult setMuted(boolean mute) {
        return MediaControlResult.FAILED;
    }

    /**
     * Picks the playable resource whose resolution is closest to the maximum resolution
     * (full HD if none is configured).
     */
    @Override
    protected MediaResource selectPreferredMediaResource(MediaObjectMetadata metadata) {
        final String prop = properties().get("DmrPropMaxResolution");
        Point maxResolution = FULL_HD;
        int maxW = MediaResource.parseWidth(prop);
        int maxH = MediaResource.parseHeight(prop);
        // Each axis falls back to full HD on its own, so a property with only a valid width is
        // combined with a height of 1080.
        if (maxW <= 0) {
            maxW = maxResolution.x;
        }
        if (maxH <= 0) {
            maxH = maxResolution.y;
        }
        Map<String, MediaResource> resources = metadata.getResources();
        if (resources != null) {
            final int size = resources.size();
            double[] diag = new double[size];
            boolean exists = false;
            int idx = 0;
            for (MediaResource resource : resources.values()) {
                if (canPlay(resource)) {
                    exists = true;
                    int w = resource.getWidth();
                    int h = resource.getHeight();
                    // Distance from the maximum resolution, with larger and smaller sizes weighed
                    // alike. With 1920x1080, a 1280x720 resource gives sqrt(640² + 360²) ≈ 734.3,
                    // and 2560x1440 gives the same value.
                    diag[idx] = Math.sqrt(Math.pow(maxW - w, 2) + Math.pow(maxH - h, 2));
                } else {
                    // Makes sure an unplayable resource never wins while at least one playable
                    // resource exists.
                    diag[idx] = Double.MAX_VALUE;
                }
                idx++;
            }
            if (exists) {
                idx = minIndex(diag, size);
                // Relies on values() iterating in the same order as the loop above, so the map
                // must not change in between.
                return (MediaResource) resources.values().toArray()[idx];
            }
        }
        return null;
    }
    
    /**
     * Returns the first index holding the smallest value, so on ties the earlier resource wins.
     * Reads diag[0] unconditionally, so the caller must pass at least one element.
     */
    private static int minIndex(double[] diag, int realSize) {
        double min = diag[0];
        int idx = 0;
        for (int i = 1; i < realSize; i++) {
            if (min > diag[i]) {
                min = diag[i];
                idx = i;
            }
        }
        return idx;
    }

    /**
     * Process the current media item. If there is no url, playback is stopped. Otherwise the
     * item is played right away if playback is desired, or else prepared.
     *
     * @param item the new item
     * @param url the url
     * @return {@link MediaControlResult#SUCCESS} if no errors occur, otherwise, {@link MediaControlResult#FAILED}
     */
    private synchronized MediaControlResult processCurrentMediaItem(MediaResource item, String url) {
        Log.v(TAG, "processCurrentMediaItem()");
        try {
            String itemUrl = url;
            if (itemUrl == null) {
                mDesiredStatus = RendererStatus.STOPPED;
                notifyChanged(mDesiredStatus, false);
            } else {
                Log.d(TAG, "setDataSource(" + itemUrl + ")");
                RendererStatus currentStatus = RendererStatus.STOPPED;
                // With a playable target the new item starts at once. The result of play() is not
                // passed on, so this path returns SUCCESS.
                if (mDesiredStatus == RendererStatus.PAUSED_PLAYBACK
                        || mDesiredStatus == RendererStatus.PLAYING
                        || mDesiredStatus == RendererStatus.TRANSITIONING) {
                    Log.v(TAG, "starting to play the item as soon as possible");
                    play();
                } else {
                    // Otherwise the image is only downloaded. onImageDownloaded then caches it,
                    // and a later play() can show it without loading it again.
                    mDesiredStatus = RendererStatus.STOPPED;
                    mImageManager.prepare(itemUrl);
                    notifyChanged(currentStatus, false);
                    Log.v(TAG, "current media item set");
                }
            }
            return MediaControlResult.SUCCESS;
        } catch (Exception e) {
            Log.e(TAG, "error setting data source", e);
        }
        return MediaControlResult.FAILED;
    }

    /**
     * Status and error are always written together, so passing false clears any earlier error.
     */
    private synchronized void notifyChanged(RendererStatus currentStatus, boolean error) {
        RendererErrorStatus errStatus = RendererErrorStatus.OK;
        if (error) {
            errStatus = RendererErrorStatus.ERROR_OCCURRED;
        }
        mutableState().setStatus(currentStatus);
        mutableState().setErrorWithStatus(error, errStatus);
        updateAvailableActions();
        stateChanged();
    }

    private void updateAvailableActions() {
        mutableState().updateAvailableActions(false, false);
    }

    @Override
    public void onImageDownloaded(String url, Bitmap bitmap) {
        Log.d(TAG, "onImageDownloaded()");
        if (url == null) {
            Log.w(TAG, "cannot process downloaded image as url was null");
            return;
        }
        MediaResource currentItem = mutableState().getCurrentItem();
        MediaResource nextItem = mutableState().getNextItem();
        String currentUrl = currentItem != null ? currentItem.getUrl() : null;
        String nextUrl = nextItem != null ? nextItem.getUrl() : null;
        // The current item is checked first, so if the current and next items share a URL, the
        // image is handled as the current one.
        if (url.equals(currentUrl)) {
            if (mDesiredStatus == RendererStatus.PLAYING
                    || mDesiredStatus  == RendererStatus.PAUSED_PLAYBACK) {
                // A download that finishes while paused is still shown and reported as paused.
                mImageManager.show(bitmap);
                notifyChanged(mDesiredStatus, false);
            } else {
                Log.v(TAG, "caching image as target state is not playable: " + mDesiredStatus);
                mImageManager.cacheImage(url, bitmap);
            }
        } else if (url.equals(nextUrl)) {
            // Kept so that showCacheImage() can show it at once when this item becomes current.
            mImageManager.cacheImage(url, bitmap);
        } else {
            Log.w(TAG, "ignoring unknown image: " + url);
        }
    }

    @Override
    public void onImageLoadFailure(String url, ImageViewManager.ImageLoadFailure ilf) {
        Log.v(TAG, "onImageLoadFailure: " + url);
        MediaResource currentItem = mutableState().getCurrentItem();
        String currentUrl = currentItem != null ? currentItem.getUrl() : null;
        // Only a failure of the current item stops the renderer and sets the error flag. Failures
        // for other URLs leave the state unchanged.
        if (url.equals(currentUrl)) {
            mDesiredStatus = RendererStatus.STOPPED;
            notifyChanged(mDesiredStatus, true);
        }
    }

    public int getConnectionTimeout() {
        if (mImageManager != null) {
            return mImageManager.getConnectionTimeout();
        }
        return -1;
    }

    public void setConnectionTimeout(int timeout) {
        if (mImageManager != null) {
            mImageManager.setConnectionTimeout(timeout);
        }
    }

    @Override
    public long getPositionMillis() {
        // A static image has no playback position.
        return 0;
    }
}
