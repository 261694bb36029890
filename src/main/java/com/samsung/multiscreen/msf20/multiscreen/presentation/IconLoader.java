/*
 * Loads icon bitmaps into image views. Icons whose URL looks remote (starts with "http" or
 * contains ".net" or ".com") go straight to Glide; others are looked up in a local bitmap cache
 * and, on a miss, queued for fetching through the eden provider. Pending work lives in two queues
 * and three maps keyed by icon (view to fill, fetch future, retry count), all static and shared
 * across threads. A single dispatcher thread drains the queues into a fixed four-thread pool,
 * taking the lazy queue first. Each worker starts a future's fetch and waits briefly. A fetched
 * bitmap is set on the view on the UI thread and cached, and the icon's bookkeeping is then
 * cleared.
 */
package com.samsung.multiscreen.msf20.multiscreen.presentation;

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
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenIcon;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.utils.Log;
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
     * Both the pool size and the cap the dispatcher checks before handing out more work.
     */
    private static final int MAX_THREADS = 4;
    private static ThreadPoolExecutor executorService;

    private static IconLoader INSTANCE = null;

    /**
     * An icon can be queued five times: stored counts 0 to 4 allow another attempt, and a count of
     * 5 means it is ignored.
     */
    private static final Integer MAX_RETRIES = 5;

    /**
     * Presence of an icon here means a fetch is in flight, which stops checkAndAddEntry from
     * queueing it twice.
     */
    private static Map<EdenIcon, IconFetchFuture> iconFetchFutureMap = new ConcurrentHashMap<>();
    private static Queue<EdenIcon> edenIconFetchQueueOppurtunistic = new ConcurrentLinkedQueue<>();
    private static Queue<EdenIcon> edenIconFetchQueueLazy = new ConcurrentLinkedQueue<>();
    /**
     * The view an icon's bitmap goes into; the first view registered for an icon stays until
     * cleanup removes it.
     */
    private static Map<EdenIcon, ImageView> edenIconImageViewMap = new ConcurrentHashMap<>();
    private static Map<EdenIcon, Integer> retryMap = new ConcurrentHashMap<>();
    /**
     * Milliseconds each worker waits on a future before it finishes and lets the dispatcher
     * continue.
     */
    private static long TIME_OUT = 500;

    private final Context context;

    /**
     * True while a dispatcher thread is alive; read and written under this object's monitor in
     * startFetching.
     */
    private boolean isFetching = false;
    /**
     * Set by loadImage on a cache miss; the dispatcher loop runs only while it is true.
     */
    private boolean shouldFetch = false;

    private EdenProvider edenProvider;

    private IconLoader(Context context, EdenProvider edenProvider) {
        Log.d(TAG, "IconLoader Constructor");

        this.edenProvider = edenProvider;
        this.context = context;
        // Fixed pool of four threads with an unbounded work queue; the pool is static, so it is
        // set here when the single loader is built.
        executorService = new ThreadPoolExecutor(
                MAX_THREADS, MAX_THREADS,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>()
        );
    }

    /**
     * Returns the first instance; the context and provider passed on later calls are not used.
     */
    public static IconLoader getInstance(Context context, EdenProvider edenProvider) {
        if (INSTANCE == null)
            INSTANCE = new IconLoader(context, edenProvider);
        return INSTANCE;
    }

    public synchronized void loadImage(final EdenIcon icon, ImageView imageView, boolean isLazy) {

        Log.d(TAG, " loadImage " + icon.getIconUrl() + " isLazy " + isLazy);

        // Cleared first so a reused view does not keep showing its previous icon while this one
        // loads.
        if (imageView != null) {
            Log.d(TAG, " loadImage imageView not null" + icon.getIconUrl());

            imageView.setImageBitmap(null);
        }

        // For example "a.com/x.png" has no scheme but still goes to Glide because of ".com"; this
        // path does not register the view in the map, since the Glide target fills it.
        if(icon.getIconUrl().startsWith("http") || icon.getIconUrl().contains(".net") || icon.getIconUrl().contains(".com")) {
            Log.d(TAG, "loadImage icon starts with http"  + icon.getIconUrl());
            fetchWithGlide(icon, imageView);
        } else {
            // Only the first view for an icon is kept; a second call with another view leaves the
            // earlier one mapped.
            if (imageView != null && !edenIconImageViewMap.containsKey(icon)) {
                Log.d(TAG, " loadImage :: edenIconImageViewMap does not contains this icon" + icon.getIconUrl());

                edenIconImageViewMap.put(icon, imageView);
            }

            Bitmap bitmap = MediaUtils.getBitmap(icon);

            if (bitmap != null) {
                Log.d(TAG, "loadImage bitmap not null cached image:" + icon.getIconUrl());
                // addToCache is false because this bitmap already came from the cache.
                setImageAndDataStructAndCache(icon, bitmap, false);
            } else {
                Log.d(TAG, "loadImage bitmap is null" + icon.getIconUrl());

                // shouldFetch is raised before queueing so the dispatcher's loop condition holds
                // when it starts.
                shouldFetch = true;
                checkAndAddEntry(icon, isLazy);
                startFetching();
            }
        }
    }

    private void fetchWithGlide(final EdenIcon icon, final ImageView imageView) {
        Log.d(TAG, "fetchWithGlide url: " + icon.getIconUrl());

        // skipMemoryCache(true) makes Glide load afresh instead of reusing its in-memory copy; the
        // target sets the bitmap on the view itself.
        Glide.with(context)
                .load(icon.getIconUrl())
                .asBitmap()
                .skipMemoryCache(true)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(bitmap, glideAnimation);
                        Log.d(TAG, " fetchWithGlide onResourceReady");

                        // Called with addToCache false; because this path registers no view, the
                        // call mainly clears the icon's bookkeeping.
                        setImageAndDataStructAndCache(icon, bitmap, false);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Log.d(TAG, "fetchWithGlide Image loading failed");

                        cleanup(icon);
                    }
                });
    }

    private void checkAndAddEntry(EdenIcon edenIcon, boolean isLazy) {
        Log.d(TAG, "checkAndAddEntry");

        // An icon already in flight is left alone and its retry count does not grow.
        if (iconFetchFutureMap.containsKey(edenIcon))
            return;
        Integer retryTemp = retryMap.get(edenIcon);
        int retries;

        if (retryTemp == null) {
            retries = 0;
        } else {
            retries = retryTemp;
        }

        if (retries < MAX_RETRIES) {
            Log.d(TAG, "Retry #" + retries);
            IconFetchFuture iconFetchFuture = new IconFetchFuture(edenIcon, isLazy);
            iconFetchFutureMap.put(edenIcon, iconFetchFuture);
            if (isLazy) {
                edenIconFetchQueueLazy.add(edenIcon);
            } else {
                edenIconFetchQueueOppurtunistic.add(edenIcon);
            }

            // The count is stored after queueing, so the first attempt records 1 and the fifth
            // records 5.
            retryMap.put(edenIcon, retries + 1);

        } else {
            Log.d(TAG, "Retry limit reached, ignoring");
        }
    }

    /**
     * Synchronized with the isFetching check, so at most one dispatcher thread runs at a time.
     */
    private synchronized void startFetching() {
        Log.d(TAG, "startFetching ");

        if (!isFetching) {
            isFetching = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (shouldFetch && (!edenIconFetchQueueOppurtunistic.isEmpty() || !edenIconFetchQueueLazy.isEmpty())) {
                        // Work is handed out only while fewer than four pool threads are active.
                        if (executorService.getActiveCount() < MAX_THREADS) {
                            try {

                                // The lazy queue is always served first; the other queue is polled
                                // only when it is empty.
                                if (!edenIconFetchQueueLazy.isEmpty()) {
                                    Log.d(TAG, "startFetching edenIconFetchQueueLazy is not empty");

                                    EdenIcon edenIcon = edenIconFetchQueueLazy.poll();
                                    executorService.execute(new FetchIconRunnable(edenIcon, true));

                                }
                                else{
                                    Log.d(TAG, "startFetching edenIconFetchQueueLazy is empty");

                                    EdenIcon edenIcon = edenIconFetchQueueOppurtunistic.poll();
                                    executorService.execute(new FetchIconRunnable(edenIcon, false));

                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Attempted to add too many fetch runnables.");
                            }
                        }
                    }
                    // After the loop ends the flag is cleared under the lock and the queues are
                    // checked again, so an icon queued after the loop's last check still gets a
                    // new dispatcher.
                    synchronized (IconLoader.this) {
                        isFetching = false;
                        if (shouldFetch && (!edenIconFetchQueueOppurtunistic.isEmpty() || !edenIconFetchQueueLazy.isEmpty())) {
                            startFetching();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * addToCache is true only for bitmaps returned by the provider; caching runs on its own
     * thread, and only eden-type icons are stored.
     */
    private void setImageAndDataStructAndCache(final EdenIcon icon, final Bitmap bitmap, boolean addToCache) {
        Log.d(TAG, "setImageAndDataStructAndCache ");

        if(addToCache) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    switch (icon.getType()) {
                        case eden:
                            MediaUtils.addBitmap(icon, bitmap, true);
                            break;
                    }
                }
            }).start();
        }

        // The view is read now because cleanup below removes the entry before the UI runnable
        // runs.
        final ImageView view = edenIconImageViewMap.get(icon);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    Log.d(TAG, "setImageAndDataStructAndCache calling setImageBitmap");

                    view.setImageBitmap(bitmap);

                    if (view instanceof ConstantAspectImageView) {
                        // Height over width, so a 200 wide by 100 high bitmap gives 0.5.
                        final float ratio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                        Log.d(TAG, "setImageAndDataStructAndCache ratio" + ratio);
                        ((ConstantAspectImageView) view).setAspect(ratio);
                    }
                    view.postInvalidate();
                }
            }
        });
        // Runs right after the UI update is posted, not after it has been applied.
        cleanup(icon);
    }

    /**
     * Drops every trace of the icon, including its retry count, so a later loadImage starts again
     * from zero attempts.
     */
    private void cleanup(EdenIcon icon) {
        Log.d(TAG, "cleanup");
        edenIconImageViewMap.remove(icon);
        iconFetchFutureMap.remove(icon);
        retryMap.remove(icon);
        edenIconFetchQueueOppurtunistic.remove(icon);
    }

    /**
     * Runs on a pool thread, starting one icon's fetch and then waking the dispatcher.
     */
    private class FetchIconRunnable implements Runnable {
        EdenIcon icon = null;
        boolean isLazy;

        public FetchIconRunnable(EdenIcon icon, boolean isLazy) {
            this.icon = icon;
            this.isLazy = isLazy;
        }

        @Override
        public void run() {
            Log.d(TAG, "fetchIconRunnable active Threads: " + executorService.getActiveCount());
            try {
                Log.d(TAG, "FetchIconRunnable running");
                // Starts the provider request and waits up to 500 ms; the latch wait returns
                // rather than throwing on timeout, so a slow fetch still reaches startFetching,
                // while a missing future makes this line throw.
                iconFetchFutureMap.get(icon).get(TIME_OUT, TimeUnit.MILLISECONDS);
                startFetching();
            } catch (Exception e) {
                Log.e(TAG, "Exception retrieving Icon");
                // A failure re-queues the icon, which counts as another attempt.
                checkAndAddEntry(icon, isLazy);
                startFetching();
            }
        }
    }

    /**
     * Completes once, when its one-count latch is released by a response, an error or cancel; each
     * get call starts fetchIcon again unless cancelled.
     */
    public class IconFetchFuture implements Future<Bitmap> {
        private volatile Bitmap result = null;
        private volatile boolean cancelled = false;
        private final EdenIcon icon;
        private final boolean isLazy;
        private final CountDownLatch countDownLatch;

        public IconFetchFuture(EdenIcon icon, boolean isLazy) {
            this.icon = icon;
            this.isLazy = isLazy;
            countDownLatch = new CountDownLatch(1);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            Log.d(TAG, "cancel");
            if (isDone()) {
                Log.d(TAG, "cancel isdone");

                return false;
            }
            Log.d(TAG, "cancel isdone false");

            countDownLatch.countDown();
            cancelled = true;

            return true;
        }

        @Override
        public Bitmap get() throws InterruptedException, ExecutionException {
            fetchIcon();
            countDownLatch.await();
            return result;
        }

        @Override
        public Bitmap get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            fetchIcon();
            // The await result is ignored: on timeout this returns the current result, possibly
            // null, instead of throwing TimeoutException.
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

        private void fetchIcon() {
            if (isCancelled()) {
                Log.d(TAG, "fetchIcon isCancelled");

                return;
            }

            Log.d(TAG, "fetchIconRunnable: Fetching image:" + icon.getIconUrl());

            // Only eden icons send a request; for other types nothing releases the latch except
            // cancel.
            switch (icon.getType()) {
                case eden:
                    requestEden(icon);
                    break;
            }
        }

        private void requestEden(final EdenIcon icon) {
            edenProvider.requestIcon(icon.getIconUrl(), new EdenProvider.EdenIconResponse() {
                @Override
                public void onResponse(final Bitmap bitmap) {
                    Log.d(TAG, "fetchIconRunnable: onResponse :: " + bitmap.getWidth() + ":" + bitmap.getHeight());
                    // The view is updated and the bitmap cached before result is set and waiters
                    // are released.
                    setImageAndDataStructAndCache(icon, bitmap, true);
                    result = bitmap;
                    countDownLatch.countDown();
                }

                @Override
                public void onError(Error error) {
                    Log.e(TAG, "fetchIconRunnable: Bad Bitmap");
                    // Removed first, or checkAndAddEntry would see the icon as in flight and skip
                    // the retry.
                    iconFetchFutureMap.remove(icon);
                    checkAndAddEntry(icon, isLazy);
                    result = null;
                    countDownLatch.countDown();
                }
            });
        }
    }

    /**
     * Reads the EXIF image length, falling back to 800 when the tag is absent or the file cannot
     * be read.
     */
    public static int getCameraPhotoLength(String path) {

        try {
            File jpegFile = new File(path);
            ExifInterface exif = new ExifInterface(jpegFile.getAbsolutePath());
            int iLength = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 800);
            return iLength;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 800;
    }

    /**
     * Same approach for the EXIF image width, with 1200 as the fallback.
     */
    public static int getCameraPhotoWidth(String path) {

        try {
            File jpegFile = new File(path);
            ExifInterface exif = new ExifInterface(jpegFile.getAbsolutePath());

            int iWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1200);
            return iWidth;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 1200;
    }
}
