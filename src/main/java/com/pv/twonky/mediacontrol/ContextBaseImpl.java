package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_device_icon_j;
import com.pv.nmc.tm_dmr_cp_j;
import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_nmc_async_bestThumbnailListenerInterface;
import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.nmc.tm_nmc_downloadListenerInterface;
import com.pv.nmc.tm_nmc_metadataListenerInterface;
import com.pv.nmc.tm_nmc_progressListenerInterface;
import com.pv.nmc.tm_nmc_uploadListenerInterface;
import com.pv.twonky.filetransfer.FileTransfers;
import com.pv.twonky.metadata.Metadata;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.TextUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * This is not a public class.  The only subclasses should be in package <code>com.pv.twonky.mediacontrol</code>
 *
 */
abstract class ContextBaseImpl {
	private static final String TAG = ContextBaseImpl.class.getSimpleName();
	static final int NO_CONTEXT = 0, BAD_CONTEXT_ID = -1;
	int mContext;

	/**
	 * This is just a counter which is incremented whenever all contexts are invalidated;
	 * it allows contexts to know whether they are still valid.
	 */
	static int sValidation = 0;

	/**
	 * The value of {@link #sValidation} at which this context is valid.
	 */
	private int mValidAt;

	static boolean check(final int result) {
		return MediaControlResult.check(result);
	}

	/**
	 * Bumping sValidation makes every existing context's mValidAt stale at once, so isClosed()
	 * turns true and checkValid() fails without calling doClose() on each context.
	 */
	static void invalidateAllContexts() {
		++sValidation;
		tm_dmr_cp_j.onContextsInvalid();
		tm_dms_cp_j.onContextsInvalid();
		tm_nmc_common_j.onContextsInvalid();
		AsyncHandlerBase.onContextsInvalid();
		FileTransfers.getFileTransferQueue().closeAll();
	}

	abstract void doClose();

	/**
	 * Records the current generation; a context built after invalidateAllContexts() is valid
	 * again.
	 */
	ContextBaseImpl(final int context) {
		mContext = context;
		mValidAt = sValidation;
	}

	/**
	 * Only the first close of a still-valid context calls doClose(); setting mValidAt one below
	 * sValidation marks it closed. A context already invalidated by invalidateAllContexts() never
	 * reaches doClose().
	 */
	public void close() {
		if (mValidAt == sValidation) {
			mValidAt = sValidation - 1;
			doClose();
		}
	}

	/**
	 * If this returns <code>true</code>, operations using this context will
	 * return the error {@link MediaControlResult#CONTEXT_CLOSED}
	 * @return true if closed, false if it can still be used.
	 */
	public boolean isClosed() {
		return mValidAt != sValidation;
	}

	/**
	 * @return whether this context is still valid and, if not, set the last
	 * result to {@link MediaControlResult#CONTEXT_CLOSED}
	 */
	boolean checkValid() {
		// On success the last result is left untouched, so it may still hold a value from an
		// earlier call.
		final boolean valid = mValidAt == sValidation;
		if (!valid) {
			MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
		}
		return valid;
	}

	/**
	 * @return a string containing class name, context handle, and whether
	 * this instance has been closed.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + "_" + mContext + (isClosed() ? "[CLOSED]" : "");
	}

	public int getIconCount() {
		if (!checkValid()) {
			return 0;
		}
		final tm_int32_class_j buf = new tm_int32_class_j(0);
		// Returns 0 both for a closed context and for a native failure; the last result tells them
		// apart.
		return check(tm_device_icon_j.tm_get_device_icon_count_jni(mContext, buf)) ? buf.Value : 0;
	}

	public IconInfo getIconInfo(final int index) {
		if (!checkValid()) {
			return null;
		}
		final tm_int32_class_j width = new tm_int32_class_j(0);
		final tm_int32_class_j height = new tm_int32_class_j(0);
		final tm_string_class_j mimeType = new tm_string_class_j(null);
		final tm_string_class_j url = new tm_string_class_j(null);

		return check(tm_device_icon_j.tm_get_device_icon_info_jni(mContext, index, width, height, mimeType, url))
				? new IconInfo(width.Value, height.Value, mimeType.Value, url.Value) : null;
	}

	/**
	 * Sets the current time out progress listener or clears it if {@code listener} is null.
	 * @param listener
	 * @param timeout
	 * @return whether it succeeded.  If it returns false, check the result for
	 * specifics.
	 */
	public boolean setProgressListener(final ProgressListener listener, final int timeout) {
		if (!checkValid()) {
			return false;
		}
		// A null listener passes null to the native layer, which clears it. Only progress type
		// 65536 reaches onTimeout; every other type returns true without calling the listener.
		final tm_nmc_progressListenerInterface nativeListener = listener == null ? null : new tm_nmc_progressListenerInterface() {
			@Override
			public boolean progressCallback(final int elapsedTime, final int progressType) {
				// 65536 is the native code for an expired timeout
				return (progressType != 65536) || listener
						.onTimeout(elapsedTime);
			}
		};
		return check(doSetProgressListener(nativeListener, timeout));
	}

	abstract int doSetProgressListener(final tm_nmc_progressListenerInterface nativeListener,
			final int timeout);

	public String ioCtl(final String arguments, final String defaultValue) {
		if (!checkValid()) {
			return defaultValue;
		}
		final tm_string_class_j result = new tm_string_class_j(null);
		// The result of check() is ignored here: an empty reply and a failed call both yield
		// defaultValue.
		check(doIoCtl(arguments, result));
		return result.Value == null || result.Value.length() == 0 ? defaultValue : result.Value;
	}

	public int ioCtl(final String arguments, final int defaultValue) {
		if (!checkValid()) {
			return defaultValue;
		}
		final tm_string_class_j result = new tm_string_class_j(null);
		check(doIoCtl(arguments, result));
		if (result.Value == null || result.Value.length() == 0) {
			return defaultValue;
		} else {
			try {
				// A reply that is not an integer is logged and falls through to defaultValue.
				return Integer.parseInt(result.Value);
			} catch (Exception e) {
				Log.w(TAG, "ioCtl(" + arguments + ") returned a non-integer value: " + result.Value);
			}
		}
		return defaultValue;
	}

	public boolean ioCtl(final String arguments) {
		if (!checkValid()) {
			return false;
		}
		return check(doIoCtl(arguments, new tm_string_class_j(null)));
	}

	public AsyncOperation ioCtlAsync(final String arguments, final AsyncListener<? super String> listener, final long timeout) {
		if (!checkValid()) {
			return null;
		}
		final AsyncHandler.IdentityHandler<String> handler = new AsyncHandler.IdentityHandler<String>(listener);
		// The handler is released when the native call refuses the request, and only a started
		// operation is wrapped and returned.
		final boolean checked = check(doIoCtlAsync(arguments, handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
		if (!checked) {
			handler.release();
		}
		return checked ? handler.wrap() : null;
	}

	public AsyncOperation ioCtlIntAsync(final String arguments, final AsyncListener<? super Integer> listener, final long timeout) {
		if (!checkValid()) {
			return null;
		}
		final AsyncHandler.StringToIntHandler handler = new AsyncHandler.StringToIntHandler(listener);
		final boolean checked = check(doIoCtlAsync(arguments, handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
		if (!checked) {
			handler.release();
		}
		return checked ? handler.wrap() : null;
	}

	abstract int doIoCtl(final String arguments, final tm_string_class_j result);

	abstract int doIoCtlAsync(String arguments, tm_nmc_async_resultListenerInterface<? super String> resultListener,
			int timeout, tm_int32_class_j id);

	/**
	 * Gets the best thumbnail URI for an item.
	 *
	 * @param type the type of thumbnail
	 * @param uri the item URI
	 * @param maxSize the maximum width/height
	 * @param honourAspect whether to keep the aspect ratio
	 * @return a ThumbnailInfo or null
	 */
	public ThumbnailInfo getBestThumbnailUri(final ThumbnailType type, final String uri, final int maxSize, final boolean honourAspect) {
		if (!checkValid()) {
			return null;
		}
		final tm_string_class_j destUri = new tm_string_class_j(null);
		final tm_int32_class_j origWidth = new tm_int32_class_j(0);
		final tm_int32_class_j origHeight = new tm_int32_class_j(0);
		final tm_int32_class_j scaledWidth = new tm_int32_class_j(0);
		final tm_int32_class_j scaledHeight = new tm_int32_class_j(0);
		if (check(tm_nmc_common_j.getBestThumbnailUri(mContext, type.mCode, uri, maxSize, honourAspect, destUri, origWidth, origHeight, scaledWidth, scaledHeight))) {
			return new ThumbnailInfo(destUri.Value, origWidth.Value, origHeight.Value, scaledWidth.Value, scaledHeight.Value);
		} else {
			return null;
		}
	}

	/**
	 * Gets the best thumbnail URI for an item asynchronously.
	 * @param type the type of thumbnail
	 * @param uri the item URI
	 * @param maxSize the maximum in pixels for the longest side of the thumbnail
	 * @param honourAspect whether to keep the aspect ratio
	 * @param listener
	 * @param millisTimeout
	 * @return the started operation, or null if it could not be started
	 * @see {@link #getBestThumbnailUri(ThumbnailType, String, int, boolean)}
	 */
	public AsyncOperation getBestThumbnailUriAsync(final ThumbnailType type, final String uri, final int maxSize,
			final boolean honourAspect, final AsyncListener<? super ThumbnailInfo> listener, final long millisTimeout) {
		if (!checkValid()) {
			return null;
		}
		final BestThumbnailAsyncHandler handler = new BestThumbnailAsyncHandler(listener);
		// Same release-on-failure rule as ioCtlAsync: null means the operation never started.
		final boolean checked = check(tm_nmc_common_j.tm_nmc_get_best_thumbnail_uri_async_jni(mContext, type.mCode,
				uri, maxSize, null, honourAspect, handler, AsyncHandler.toInt(millisTimeout), handler.getIdHolder()));
		if (!checked) {
			handler.release();
		}
		return checked ? handler.wrap() : null;
	}

	/**
	 * Returns null for null input. UTF-8 is a charset every Java platform must support, so the
	 * catch branch does not run in practice.
	 */
	public static byte[] toNullOrUtf8Bytes(final String text) {
		byte[] bytes = null;
		if (text != null) {
			try {
				bytes = text.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		return bytes;
	}

	private static class BestThumbnailAsyncHandler extends AsyncHandlerBase<ThumbnailInfo> implements tm_nmc_async_bestThumbnailListenerInterface {

		public BestThumbnailAsyncHandler(final AsyncListener<? super ThumbnailInfo> listener) {
			super(listener);
		}

		/**
		 * Sizes arrive as "WxH", e.g. "640x480" gives 640 and 480. Dimensions that cannot be
		 * parsed stay 0, but a width parsed before a bad height is kept: "640x" gives 640 and 0.
		 * An empty uri delivers a null ThumbnailInfo together with the result.
		 */
		@Override
		public void resultCallback(final int iid, final int origType, final String uri, final String originalSize,
				final String scaledSize, final int result) {
			final MediaControlResult mcResult = MediaControlResult.toResult(result);
			ThumbnailInfo thumbnailInfo = null;
			if (!TextUtils.isEmpty(uri)) {
				int origWidth = 0, origHeight = 0;
				if (null != originalSize) {
					try {
						final int xIndex = originalSize.indexOf('x');
						if (xIndex > 0) {
							origWidth = Integer.parseInt(originalSize.substring(0, xIndex));
							origHeight = Integer.parseInt(originalSize.substring(xIndex + 1));
						}
					} catch (Exception e) {
						Log.w("AsyncHandler", "invalid originalSize: " + originalSize);
					}
				}
				int scaledWidth = 0, scaledHeight = 0;
				if (null != scaledSize) {
					try {
						final int xIndex = scaledSize.indexOf('x');
						if (xIndex > 0) {
							scaledWidth = Integer.parseInt(scaledSize.substring(0, xIndex));
							scaledHeight = Integer.parseInt(scaledSize.substring(xIndex + 1));
						}
					} catch (Exception e) {
						Log.w("AsyncHandler", "invalid scaledSize: " + scaledSize);
					}
				}
				thumbnailInfo = new ThumbnailInfo(uri, origWidth, origHeight, scaledWidth, scaledHeight);
			}
			notifyResult(mcResult, thumbnailInfo);
		}
	}

	static class MetadataReceiver implements tm_nmc_metadataListenerInterface {

		final Metadata mMap;

		MetadataReceiver(final Metadata map) {
			mMap = map;
		}

		@Override
		public boolean metadataCallback(final int metaType, final String info, final byte[] value, final int valueSize) {

			// Only metadata type 1 is stored, and it returns true. The whole value array is
			// decoded, and valueSize is handed to setValue unchanged. Every other type returns
			// false.
			if (1 == metaType) {
				try {
					final String val = new String(value, "UTF-8");
					mMap.setValue(info.intern(), valueSize, val);
					return true;
				} catch (UnsupportedEncodingException e) {
					/*
					 * This is really very improbable - the string is coming
					 * from the native layer in UTF-8.
					 */
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	/**
	 * This class forms a wrapper for an {@link InputStream} being uploaded.
	 * It enables the passed in callback to monitor the progress of the upload.
	 */
	public static class ReportingUploadStreamWrapper extends UploadStreamWrapper {
		public static final int DEFAULT_REPORT_THRESHOLD = 5*1024; // 5k

		public static final int MAXIMUM_TIMES_TO_REPORT_PROGRESS = 16;

		/**
		 * This is the customer data that can be stored as required
		 */
		private Bookmark mBookmark = null;
		private int mNumBytes = 0;
		private int mReadCount = 0;
		private int threshold = 0;
		private int progressCounter = 0;

		private volatile ServerContext.UploadCallback mCallback = null;

		public ReportingUploadStreamWrapper(final ServerContext.UploadCallback callback, final InputStream streamToUpload, final int numBytes) {
			super(streamToUpload);
			mNumBytes = numBytes;
			mCallback = callback;

			// The progress step is numBytes/16, e.g. 1,600,000 bytes gives 100,000. A size of 16
			// or less uses the 5 KB step instead.
			if(numBytes > MAXIMUM_TIMES_TO_REPORT_PROGRESS) {
				threshold = numBytes / MAXIMUM_TIMES_TO_REPORT_PROGRESS;
			} else {
				threshold = DEFAULT_REPORT_THRESHOLD;
			}
		}

		@Override
		public int uploadCallback(final byte[] buffer) {


			// Abort is checked before each read and ends the upload with -1 after onAborted().
			if (mCallback != null && mCallback.isAborted(mBookmark)) {
				if (mCallback != null) {
					Log.v(TAG, "Calling onAborted()");
					mCallback.onAborted(mBookmark);
				}
				return  -1;
			}

			if(buffer == null || buffer.length < 0) {
				Log.e(TAG, "received odd upload buffer as the buffer was "+(buffer == null ? "null" : "size: "+buffer.length));
				if (mCallback != null) {
					Log.v(TAG, "Calling onFailed()");
					mCallback.onFailed(mBookmark);
				}
				return -1;
			}

			final int newlyRead = super.uploadCallback(buffer);

			if(newlyRead > 0) {
				// onStarted fires once, on the first read that returns data.
				if(mReadCount == 0) {
					if(mCallback != null) {
						mCallback.onStarted(mBookmark);
					}
				}

				mReadCount += newlyRead;
				progressCounter += newlyRead;

				if(progressCounter >= threshold) {
					if(mCallback != null) {
						Log.v(TAG, "Calling onOngoing()");
						mCallback.onOngoing(mBookmark, mReadCount, mNumBytes);
						// Carries the overshoot past the last multiple: threshold 100 and
						// mReadCount 250 leave 50.
						progressCounter = mReadCount % threshold;
					}
				}
			}  else {
				// Failed or finished ...
				if(mCallback != null) {
					// A read of 0 bytes means end of stream and reports onComplete; a negative
					// value reports onFailed.
					if(newlyRead < 0) {
						Log.v(TAG, "Calling onFailed()");
						mCallback.onFailed(mBookmark);
					} else {
						Log.v(TAG, "Calling onComplete()");
						mCallback.onComplete(mBookmark);
					}
				}
			}

			return newlyRead;
		}

		public void setBookmark(final Bookmark bookmark) {
			mBookmark = bookmark;
		}

	}

	enum ReportingUploadState {
		NOT_STARTED, ONGOING, COMPLETE, FAILED;
	}

	/**
	 * Feeds an InputStream to the native upload callback. A null stream throws
	 * NullPointerException, because throwing null does so.
	 */
	static class UploadStreamWrapper implements tm_nmc_uploadListenerInterface {

		private static final String TAG = "UploadStreamWrapper";
		private InputStream mStream;

		public UploadStreamWrapper(final InputStream streamToUpload) {
			mStream = streamToUpload;
			if (streamToUpload == null) {
				throw null;
			}
		}

		@Override
		public int uploadCallback(final byte[] buffer) {
			if (buffer == null) {
				Log.e(TAG, "Upload buffer null");
				return -1;
			} else {
				try {
					/*
					 * Fill the buffer as far as the stream allows; a result of 0
					 * signals that the end of the stream has been reached.
					 */
					int readCount = 0;
					// Reads until the buffer is full or read() returns 0 or less. Partial fills
					// are returned as they are, so 0 only comes back when nothing was read. A
					// zero-length buffer also returns 0, which is read as end of stream.
					do {
						final int read = mStream.read(buffer, readCount, buffer.length - readCount);
						if (read > 0) {
							readCount += read;
						} else {
							break;
						}
					} while (readCount < buffer.length);
					return readCount;
				} catch (EOFException e) {
					return 0;
				} catch (Exception e) {
					Log.w(TAG, "Exception reading from InputStream.", e);
					return -1;
				}
			}
		}
	}

	static class DownloadStreamWrapper implements tm_nmc_downloadListenerInterface {

		private static final String TAG = "DownloadStreamWrapper";
		private OutputStream mStream;

		/**
		 * @param streamToReceive not allowed to be null.
		 */
		public DownloadStreamWrapper(final OutputStream streamToReceive) {
			if (streamToReceive == null) {
				throw null;
			}
			mStream = streamToReceive;
		}

		/**
		 * Returns true only after a successful write. A zero-length buffer marks the end and
		 * closes the stream; null or a failed write returns false.
		 */
		@Override
		public boolean downloadCallback(final byte[] buffer) {
			if (buffer == null) {
				Log.w(DownloadStreamWrapper.TAG, "null buffer received from native layer, signalling an error.");
			} else if (buffer.length != 0) {
				try {
					mStream.write(buffer);
					return true;
				} catch (Exception e) {
					Log.w(TAG, "Exception writing to OutputStream.", e);
				}
			} else {
				// A zero-length buffer marks the end of the download.
				try {
					mStream.close();
				} catch (IOException e) {
					Log.e(DownloadStreamWrapper.TAG, "Exception closing OutputStream", e);
				}
			}

			return false;
		}
	}


}
