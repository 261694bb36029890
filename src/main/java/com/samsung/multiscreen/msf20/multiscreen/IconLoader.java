/*
 * Loads bitmaps for icons into image views, either from the MediaUtils cache, through Glide for
 * web-style URLs, or through the Eden and Frame providers of the connected device. Provider
 * fetches are queued per icon into a lazy or an opportunistic queue, each with an IconFetchFuture
 * and a retry count, all held in static maps keyed by the icon. One dispatcher thread drains the
 * queues into a four-thread pool of FetchIconRunnable tasks, and each task blocks on its future
 * until the provider answers or the timeout passes. A success caches the bitmap, sets it on the
 * view on the UI thread and clears the icon's state; a failure removes the future and re-queues
 * the icon until the retry limit.
 */
package com.samsung.multiscreen.msf20.multiscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pv.util.ThreadUtils;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenIcon;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.FrameProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ConstantAspectImageView;

import java.io.File;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class IconLoader {
    private static final String TAG = IconLoader.class.getSimpleName();

    /**
     * Created on the first getInstance call; later calls return it unchanged and ignore their
     * context and provider arguments.
     */
    private static IconLoader INSTANCE = null;
    private static final int MAX_THREADS = 4;

    /**
     * An icon is enqueued while its stored count is 0 to 4, so it gets at most five attempts
     * before a success resets the count.
     */
    private static final Integer MAX_RETRIES = 5;
    /**
     * Static, but assigned in the constructor, so it exists only after the first getInstance call.
     */
    private static ThreadPoolExecutor executorService;

    /**
     * Holds at most one in-flight future per icon; its presence makes checkAndAddEntry skip
     * duplicate requests.
     */
    private static Map<EdenIcon, IconFetchFuture> iconFetchFutureMap = new ConcurrentHashMap<EdenIcon, IconFetchFuture>();
    /**
     * The dispatcher takes from this queue only when the lazy queue is empty.
     */
    private static Queue<EdenIcon> edenIconFetchQueueOppurtunistic = new ConcurrentLinkedQueue<EdenIcon>();
    private static Queue<EdenIcon> edenIconFetchQueueLazy = new ConcurrentLinkedQueue<EdenIcon>();
    /**
     * Remembers the view to fill for each icon; a later loadImage for the same icon replaces the
     * earlier view.
     */
    private static Map<EdenIcon, ImageView> edenIconImageViewMap = new ConcurrentHashMap<EdenIcon, ImageView>();
    /**
     * Counts how many times each icon has been enqueued; cleanup removes the entry once a bitmap
     * arrives.
     */
    private static Map<EdenIcon, Integer> retryMap = new ConcurrentHashMap<EdenIcon, Integer>();
    /**
     * How long FetchIconRunnable waits on a future before treating the fetch as failed.
     */
    private static long TIME_OUT = 3000; // ms
    /**
     * Set while a dispatcher thread is running, so startFetching starts at most one at a time.
     */
    private volatile boolean isFetching = false;
    /**
     * The dispatcher loop runs only while this is true, and the public entry points set it before
     * queuing.
     */
    private boolean shouldFetch = false;

    private EdenProvider edenProvider;
    private final Context context;

    private IconLoader(Context context, EdenProvider edenProvider) {
        this.edenProvider = edenProvider;
        this.context = context;
        // Fixed pool of four workers with an unbounded queue; the dispatcher also checks the
        // active count itself so it never hands work faster than workers free up.
        executorService = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public static IconLoader getInstance(Context context, EdenProvider edenProvider) {
        if (INSTANCE == null) {
            INSTANCE = new IconLoader(context, edenProvider);
        }
        return INSTANCE;
    }

    /**
     * Clears the view before anything else so a recycled view does not show the previous icon
     * while the new one loads.
     */
    public synchronized void  loadImage(final EdenIcon icon, final ImageView imageView,
                                        final boolean isLazyLoad) {
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        Log.d(TAG, "loadImage : " + icon.getIconUrl());
        edenIconImageViewMap.put(icon, imageView);
        Bitmap bitmap = MediaUtils.getBitmap(icon);
        if (bitmap != null) {
            Log.d(TAG, "fetchIconRunnable: cached image:" + icon.getIconUrl());
            setImageAndDataStructAndCache(icon, bitmap, false);
        } else if (icon.getIconUrl().startsWith("http") ||
                   icon.getIconUrl().contains(".net") ||
                   icon.getIconUrl().contains(".com")) {
            fetchWithPicasso(icon, imageView);
        } else {
            // Set before enqueueing so the dispatcher started next does not exit at once.
            shouldFetch = true;
            checkAndAddEntry(icon, isLazyLoad);
            startFetching();
        }
    }

    /**
     * Queues a provider fetch without touching any view; on success the bitmap fills whatever view
     * was last registered for the icon, if any.
     */
    public synchronized void fetchImage(final EdenIcon icon,
                                        boolean isLazyLoad) {
        shouldFetch = true;
        checkAndAddEntry(icon, isLazyLoad);
        startFetching();
    }

    /**
     * Loads through Glide with the memory cache skipped and passes the result on with toCache
     * false, so the bitmap is not written to MediaUtils; a failed load is only logged and never
     * retried.
     */
    private void fetchWithPicasso(final EdenIcon icon, final ImageView imageView) {
        Log.d(TAG, "image url: " + icon.getIconUrl());
        boolean isFitCenterEnabled = false;
        if (icon instanceof  FrameContentItem) {
            FrameContentItem frameContentItem = ((FrameContentItem)icon);
            // Exact float comparison with 16:9: a 1920x1080 item gives 1.7777778f and loads
            // without fitCenter, while 4000x3000 gives 1.3333334f and is fit-centered; a zero
            // height gives Infinity or NaN, which also enables fitCenter.
            float imageViewAspectRatio = 1.7777778f;// 16/9
            float mediaAspectRatio = ((float)frameContentItem.getWidth()
                    / (float)frameContentItem.getHeight());
            if (imageViewAspectRatio != mediaAspectRatio) {
                isFitCenterEnabled = true;
            }
            Log.d(TAG, "fetchWithPicasso contendId : " + frameContentItem.getContentId()
                                + ", isFitCenterEnabled : " + isFitCenterEnabled);
        }
        if (isFitCenterEnabled) {
            Glide.with(context)
                 .load(icon.getIconUrl())
                 .asBitmap()
                 .skipMemoryCache(true)
                 .fitCenter()
                 .into(new BitmapImageViewTarget(imageView) {
                     @Override
                     public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                             // The superclass call shows the bitmap in the target view, and the
                             // next call also removes the icon from the shared maps.
                             super.onResourceReady(bitmap, anim);
                             setImageAndDataStructAndCache(icon, bitmap, false);
                     }

                     @Override
                     public void onLoadFailed(Exception ex, Drawable placeholder) {
                         Log.i(TAG, "Image not loaded successfully");
                     }
                 });
        } else {
            Glide.with(context)
                 .load(icon.getIconUrl())
                 .asBitmap()
                 .skipMemoryCache(true)
                 .into(new BitmapImageViewTarget(imageView) {
                     @Override
                     public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                         super.onResourceReady(bitmap, anim);
                         setImageAndDataStructAndCache(icon, bitmap, false);
                     }
                     @Override
                     public void onLoadFailed(Exception ex, Drawable placeholder) {
                         Log.i(TAG, "Image not loaded successfully");
                     }
                 });
        }
    }

    /**
     * Worked count: the first call finds no entry, uses 0, queues the icon and stores 1; the call
     * that finds 5 only logs. While a future exists, a second call returns without queueing or
     * counting.
     */
    private void checkAndAddEntry(EdenIcon icon, boolean isLazyLoad) {
        if(iconFetchFutureMap.containsKey(icon)) {
            return;
        }
        Integer retry = retryMap.get(icon);
        if (retry == null) {
            retry = 0;
        }
        if (retry < MAX_RETRIES) {
            Log.d(TAG, "Retry #"+retry);
            IconFetchFuture iconFetchFuture = new IconFetchFuture(icon, isLazyLoad);
            iconFetchFutureMap.put(icon, iconFetchFuture);
            if (isLazyLoad) {
                edenIconFetchQueueLazy.add(icon);
            } else {
                edenIconFetchQueueOppurtunistic.add(icon);
            }
            retryMap.put(icon, retry+1);
        } else {
            Log.d(TAG, "Retry limit reached, ignoring");
        }
    }

    /**
     * Synchronized with loadImage and fetchImage on the same instance, so checking and setting
     * isFetching cannot interleave with another start.
     */
    private synchronized void startFetching() {
        if (!isFetching) {
            isFetching = true;
            Thread fetchThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (shouldFetch && (!edenIconFetchQueueOppurtunistic.isEmpty() || !edenIconFetchQueueLazy.isEmpty())) {
                        // When all four workers are busy, the loop repeats the check straight away
                        // without sleeping until one becomes free.
                        if (executorService.getActiveCount() < MAX_THREADS) {
                            try {
                                EdenIcon edenIcon;
                                // Lazy-load icons are always served before opportunistic ones.
                                if (!edenIconFetchQueueLazy.isEmpty()) {
                                    edenIcon = edenIconFetchQueueLazy.poll();
                                    executorService.execute(new FetchIconRunnable(edenIcon, true));
                                } else {
                                    edenIcon = edenIconFetchQueueOppurtunistic.poll();
                                    executorService.execute(new FetchIconRunnable(edenIcon, false));
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Attempted to add too many fetch runnables.");
                            }
                        }
                    }
                    // Clears the flag and then re-checks the queues, so an icon queued after the
                    // loop ended but before the flag was cleared still gets a new dispatcher.
                    isFetching = false;
                    if (shouldFetch && (!edenIconFetchQueueOppurtunistic.isEmpty() || !edenIconFetchQueueLazy.isEmpty())) {
                        startFetching();
                    }
                }
            });
            fetchThread.start();
        }
    }

    /**
     * The request is issued inside get rather than when the future is created; the latch is
     * released by the provider callback or by cancel, and result stays null on error or cancel.
     */
    public class IconFetchFuture implements Future<Bitmap> {
        private final EdenIcon icon;
        private final boolean isLazy;
        private final CountDownLatch countDownLatch;
        private volatile Bitmap result = null;
        private volatile boolean cancelled = false;

        public IconFetchFuture(final EdenIcon icon, boolean isLazy) {
            this.icon = icon;
            this.isLazy = isLazy;
            this.countDownLatch = new CountDownLatch(1);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            Log.d(TAG, "cancel");
            if (isDone()) {
                return false;
            }
            countDownLatch.countDown();
            cancelled = true;
            return true;
        }

        @Override
        public Bitmap get() throws InterruptedException, ExecutionException {
            // Each get call issues a new provider request before waiting on the latch.
            fetchIcon();
            countDownLatch.await();
            return result;
        }

        @Override
        public Bitmap get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            fetchIcon();
            // The await result is ignored, so a timeout returns the current result, normally null,
            // instead of throwing TimeoutException.
            countDownLatch.await(timeout, unit);
            return result;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isDone() {
            return countDownLatch.getCount() == 0;
        }

        /**
         * Icon types other than eden and frame send no request, so a timed get returns null after
         * the timeout and the runnable re-queues the icon.
         */
        private void fetchIcon() {
            if (isCancelled()) {
                return;
            }

            Log.d(TAG, "fetchIconRunnable: Fetching image:" + icon.getIconUrl());
            switch(icon.getType()) {
                case eden:
                    requestEden(icon);
                    break;
                case frame:
                    requestFrame(icon);
                    break;
                default:
                    break;
            }

        }

        /**
         * Uses the FrameProvider of the currently connected device and a fresh random id for each
         * request; the response casts the icon to FrameContentItem.
         */
        private void requestFrame(final EdenIcon icon) {
            FrameProvider frameProvider = DeviceManager.getInstance().getConnectedDevice()
                    .getProvider(FrameProvider.class);

            frameProvider.fetchFrameThumbnail(Utils.getRandomUUID(),
                                              icon.getIconUrl(),
                                              new EdenProvider.EdenIconResponse() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    FrameContentItem frameContentItem = (FrameContentItem)icon;
                        Log.d(TAG, "fetchIconRunnable: onResponse :: " + bitmap.getWidth() + ":" + bitmap.getHeight() + ", id : " + icon.getIconUrl());
                        Log.d(TAG, "Icon Url : " + icon.getIconUrl() + " Icon Width :  " + frameContentItem.width + " Bitmap Width : " + bitmap.getWidth() + " Icon Height :  " + frameContentItem.height + " Bitmap Height : " + bitmap.getHeight());
                            // Provider results are passed with toCache true so they are written to
                            // MediaUtils in the background.
                            setImageAndDataStructAndCache(icon, bitmap, true);
                        IconFetchFuture.this.result = bitmap;
                        countDownLatch.countDown();
                }

                @Override
                public void onError(Error error) {
                    Log.e(TAG, "fetchIconRunnable: Bad Bitmap");
                    // Re-queues only if this future was still the mapped one, so a late callback
                    // does not queue the icon a second time after the runnable has already handled
                    // it.
                    if (removeFuture(icon, IconFetchFuture.this)) {
                        checkAndAddEntry(icon, isLazy);
                    }
                    result = null;
                    // Releasing the latch with a null result makes the waiting runnable treat this
                    // attempt as failed.
                    countDownLatch.countDown();
                }
            });
        }

        /**
         * Same flow as requestFrame, but the request goes to the EdenProvider given to the
         * singleton.
         */
        private void requestEden(final EdenIcon icon) {
            edenProvider.requestIcon(icon.getIconUrl(), new EdenProvider.EdenIconResponse() {
                @Override
                public void onResponse(Bitmap bitmap) {
                        Log.d(TAG, "fetchIconRunnable: onResponse :: " + bitmap.getWidth() + ":" + bitmap.getHeight());
                            setImageAndDataStructAndCache(icon, bitmap, true);
                            result = bitmap;
                        countDownLatch.countDown();
                }

                @Override
                public void onError(Error error) {
                    Log.e(TAG, "fetchIconRunnable: Bad Bitmap");
                    if (removeFuture(icon, IconFetchFuture.this)) {
                        checkAndAddEntry(icon, isLazy);
                    }
                    result = null;
                    countDownLatch.countDown();
                }
            });
        }
    }

    private class FetchIconRunnable implements Runnable {
        EdenIcon icon = null;
        boolean isLazy;

        public FetchIconRunnable(EdenIcon icon, boolean isLazy) {
            this.icon = icon;
            this.isLazy = isLazy;
        }

        @Override
        public void run() {
            Log.i(TAG, "fetchIconRunnable active Threads: " + executorService.getActiveCount());
            // Looks up the future queued by checkAndAddEntry for this icon.
            IconFetchFuture iconFetchFuture = iconFetchFutureMap.get(icon);
            try {
                Bitmap bitmap = iconFetchFuture.get(TIME_OUT, TimeUnit.MILLISECONDS);
                // Example: after the 3000 ms timeout the result is null, the future is still
                // mapped, so it is removed and the icon queued again with its count increased; if
                // onError already removed it, the removal fails and nothing more is queued here.
                if (bitmap == null && removeFuture(icon, iconFetchFuture)) {
                    checkAndAddEntry(icon, isLazy);
                }
                // Restarts the dispatcher in case it exited while this worker was busy.
                startFetching();
            } catch (Exception e) {
                // On any exception the future is removed and the icon re-queued without checking
                // whether a callback already did so.
                Log.e(TAG, "<< Exception retrieving Icon : "+icon.getIconUrl() + " >>");
                e.printStackTrace();
                removeFuture(icon, iconFetchFuture);
                checkAndAddEntry(icon, isLazy);
                startFetching();
            }
        }
    }

    /**
     * The cache write runs on its own thread and only when toCache is true; the view is captured
     * before cleanup runs, so clearing the maps right away does not stop the UI update.
     */
    private void setImageAndDataStructAndCache(final EdenIcon icon, final Bitmap bitmap, boolean toCache) {

        try {
            if (toCache) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        switch (icon.getType()) {
                            case eden:
                                // Both types are cached through MediaUtils, differing only in the
                                // third argument.
                                MediaUtils.addBitmap(icon, bitmap, true);
                                break;
                            case frame:
                                MediaUtils.addBitmap(icon, bitmap, false);
                                break;
                            default:
                                break;
                        }
                    }
                }).start();
            }
            final ImageView imageView = edenIconImageViewMap.get(icon);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                        if (imageView instanceof ConstantAspectImageView) {
                            // Height over width, for example a 1920x1080 bitmap gives 0.5625.
                            final float aspect = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                            ((ConstantAspectImageView) imageView).setAspect(aspect);
                        }
                        imageView.postInvalidate();
                    } else {
                        Log.e(TAG, "View is null for " + icon.getIconUrl());
                    }
                }
            });
            // Clearing the retry count here means a later load of the same icon starts again from
            // zero attempts.
            cleanup(icon);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void cleanup(EdenIcon icon) {
        edenIconImageViewMap.remove(icon);
        iconFetchFutureMap.remove(icon);
        retryMap.remove(icon);
        edenIconFetchQueueOppurtunistic.remove(icon);
    }

    /**
     * The two-argument remove deletes the entry only if it still maps to this exact future and
     * reports whether it did; the cast holds because the field is created as a ConcurrentHashMap.
     */
    private static boolean removeFuture(EdenIcon icon, IconFetchFuture future) {
        return ((ConcurrentHashMap<EdenIcon, IconFetchFuture>) iconFetchFutureMap).remove(icon, future);
    }

    /**
     * Reads the EXIF image length of the file, returning 800 when the tag is missing or the file
     * cannot be read.
     */
    public static int getCameraPhotoLength(String absolutePath) {
        try {
            File file = new File(absolutePath);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 800);
            return height;
        } catch (Exception e) {
            Log.d(TAG,"NO Exif data");
        }
        return 800;
    }

    /**
     * Reads the EXIF image width of the file, returning 1200 when the tag is missing or the file
     * cannot be read.
     */
    public static int getCameraPhotoWidth(String absolutePath) {
        try {
            File file = new File(absolutePath);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1200);
            return width;
        } catch (Exception e) {
            Log.d(TAG,"NO Exif data");
        }
        return 1200;
    }

}
