/*
 * Pushes one local media item to a TV renderer through the Twonky media control library and
 * reports the outcome to a handler. onExecute checks the TV renderer and the file, then picks play
 * modes by media type and calls send. send turns the file path into a bookmark, queues it on the
 * renderer context and starts asynchronous playback from position zero. A CountDownLatch of count
 * one makes onExecute block until send or the playback callback has filled in the shared
 * PlayMediaResult. onResult takes that result, updates the shared MediaInformation singleton, the
 * adapter's bookmark-to-media map and the render state, then forwards the result to the control
 * handler.
 */
package com.samsung.smartview.service.twonky.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.pv.twonky.mediacontrol.AsyncListener;
import com.pv.twonky.mediacontrol.AsyncOperation;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.PlayMode;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.dlna.upnp.exception.UPnPActionException;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.control.MultiMediaControl;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.MediaInformation;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;
import com.samsung.smartview.service.twonky.TwonkyRenderStatusAdapter;
import com.samsung.smartview.service.twonky.TwonkyUtil;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

public class TwonkyPlayMediaControl implements MultiMediaControl<PlayMediaResult> {

	private static final String CLASS_NAME = TwonkyPlayMediaControl.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	/**
	 * Compared in sendVideo against the value returned by TwonkyUtil.getMediaBitRate.
	 */
	private static final double MINIMUM_GOOD_BIT_RATE = 0.250;

	/**
	 * Public and static, so one flag is shared by every instance: send clears it before queueing
	 * and onResult sets it after a successful push.
	 */
	public static boolean isDelieveredToTv = false;
	private final TwonkyRenderStatusAdapter renderStatusAdapter;
	private final ServerContext mediaServerContext;
	private final MultiMediaControlHandler<PlayMediaResult> controlHandler;
	private final Context context;
	private final TVINFO device;
	private final Media media;
	/**
	 * Taken from MediaInformation.getInstance(), so the next-media changes made in onResult are
	 * seen by every user of that singleton.
	 */
	private MediaInformation mMediaInformation;
	/**
	 * Written by send from queue item 0 and read by onResult as the key into the adapter's
	 * mediaHashMap, so send must run before onResult.
	 */
	private String queueItemPersistentBookmark;
	private Target imageLoadingCallback;

	public TwonkyPlayMediaControl(Context context, TVINFO device, Media media, ServerContext mediaServerContext,
								  TwonkyRenderStatusAdapter renderStatusAdapter,
								  MultiMediaControlHandler<PlayMediaResult> controlHandler) {
		this.renderStatusAdapter = renderStatusAdapter;
		this.mediaServerContext = mediaServerContext;
		this.controlHandler = controlHandler;
		this.context = context;
		this.device = device;
		this.media = media;
		this.mMediaInformation = MediaInformation.getInstance();
	}

	@Override
	public PlayMediaResult onExecute(MultiMediaService service) {
		// With no adapter the TV check is skipped and execution reaches the "RendererContext is
		// not prepared" error below.
		if (renderStatusAdapter != null) {
			// The renderer is switched first so that checkDMRonTV inspects the TV's render context
			// rather than the previous one.
			renderStatusAdapter.moveToTVRenderer();
			if (!TwonkyUtil.checkDMRonTV(device, renderStatusAdapter.getRenderContext())) {
				logger.severe("SleepWakeUp Media playing failed: " + UPnPActionException.getErrorTextByCode(UPnPActionException.ACTION_ERROR_TV_NOT_RESPOND));
				// The rescan runs on its own thread so the failure result is returned at once
				// instead of after the discovery refresh.
				new Thread(new Runnable() {
					@Override
					public void run() {
						logger.warning("SleepWakeUp MediaControl.rescan");
						MediaControl.rescan();
					}
				}).start();
				return new PlayMediaResult(false).setActionErrorCode(UPnPActionException.ACTION_ERROR_TV_NOT_RESPOND);
			}
		}

		PlayMediaResult result = new PlayMediaResult(false);
		String filePath = this.media.getPath();
		logger.info("type "+this.media.getType()+" name "+this.media.getName() +" Title "+this.media.getTitle());
		// A media item with no path skips the existence check and goes on to the send step.
		if (filePath != null) {
			// check file availability
			File file = new File(filePath);
			if (!file.exists()) {
				logger.warning("Media file does not exist");
				result.setActionErrorCode(UPnPActionException.ACTION_ERROR_NO_CONTENTS);
				result.setActionErrorText("Media file does not exist.");
				return result;
			}
		}
		if (renderStatusAdapter != null && renderStatusAdapter.getRenderContext() != null) {
			try {
				// Count one: released either by a failure branch in send or by the async playback
				// callback, so after await the shared result holds the final outcome.
				CountDownLatch latch = new CountDownLatch(1);
				switch (this.media.getType()) {
					case IMAGE:
						sendImage(this.media, result, latch);
						break;
					case VIDEO:
						sendVideo(this.media, result, latch);
						break;
					case AUDIO:
						sendAudio(this.media, result, latch);
						break;
					default:
						break;
				}
				latch.await();
				logger.info(this.media.getName()+" play result: " + result.toString());
			}
			catch (InterruptedException e) {
				logger.severe("Media playing failed. " +
						"Interruption cause: " + e.getMessage());
				result.setActionErrorCode(UPnPActionException.ACTION_ERROR_UNKNOWN);
				result.setActionErrorText("Media pushing was interrupted");
			}
		} else {
			logger.severe("Media playing failed: RendererContext is not prepared");
			return new PlayMediaResult(false).setActionErrorCode(UPnPActionException.ACTION_ERROR_UNKNOWN)
					.setActionErrorText("RendererContext is not prepared");
		}
		return result;
	}

	private void sendImage(Media media, PlayMediaResult result, CountDownLatch latch) {
		// Images pair CONSUME with REPEAT_ONE, while video and audio use CONSUME with NORMAL.
		send(media, latch, result, EnumSet.of(PlayMode.CONSUME, PlayMode.REPEAT_ONE));
	}

	private void sendVideo(Media media, PlayMediaResult result, CountDownLatch latch) {
		EnumSet<PlayMode> playMode = EnumSet.of(PlayMode.CONSUME, PlayMode.NORMAL);

		// This only adds warning text to the result; success and error code are left alone and
		// send runs either way, e.g. a rate of 0.3 exceeds 0.250 and sets the text.
		double mediaBitRate = TwonkyUtil.getMediaBitRate(media.getPath(), context, mediaServerContext);
		if(mediaBitRate > MINIMUM_GOOD_BIT_RATE) {
			logger.warning("Media playing failed: " +
					"Playback may be delayed because the network connection is unstable");
			result.setActionErrorText("Playback may be delayed because the network connection is unstable");
		}
		send(media, latch, result, playMode);
	}

	private void sendAudio(Media media, PlayMediaResult result, CountDownLatch latch) {
		send(media, latch, result, EnumSet.of(PlayMode.CONSUME, PlayMode.NORMAL));
	}

	/**
	 * Each path through here releases the latch exactly once: every failure branch counts down
	 * directly with success false and a specific error code, and the started playback counts down
	 * from its callback.
	 */
	private void send(final Media media, final CountDownLatch latch, final PlayMediaResult result, EnumSet<PlayMode> playMode) {
		logger.info("send type "+media.getType()+" name "+media.getName() +" Title "+media.getTitle());
		// The media server maps the local file path to a bookmark string; null means the file
		// could not be resolved and ends in the bookmark-failed error.
		String bookmarkStr = MediaControl.getMediaServer().getLocalFileBookmark(media.getPath());
		if (bookmarkStr != null) {
			Bookmark bookmark = Bookmark.toBookmark(bookmarkStr);
			if (bookmark != null) {
				// Cleared before queueing so the flag cannot report a previous item as delivered
				// while this one is in flight.
				TwonkyPlayMediaControl.isDelieveredToTv = false;
				final boolean addToQueueResult = renderStatusAdapter.getRenderContext().addToQueue(bookmark);
				if (addToQueueResult) {
					// audio items get their title set as queue item metadata
					if(media.getType() == MediaType.AUDIO){
						// Index 0 is used both here and for the bookmark below, so this code
						// treats the freshly added item as queue position 0.
						renderStatusAdapter.getRenderContext().setQueueItemMetadata("Title", 0, media.getTitle());
					}
					// Captured before playback starts so the key for mediaHashMap is available
					// both in the success branch here and later in onResult.
					queueItemPersistentBookmark = renderStatusAdapter.getRenderContext()
							.extractQueueItemMetadata(MediaItemMetadata.PERSISTENT_BOOKMARK, 0);
					// on completion of the command, at the end the listener interface method onAsyncResult()
					// is called, containing the result of the play command.
					AsyncOperation operation = renderStatusAdapter.getRenderContext().playFromPositionAsync(0L, new AsyncListener<Object>() {
						@Override
						public void onAsyncResult(AsyncOperation asyncOperation, MediaControlResult mControlResult, Object o) {
							logger.warning("onAsyncResult mediaControlResult " + mControlResult.toString());
							// A SUCCESS code sets success true; a transition-not-available code
							// also counts as success, while any other code sets it false. In every
							// case the raw code is stored as the error code.
							result.setSuccess(mControlResult.getResultCode() == MediaControlResult.SUCCESS.getResultCode()
									|| mControlResult.getResultCode() == UPnPActionException.ACTION_ERROR_TRANSITION_NOT_AVAILABLE);
							result.setActionErrorCode(mControlResult.getResultCode());
							latch.countDown();
						}
					}, 0L, playMode.toArray(new PlayMode[playMode.size()]));
					// A null operation means no callback will run, so the latch must be released
					// here or onExecute would wait forever.
					if (operation == null) {
						logger.warning("send: playFromPositionAsync returned NULL");
						result.setSuccess(false);
						result.setActionErrorCode(UPnPActionException.ACTION_ERROR_PLAYFROMPOSITIONASYNC_FAILED);
						result.setActionErrorText("send: playFromPositionAsync returned NULL");
						latch.countDown();
					} else {
						logger.info("send: playFromPositionAsync returned OK");
						// Registers the media under its persistent bookmark as soon as playback is
						// requested, before the async result arrives.
						renderStatusAdapter.mediaHashMap.put(queueItemPersistentBookmark, media);
					}
				} else {
					logger.warning("send: Media file addToQueue failed");
					result.setSuccess(false);
					result.setActionErrorCode(UPnPActionException.ACTION_ERROR_ADDTOQUEUE_FAILED);
					result.setActionErrorText("Media file addToQueue failed");
					latch.countDown();
				}
			} else {
				logger.warning("send: Bookmark.toBookmark failed");
				result.setSuccess(false);
				result.setActionErrorCode(UPnPActionException.ACTION_ERROR_GET_TWONKY_BOOKMARK_FAILED);
				result.setActionErrorText("Twonky Bookmark.toBookmark Failed");
				latch.countDown();
			}
		}
		else {
			logger.warning("send: getLocalFileBookmark failed");
			result.setSuccess(false);
			result.setActionErrorCode(UPnPActionException.ACTION_ERROR_GET_TWONKY_BOOKMARK_FAILED);
			result.setActionErrorText("Twonky getLocalFileBookmark Failed");
			latch.countDown();
		}
	}


	/**
	 * Does nothing at all without a control handler; otherwise the result is always forwarded
	 * after the bookkeeping below.
	 */
	@Override
	public void onResult(PlayMediaResult result) {
		if (controlHandler != null) {
			if (!result.isSuccess()) {
				logger.warning("Media send failed");
				logger.severe("result.getActionErrorCode():: "+result.getActionErrorCode());
				logger.severe("UPnPActionException: " + UPnPActionException.getErrorTextByCode(result.getActionErrorCode()));
				switch (result.getActionErrorCode()) {
					// For unsupported content the pending next media is dropped, and the render
					// state becomes RENDERED when something is still current, else UNKNOWN.
					case UPnPActionException.ACTION_ERROR_NO_SUPPORTED_OBJECTS:
					case UPnPActionException.ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_PLAYBACK:
						mMediaInformation.setNextMedia(null);
						if(mMediaInformation.getCurMedia() != null) {
							renderStatusAdapter.getTwonkyTVListener().getRenderListener()
									.setState(MultiMediaTVListener.TVRenderListener.TVRenderState.RENDERED_STATE);
						} else {
							renderStatusAdapter.getTwonkyTVListener().getRenderListener()
									.setState(MultiMediaTVListener.TVRenderListener.TVRenderState.UNKNOWN_STATE);
						}
						break;
					case UPnPActionException.ACTION_ERROR_TRANSITION_NOT_AVAILABLE:
						logger.info("ACTION_ERROR_TRANSITION_NOT_AVAILABLE, treat it as success case");
						break;
					case UPnPActionException.ACTION_ERROR_NO_CONTENTS:
						logger.warning("ACTION_ERROR_NO_CONTENTS handling to be done in application");
						break;
					// A TV that did not answer or a locked transport leaves nothing known about
					// playback, so the next media is dropped and the state reset to UNKNOWN.
					case UPnPActionException.ACTION_ERROR_TV_NOT_RESPOND:
					case UPnPActionException.ACTION_ERROR_TRANSPORT_IS_LOCKED:
						mMediaInformation.setNextMedia(null);
						renderStatusAdapter.getTwonkyTVListener().getRenderListener()
								.setState(MultiMediaTVListener.TVRenderListener.TVRenderState.UNKNOWN_STATE);
						break;
					default:
						logger.warning("Case not handled "+result.getActionErrorCode());
				}
			} else {
				logger.info("Media send success");
				logger.info("onResult type "+this.media.getType()+" name "+this.media.getName() +" Title "+this.media.getTitle());
				logger.finest("onResult queueItemPersistentBookmark "+queueItemPersistentBookmark);
				// On success this media becomes the next media and is stored under the bookmark
				// captured in send, replacing any earlier entry for that key.
				MediaInformation.getInstance().setNextMedia(media);
				if (renderStatusAdapter.mediaHashMap.containsKey(queueItemPersistentBookmark)) {
					logger.warning("delete existing key queueItemPersistentBookmark "+queueItemPersistentBookmark);
					renderStatusAdapter.mediaHashMap.remove(queueItemPersistentBookmark);
				}
				renderStatusAdapter.mediaHashMap.put(queueItemPersistentBookmark, media);
				TwonkyPlayMediaControl.isDelieveredToTv = true;
			}
			controlHandler.onResult(result);
		}
	}

	/**
	 * Picasso target that carries the result, latch and play modes so a downloaded bitmap can be
	 * saved locally and pushed through send.
	 */
	private final class PicassoImageLoadingCallback implements Target {

		private final PlayMediaResult result;
		private final CountDownLatch latch;
		private final EnumSet<PlayMode> playMode;

		private PicassoImageLoadingCallback(PlayMediaResult result,
											CountDownLatch latch,
											EnumSet<PlayMode> playMode) {
			this.result = result;
			this.latch = latch;
			this.playMode = playMode;
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
			// The cast requires the outer media to be an Image; the copy receives the temp file
			// path, so this.media keeps its own path.
			Image image = new Image((Image) TwonkyPlayMediaControl.this.media);

			File cacheDir = context.getCacheDir();
			File imageFile;
			try {
				// File.createTempFile throws IllegalArgumentException when the prefix, here the
				// media name, is shorter than three characters.
				imageFile = File.createTempFile(media.getName(), ".png", cacheDir);
				TwonkyUtil.saveBitmapInFile(imageFile.getAbsolutePath(), bitmap);
				image.setPath(imageFile.getAbsolutePath());
				send(image, latch, result, playMode);
			} catch (IOException e) {
				logger.throwing(CLASS_NAME, "sendImage", e);
			}
		}
	}
}
