package com.pv.twonky.localrenderer.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.pv.util.FileUtils;
import com.pv.util.Log;
import com.pv.util.NumberUtils;
import com.pv.util.ObserverSet;
import com.pv.util.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manager helper class for image download and showing, using existing Android image view widget.
 *
 */
class ImageViewManager {
	private static final String TAG = "ImageViewManager";

	/** Maximum concurrent downloads; older image downloads beyond this are cancelled */
	public static final int MAX_ONGOING_DOWNLOADS = 2;

	/** Seconds to wait for the lock in the background task */
	public static final int SECONDS_TO_WAIT_FOR_LOCK_IN_BG_TASK = 1;

	/** Seconds to wait for the lock in the cleanup method */
	public static final int SECONDS_TO_WAIT_FOR_LOCK_IN_CLEANUP = 3;

	public static final int DEFAULT_CONNECTION_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(30);

	enum ImageLoadFailure {
		UNKNOWN,
		DOWNLOAD_INTERRUPTED,
		BAD_IMAGE_DIMENSIONS,
		MALFORMED_URL,
		DOWNLOAD_CANCELLED,
		IO_ERROR,
		OUT_OF_MEMORY
	}

	private final Deque<DownloadBitmapTask> mOngoingDownloads = new ArrayDeque<DownloadBitmapTask>();
	/**
	 * One worker thread runs every task in turn on SDK 11 and up, so tasks never overlap on the
	 * shared temp file or decode buffer.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final LruCache<String, Bitmap> mImageCache = new LruCache<String, Bitmap>(MAX_ONGOING_DOWNLOADS);	// max 2 images are cached
	private final ReentrantLock mDownloadLock = new ReentrantLock();
	private final ObserverSet<DownloadListener> mListeners = new ObserverSet<DownloadListener>(DownloadListener.class);
	/**
	 * Decode scratch buffer shared by all tasks. It relies on tasks running one at a time: the
	 * single-thread executor on SDK 11 and up, mDownloadLock below that.
	 */
	private final byte[] mByteArrayForBitmap = new byte[16 * 1024];

	private Context mContext = null;
	private Display mDisplay = null;
	private ImageSwitcher mImageSwitcher;
	private int mConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT;

	public interface DownloadListener {
		void onImageDownloaded(String imgPath, final Bitmap img);
		void onImageLoadFailure(String imgPath, final ImageLoadFailure error);
	}

	/**
	 * Create a new manager and initialize the target render view.
	 * @param context application context
	 * @param view image view that will be used to show the images or null
	 */
	public ImageViewManager(Context context, ImageSwitcher view) {
		this(context, view, null);

	}

	/**
	 * Create a new manager and initialize the target render view.
	 * @param context application context
	 * @param view image view that will be used to show the images or null
	 * @param display used for scaling decision on the bitmap or null
	 */
	ImageViewManager(Context context, ImageSwitcher view, Display display) {
		// A context is required for the display, the temp directory and the window service.
		if(context == null) {
			throw new NullPointerException();
		}
		mContext = context;
		mDisplay = (display != null) ? display : ((WindowManager)context.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		mImageSwitcher = view;
		Log.d(TAG, "new ImageViewManager");
	}

	/**
	 * Caches the image in memory, with a max of {@value #MAX_ONGOING_DOWNLOADS} entries. Where identified
	 * by imgPath (the key).
	 * @param imgPath the url for the image, used as the key
	 * @param img the image bitmap
	 */
	void cacheImage(final String imgPath, final Bitmap img) {
		synchronized(mImageCache) {
			mImageCache.put(imgPath, img);
		}
	}

	/**
	 * Shows the image from cache.
	 * @param imgPath th url for the image, used for key to check the cache table
	 * @return true if image was found (and shown)
	 */
	boolean showCacheImage(final String imgPath) {
		synchronized(mImageCache) {
			final Bitmap bmp = mImageCache.get(imgPath);	// images are not removed from cache table by get
			if(bmp != null) {
				show(bmp);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Shows the given image bitmap.
	 * @param bmp
	 */
	public void show(final Bitmap bmp) {
		if(bmp != null) {
			// we must run on UI thread using Runnable
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mImageSwitcher != null) {
						// getNextView() returns the hidden child, so the new bitmap is set before
						// showNext() swaps it in. The cast assumes the switcher's children are
						// ImageViews.
						final ImageView v = (ImageView) mImageSwitcher.getNextView();
						if (v != null) {
							v.setImageBitmap(bmp);
							mImageSwitcher.showNext();
						}
					} else {
						Log.w(TAG, "image switcher was null");
					}
				}
			});

		}
	}

	/**
	 * Add new download listener
	 * @param listener
	 */
	void addDownloadListener(DownloadListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Removes a download listener.
	 * @param listener
	 */
	public void removeDownloadListener(DownloadListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Returns the image switcher.
	 * @return the image switcher, or null, if no image switcher.
	 */
	public ImageSwitcher getImageSwitcher() {
		return mImageSwitcher;
	}	

	/**
	 * Replace the ImageSwitcher object shared between both.
	 * 
	 * @param switcher Image switcher.
	 */
	void setImageSwitcher(final ImageSwitcher switcher) {
		mImageSwitcher = switcher;
		// Losing the view cancels downloads and drops the cache and temp file.
		if(mImageSwitcher == null) {
			// pause, cleanup, etc... lost view
			cleanup();
		}
		Log.d(TAG, "setImageView");
	}

	/**
	 * Stops any ongoing image download and other asynchronous work.
	 * For Android < 3.x: tries to wait for any ongoing BitmapFactory.decodeStream to finish
	 * so that the same input is not accessed at the same time.
	 */
	public void cleanup() {
		Log.d(TAG, "cleanup");
		cancelAllDownloads();

		// wait for the lock
		if (android.os.Build.VERSION.SDK_INT < 11) {
			try {
				if (this.mDownloadLock.tryLock(SECONDS_TO_WAIT_FOR_LOCK_IN_CLEANUP, TimeUnit.SECONDS)) {
					this.mDownloadLock.unlock();
				}
			} catch (InterruptedException e) {
				// ignore
			}
		}
		// cleanup any temp file
		final File f = new File(getTempFile());
		try {
			f.delete();
		} catch (Exception e) {
			; // ignore if cannot delete
		}
		// cleanup tasks queue and image cache
		synchronized(mOngoingDownloads) {
			// Tasks removed here find themselves missing in onPostExecute and never notify
			// listeners.
			mOngoingDownloads.clear();
		}
		synchronized(mImageCache) {
			mImageCache.evictAll();
		}
	}

	/**
	 * Cancel all ongoing downloads AsyncTasks.
	 */
	private void cancelAllDownloads() {
		synchronized (mOngoingDownloads) {
			final Iterator<DownloadBitmapTask> it = mOngoingDownloads.iterator();
			while (it.hasNext()) {
				final DownloadBitmapTask task = it.next();
				// cancel(false) does not interrupt the thread. Tasks stop at their own
				// isCancelled() checks, for example after each 4 KB chunk in writeFile.
				task.cancel(false);
				it.remove();
			}
		}
	}

	/**
	 * Returns the local temporary file / cache name for this image viewer.
	 * Each view has its own to limit concurrency effects.
	 * @return the file path for this instance of ImageViewer
	 */
	private String getTempFile() {
		// One temp file per manager instance, shared by all of its tasks. This is why tasks must
		// not overlap.
		return FileUtils.getTempDirectory(mContext, "twonky") + File.separator + this.hashCode();
	}

	/**
	 * Stops any ongoing download. Optionally cancels pending downloads request.
	 * @param interrupt tells if ongoing download should be interrupted
	 */
	public void stopDownload(final boolean interrupt) {
		// With interrupt false, nothing is cancelled.
		if (interrupt) {
			cancelAllDownloads();
		}
		Log.d(TAG,"stopDownload");
	}

	/**
	 * Prepares to download an image.
	 * Completes asynchronously and notifies the download listeners when done.
	 * @param imgPath the remote URL for the image or a local file path
	 * @return always 0
	 */
	public int prepare(final String imgPath) {
		Log.d(TAG,"prepare() " + imgPath);
		// we must run on UI thread using Runnable
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// verify if image is in cache
				Bitmap bmp;
				synchronized(mImageCache) {
					bmp = mImageCache.get(imgPath);
				}
				if(bmp != null) {
					Log.v(TAG, "notifying that image was already cached");
					mListeners.proxy().onImageDownloaded(imgPath, bmp);
				} else {
					// if this image is already being downloaded, just keep the old request
					if (isAlreadyDownloadingUrl(imgPath) == false) {
						Log.v(TAG, "adding new download");
						final DownloadBitmapTask task = new DownloadBitmapTask(imgPath);
						if (android.os.Build.VERSION.SDK_INT >= 11) {
							task.executeOnExecutor(mExecutor);
						} else {
							task.execute();
						}
						synchronized(mOngoingDownloads) {
							// The newest task goes at the head. With a limit of 2, a third prepare
							// cancels and drops the oldest task, which then ends without a
							// listener callback.
							mOngoingDownloads.addFirst(task);
							Log.v(TAG, "trimming if too many ongoing tasks: " + mOngoingDownloads.size());
							while(mOngoingDownloads.size() > MAX_ONGOING_DOWNLOADS){
								//Remove from last (oldest ones), cancelling if they are downloading or running
								final DownloadBitmapTask oldTask = mOngoingDownloads.removeLast();
								oldTask.cancel(false);
							}	
						}
					} else {
						// don't redownload, we already have a download running with the same path
						Log.v(TAG,"download already ongoing");
					}
				}
			} // run
		});
		return 0;
	} // prepare

	/**
	 * Returns true if currently downloading the given image.
	 * @param imgPath the http or local file path/URL for an image, must not be null
	 */
	private boolean isAlreadyDownloadingUrl(final String imgPath) {
		synchronized(mOngoingDownloads) {
			final Iterator<DownloadBitmapTask> it = mOngoingDownloads.iterator();
			while (it.hasNext()) {
				final DownloadBitmapTask t = it.next();
				if((t != null) && (t.getUrl() != null) && t.getUrl().equals(imgPath)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Downloads an URL from a remote source and saves to a local file (image downloaded).
	 * The entire download must complete before rendering UI events.
	 * @param in input stream of the remote source
	 * @param path the local file path to be saved
	 * @param task the task that started downloading, checked for cancellation
	 * @throws IOException if error occur
	 */
	private void writeFile(final InputStream in, final String path, final DownloadBitmapTask task) throws IOException {
		OutputStream out = null;
		try {
			final byte[] buf = new byte[4096];
			int len;

			out = new FileOutputStream(path);
			// read() returns -1 at end of stream. A full 4 KB buffer never yields 0 here.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
				// cancel during download
				if (task.isCancelled()) {
					out.close();
					throw new IOException("cancelled");
				}
			}        
			out.close();
		} catch (IOException e) {
			try {
				// out is still null if the file could not be opened. The resulting exception is
				// swallowed and the original IOException is rethrown.
				out.close();
			} catch (Exception e1) {
				; // ignore, already catched IOException
			}
			throw e;
		}
	}

	int getConnectionTimeout() {
		return this.mConnectionTimeout;
	}
	/**
	 * Milliseconds. Used for both connect and read timeouts, and read when each task starts.
	 */
	void setConnectionTimeout(int millis) {
		this.mConnectionTimeout = millis;
	}

	private class DownloadBitmapTask extends AsyncTask<String, Void, Bitmap> {
		private final String mUrl;
		private final BitmapFactory.Options mBfOpt = new BitmapFactory.Options();
		private ImageLoadFailure mError = ImageLoadFailure.UNKNOWN;
		private Bitmap mImgBitmap = null;

		DownloadBitmapTask(final String url) {
			this.mUrl = url; 
		}

		public String getUrl() {
			return this.mUrl; 
		}

		@Override
		protected Bitmap doInBackground(String... ignoreParams) {
			InputStream input = null;
			Log.d(TAG,"doInBackground");
			mError = ImageLoadFailure.UNKNOWN;

			if (android.os.Build.VERSION.SDK_INT < 11) {
				// acquire the lock (a.k.a., wait for the previous task to finish)
				try {
					// Polls once per second so that a task cancelled while waiting gives up. Both
					// early returns sit before the try, so the finally never unlocks a lock that
					// was not acquired.
					while (mDownloadLock.tryLock(SECONDS_TO_WAIT_FOR_LOCK_IN_BG_TASK, TimeUnit.SECONDS) == false) {
						if (this.isCancelled()) {
							// cancel current task
							return null;
						}
					}
				} catch (InterruptedException e) {
					// report
					mError = ImageLoadFailure.DOWNLOAD_INTERRUPTED;
					return null;
				}
			}

			try {
				if (TextUtils.isEmpty(mUrl)) {
					Log.e(TAG, "URL is empty");
					mError = ImageLoadFailure.MALFORMED_URL;
					return null;
				}

				// remote images are downloaded to a local temp file first
				String localFile = mUrl;
				try {
					// Only strings starting with "http:" are fetched. Any other string is opened
					// as a local file path.
					if(mUrl.startsWith("http:")) {
						final URL url = new URL(mUrl);
						final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(mConnectionTimeout);
						conn.setReadTimeout(mConnectionTimeout);
						// request the DLNA interactive transfer mode for images
						conn.setRequestProperty("transferMode.dlna.org", "Interactive");
						try {
							final InputStream httpIn = conn.getInputStream();
							try {
								writeFile(httpIn, getTempFile(), this);
							} finally {
								httpIn.close();
							}
						} finally {
							conn.disconnect();
						}
						// The decode switches to the temp file only after the whole body has been
						// written.
						localFile = getTempFile();
					}

					input = new FileInputStream(localFile);
					if (this.isCancelled()) {
						mError = ImageLoadFailure.DOWNLOAD_CANCELLED;
						return null;
					}
					mBfOpt.inTempStorage = mByteArrayForBitmap;
					mBfOpt.inSampleSize = 1;	// full size
					mBfOpt.outHeight = 0;	// reset decoded dimensions
					mBfOpt.outWidth = 0;
					mBfOpt.inJustDecodeBounds = true;

					// get size of image
					mImgBitmap = BitmapFactory.decodeStream(input, null, mBfOpt); // img becomes null here!!
					if (mBfOpt.outWidth <= 0) {
						// invalid size, cancel task
						mError = ImageLoadFailure.BAD_IMAGE_DIMENSIONS;
						throw new IOException("Could not decode image dimensions for " + mUrl);
					}
					if (this.isCancelled()) {
						// cancel current task
						return null;
					}

					// compute the size to be used based on screen size
					int screenWidth = 0;
					int screenHeight = 0;
					if (mDisplay != null) {
						if (Build.VERSION.SDK_INT >= 13) {
							final Point size = new Point();
							mDisplay.getSize(size);
							screenWidth = size.x;
							screenHeight = size.y;
						} else {
							screenWidth = mDisplay.getWidth();
							screenHeight = mDisplay.getHeight();
						}
					}
					// Without screen dimensions the image is decoded at full size.
					if ((screenWidth > 0) && (screenHeight > 0)) {
						// Uses the larger ceiling ratio so that both sides fit. Example: 4000x3000
						// on a 1080x1920 screen gives ratios 4 and 2, so the sample size is 4. The
						// decoder may round values that are not powers of two down.
						final int scaleWidth = NumberUtils.roundUpDivide(mBfOpt.outWidth, screenWidth);
						final int scaleHeight = NumberUtils.roundUpDivide(mBfOpt.outHeight, screenHeight);
						mBfOpt.inSampleSize = (scaleWidth > scaleHeight) ? scaleWidth : scaleHeight;
					}

					// load bitmap with new sample size
					mBfOpt.inJustDecodeBounds = false;
					// The bounds pass consumed the stream, so the file is reopened for the real
					// decode.
					input.close();
					input = new FileInputStream(localFile);
					mImgBitmap = BitmapFactory.decodeStream(input, null, mBfOpt);
					
					// Must run before the finally block below deletes the temp file, because EXIF
					// is read from localFile.
					int nRotateAmount = new ExifInterfaceWrapper(localFile).GetRotationAmount();
					if (nRotateAmount > 0) {
						Matrix matrix = new Matrix();

						matrix.postScale(1.0f, 1.0f);

						matrix.postRotate(nRotateAmount);

						Log.d(TAG, "Rotated image by " + nRotateAmount + " degrees");
						mImgBitmap = Bitmap.createBitmap(mImgBitmap, 0, 0, mImgBitmap.getWidth(), mImgBitmap.getHeight(), matrix, true);
					}
				}
				catch (MalformedURLException e) {
					Log.e(TAG, e.toString());
					mError = ImageLoadFailure.MALFORMED_URL;
					mImgBitmap = null;
				}
				catch (java.io.IOException e) {
					Log.e(TAG, e.toString());
					mError = ImageLoadFailure.IO_ERROR;
					mImgBitmap = null;
				}
				catch (OutOfMemoryError e) {
					Log.e(TAG, e.toString());
					mError = ImageLoadFailure.OUT_OF_MEMORY;
					mImgBitmap = null;
				}
				catch (Exception e) {
					Log.e(TAG, e.toString());
					mError = ImageLoadFailure.UNKNOWN;
					mImgBitmap = null;
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (java.io.IOException e) {
							Log.e(TAG, e.toString());
						}
					}

					// The temp file is removed on every path, including local-file and failure
					// paths.
					final File fe = new File(getTempFile());
					try {
						fe.delete();
					} catch (Exception e) {
						; // ignore if cannot delete
					}
				}
				return mImgBitmap;
			} finally {
				// Unlocks under the same SDK condition used to acquire, so lock and unlock stay
				// paired.
				if (android.os.Build.VERSION.SDK_INT < 11) {
					// release the lock
					mDownloadLock.unlock();
				}
			}
		} // doInBackground()

		/**
		 * Called on the UI thread after the task completes.
		 */
		@Override
		protected void onPostExecute(final Bitmap result) {
			Log.d(TAG,"onPostExecute");
			// cleanup ongoing task
			synchronized(mOngoingDownloads) {
				// Returns false when the task was trimmed by prepare or cleared by cleanup. Such
				// tasks report nothing.
				if (mOngoingDownloads.remove(this) == false) {
					// ignore since this download was cancelled already
					Log.v(TAG,"unable to cleanup ongoing download, may have been cancelled already");
					return;
				}
			}

			// check if is cancelled
			if (this.isCancelled()) {
				Log.d(TAG,"Image download cancelled");
				return;
			}
			
			// if image switcher not set, don't show image
			if (mImageSwitcher == null) {
				Log.d(TAG,"No image view found");
			
				if (result == null) {
					Log.d(TAG,"Bitmap could not be downloaded");
					mListeners.proxy().onImageLoadFailure(mUrl, mError);
				} else {
					mListeners.proxy().onImageDownloaded(mUrl, result);
				}
				// forget about this image since we don't have a view
				return;
			}

			if (result == null) {
				// no bitmap to put in view, report error
				mListeners.proxy().onImageLoadFailure(mUrl, mError);
			} else {
				mListeners.proxy().onImageDownloaded(mUrl, result);
			}			
		}
	}
}
