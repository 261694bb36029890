/*
 * Runs local media jobs on a two-thread pool and records each job's Future under the caller's tag,
 * so stopLoadingAtPage can cancel everything a page started. The inner LocalLoading shares the
 * executor, the main-thread Handler and the cache directory with its outer instance and offers two
 * jobs. One loads a video thumbnail and posts the bitmap or the LoadingError to the request's
 * listeners on the main thread. The other decodes a batch of images at reduced size and writes
 * them as JPEGs into the cache directory. shutdownRegistryItem stops the pool, so no job can be
 * submitted after it.
 */
package com.samsung.smartview.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.smartview.volley.local.error.LoadingError;
import com.samsung.smartview.volley.local.request.LocalVideoThumbByIdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

/**
 * Loads local media files (video thumbnails, scaled images) in the background. Requests are
 * grouped by a tag (the page that asked), so a page can stop its pending loads.
 */
public class FileLoadingService implements ServiceRegistryItem {

    private static final Logger logger = Logger.getLogger(FileLoadingService.class.getName());
    private static final String CACHE_DIR = "file_loading";
    private static final int THREAD_COUNT = 2;

    /**
     * With two threads, a third job waits in the pool's queue until a thread is free; after
     * shutdownNow, submit throws RejectedExecutionException.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A plain HashMap, so every read and write synchronizes on the map itself; a tag's list is
     * dropped only by stopLoadingAtPage, so Futures of finished jobs stay in it until then.
     */
    private final Map<Object, List<Future<?>>> tasksByTag = new HashMap<Object, List<Future<?>>>();
    private final File cacheDir;
    private final LocalLoading localLoading = new LocalLoading();

    public FileLoadingService(Context context) {
        cacheDir = new File(context.getCacheDir(), CACHE_DIR);
    }

    public LocalLoading getLocalLoading() {
        return localLoading;
    }

    /** Cancels the loads the page with this tag started and that have not finished. */
    public void stopLoadingAtPage(Object tag) {
        List<Future<?>> tasks;
        synchronized (tasksByTag) {
            // The list is taken out under the lock and cancelled outside it, so a submit for the
            // same tag that runs meanwhile starts a new list instead of joining the one being
            // cancelled.
            tasks = tasksByTag.remove(tag);
        }
        if (tasks != null) {
            for (Future<?> task : tasks) {
                // cancel(true) interrupts a running job; only the image batch checks the
                // interrupt, so a thumbnail already loading still finishes and posts its result.
                task.cancel(true);
            }
        }
    }

    /** Deletes the images cached on disk. */
    public void clearCacheDir(Context context) {
        // Builds the same path as cacheDir from the given context; listFiles returns null when the
        // directory does not exist, and only files directly inside it are deleted.
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    logger.warning("could not delete " + file);
                }
            }
        }
    }

    @Override
    public void shutdownRegistryItem() {
        // Interrupts running jobs and drops queued ones without waiting for them to end.
        executor.shutdownNow();
    }

    private void submit(Object tag, Runnable runnable) {
        // The job is submitted before it is registered, so it may already be running or done when
        // its Future is added; cancel on a finished Future has no effect.
        Future<?> future = executor.submit(runnable);
        synchronized (tasksByTag) {
            List<Future<?>> tasks = tasksByTag.get(tag);
            if (tasks == null) {
                tasks = new ArrayList<Future<?>>();
                tasksByTag.put(tag, tasks);
            }
            tasks.add(future);
        }
    }

    /**
     * Loading of files on this device.
     */
    public class LocalLoading {

        /**
         * volatile so a read of isPreloadedImages on another thread sees the worker's write; it
         * becomes true once any batch runs to its end and is never reset.
         */
        private volatile boolean preloadedImages;

        /** Loads the thumbnail and answers the request's listeners on the main thread. */
        public void loadVideoThumbById(final LocalVideoThumbByIdRequest request, Object tag) {
            submit(tag, new Runnable() {
                @Override
                public void run() {
                    try {
                        // load runs on the pool thread; only the listener calls are posted to the
                        // main looper, and load wraps its runtime failures in LoadingError so the
                        // catch below covers them.
                        final Bitmap bitmap = request.load();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                request.getListener().onResponse(bitmap);
                            }
                        });
                    } catch (final LoadingError error) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                request.getErrorListener().onErrorResponse(error);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Writes each image, scaled down to about width x height, into the disk cache.
         */
        public void loadImageIntoCache(final int width, final int height, final Iterable<String> files, Object tag) {
            submit(tag, new Runnable() {
                @Override
                public void run() {
                    // The directory is created on the first batch; if it is missing and cannot be
                    // made, the whole batch is skipped and preloadedImages is not set.
                    if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
                        logger.warning("no cache dir " + cacheDir);
                        return;
                    }
                    for (String path : files) {
                        // Checked between files so a cancel or shutdownNow stops the batch after
                        // the current image; a stopped batch leaves preloadedImages unchanged.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        cacheImage(path, width, height);
                    }
                    preloadedImages = true;
                }
            });
        }

        public boolean isPreloadedImages() {
            return preloadedImages;
        }

        private void cacheImage(String path, int width, int height) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            // Doubles the sample size while one more halving still keeps both sides at least the
            // target; for 4000x3000 and a 1000x750 target it goes 1, 2, 4 and stops because 4000/8
            // is 500, decoding at 1000x750.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            // A fresh Options object, so inJustDecodeBounds is off and the second decode returns
            // pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                logger.warning("cannot decode " + path);
                return;
            }
            // Named from the hex of the path's String.hashCode, so the same path overwrites its
            // earlier file and two paths with equal hashes share one file.
            File target = new File(cacheDir, Integer.toHexString(path.hashCode()) + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(target);
                try {
                    // JPEG at quality 90; the inner finally closes the stream even when compress
                    // throws, and the outer finally recycles the bitmap whether or not writing
                    // worked.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                logger.warning("cannot cache " + path + ": " + e.getMessage());
            } finally {
                bitmap.recycle();
            }
        }
    }
}
