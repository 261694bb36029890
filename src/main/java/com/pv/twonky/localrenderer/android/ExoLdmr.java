/*
 * Plays media resources with an ExoPlayer instance as a local renderer and mirrors player
 * callbacks into the renderer state that callers observe. setCurrentMediaItem builds a media
 * source per item; resources flagged by isDtcpResource() go through a shared
 * SeekingTsExtractorWrapper and ExoHttpDataSourceFactory, and all others through the library's
 * default HTTP data source and extractors. Player, video and text listeners feed status, duration,
 * size and available actions into mutableState(), followed by stateChanged(). Resources flagged by
 * isDtcpResource() load only while no HDMI or Wi-Fi P2P output is reported active and the activity
 * window has FLAG_SECURE set. The HDMI and Wi-Fi P2P receivers also stop such playback when either
 * output becomes active.
 */
package com.pv.twonky.localrenderer.android;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.localrenderer.PremiumResourceSelectionListener;
import com.pv.twonky.localrenderer.android.exo.ExoLdmrObservers;
import com.pv.twonky.localrenderer.android.exo.SeekingTsExtractorWrapper;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ExoLdmr extends LocalRendererVolumeEx {
	/**
	 * Makes every seek-enabled check below true whatever the resource's canSeekMillis() and
	 * canSeekBytes() flags say, both in the READY state handling and when building the source for
	 * isDtcpResource() items.
	 */
	public static final boolean ASSUME_BYTESEEK = true;
	private static final String TAG = ExoLdmr.class.getSimpleName();
	/**
	 * Shared by all instances and used only for adaptive track selection in the constructor; each
	 * item loaded in setCurrentMediaItem gets its own meter.
	 */
	private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
	private final SimpleExoPlayer mPlayer;
	/**
	 * Zero means no size has been reported for the current item yet; the getters then fall back to
	 * the player's video format.
	 */
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private float mWidthToHeight = 0;
	@SuppressWarnings("unused")
	private int mRotation = 0;
	/**
	 * Each entry becomes one protocol-info string in populateProtocolInfo().
	 */
	private final String[] MIME_TYPES = { "video/mp4", "video/webm",
			"video/3gpp", "video/avc", "video/hevc", "video/x-vnd.on2.vp8",
			"video/x-vnd.on2.vp9", "video/mp4v-es", "video/mpeg2", "video/wvc1",
			"audio/mp4", "audio/mp4a-latm", "audio/webm", "audio/mpeg",
			"audio/mpeg-L1", "audio/mpeg-L2", "audio/raw", "audio/g711-alaw",
			"audio/g711-mlaw", "audio/ac3", "audio/eac3", "audio/true-hd",
			"audio/vnd.dts", "audio/vnd.dts.hd",
			"audio/vnd.dts.hd;profile=lbr", "audio/vorbis", "audio/opus",
			"audio/3gpp", "audio/amr-wb", "audio/flac", "audio/alac",
			"application/mp4", "application/webm", "application/x-mpegURL" };
	/**
	 * Set only after the player has been prepared with the item and cleared when a null item is
	 * set; the mirroring observer and the READY handling read it.
	 */
	private MediaResource mCurrentItem;

	/* ------------------------------------------------- */

	/*
	 * For HDMI and Wifi-Display disable DRM content playback.
	 */
	private ExoLdmrObservers.ObserverStatusListener mObserverListener = new ExoLdmrObservers.ObserverStatusListener() {
		@Override
		public void statusChanged() {
			/*
			 * While a mirroring is already ongoing and DRM content is playing
			 * back, playback is stopped and an error is reported.
			 */
			if (mCurrentItem != null) {
				// Only resources flagged by isDtcpResource() are stopped; other content keeps
				// playing while mirroring is active.
				if (mCurrentItem.isDtcpResource()) {
					if (!isSafe()) {
						mPlayer.stop();

						mutableState().setErrorWithStatus(true,
								RendererErrorStatus.ERROR_HDMI_MIRRORING_DETECTED);
					}
				}
			}
		}
	};

	private ExoLdmrObservers.HDMIBroadcastReceiver mHDMIReceiver = new ExoLdmrObservers.HDMIBroadcastReceiver(
			mObserverListener);
	/**
	 * Tracks registration so that unregisterReceivers() never unregisters a receiver twice, which
	 * Android rejects with an IllegalArgumentException, and so that registerReceivers() can be
	 * called repeatedly.
	 */
	private boolean mHDMIReceieverRegistered;
	private ExoLdmrObservers.WifiP2PBroadcastReceiver mWifiP2PReceiver = new ExoLdmrObservers.WifiP2PBroadcastReceiver(
			mObserverListener);
	private boolean mWifiP2PReceieverRegistered;

	/**
	 * True only when neither receiver reports an active output and checkScreenCaptureCapability()
	 * returns false, which requires an activity whose window has FLAG_SECURE set.
	 */
	private boolean isSafe() {
		return (!mHDMIReceiver.isActive() && !mWifiP2PReceiver.isActive() && !checkScreenCaptureCapability());
	}

	/**
	 * Called from onDestroyed() and when a null item is set; resetting the flags lets a later
	 * registerReceivers() register again. With a null context it does nothing.
	 */
	public void unregisterReceivers() {
		if (mContext != null) {
			if (mHDMIReceieverRegistered) {
				Log.v(TAG, "Unregistering HDMI Receiever in reset()");
				mContext.unregisterReceiver(mHDMIReceiver);
				mHDMIReceieverRegistered = false;
			}

			if (mWifiP2PReceieverRegistered) {
				Log.v(TAG, "Unregistering WifiP2P Receiever in reset()");
				mContext.unregisterReceiver(mWifiP2PReceiver);
				mWifiP2PReceieverRegistered = false;
			}
		}

	}

	/**
	 * Called once from the constructor and safe to repeat, because the flags skip receivers that
	 * are already registered. The HDMI receiver listens to two actions through two separate
	 * registrations.
	 */
	public void registerReceivers() {
		if (mContext != null) {
			if (!mHDMIReceieverRegistered) {
				Log.v(TAG, "Registering HDMI receiver in start()");
				mContext.registerReceiver(mHDMIReceiver, new IntentFilter(
						android.media.AudioManager.ACTION_HDMI_AUDIO_PLUG));
				mContext.registerReceiver(mHDMIReceiver, new IntentFilter(
						"android.intent.action.HDMI_PLUGGED"));
				mHDMIReceieverRegistered = true;
			} else {
				Log.v(TAG, "HDMI receiver already registered");
			}

			if (!mWifiP2PReceieverRegistered) {
				Log.v(TAG, "Registering WifiP2P receiver in start()");
				mContext.registerReceiver(mWifiP2PReceiver, new IntentFilter(
						WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
				mWifiP2PReceieverRegistered = true;
			} else {
				Log.v(TAG, "WifiP2P receiver already registered");
			}
		}

	}

	/**
	 * checkScreenCaptureCapability
	 * 
	 * @return true if the screen can be captured, false if it can not be
	 *         captured
	 */
	private boolean checkScreenCaptureCapability() {
		/*
		 * There is no way to check the capability. But we can at least look at
		 * the settings of the activity that is used by the LocalRenderer and
		 * see if the application developer has set the android.view.WindowManager
		 * .FLAG_SECURE flag
		 */

		Activity activity = (Activity) getActivity();
		// With no activity the method falls through to true, so isSafe() reports false and content
		// flagged by isDtcpResource() is refused.
		if (activity != null) {
			if ((android.view.WindowManager.LayoutParams.FLAG_SECURE & activity
					.getWindow().getAttributes().flags) != 0) {
				Log.v(TAG, "FLAG_SECURE is set");
				return false; // screen is protected
			} else
				Log.e(TAG, "FLAG_SECURE is not set");
		}

		return true;
	}

	/* ------------------------------------------------- */

	/*
	 * Observer pattern for ExoPlayer
	 */

	private ExtractorMediaSource.EventListener myEventListener = new ExtractorMediaSource.EventListener() {

		@Override
		public void onLoadError(IOException e) {
			// Marks the renderer as failed and notifies observers; the player itself is not
			// stopped here.
			Log.e(TAG, "onLoadError: was not able to load media",e);
			mutableState().setErrorWithStatus(true, RendererErrorStatus.ERROR_OCCURRED);
			stateChanged();
		}
	};

	/**
	 * Maps player callbacks onto renderer status, duration and available actions, and each state
	 * that changes the status calls stateChanged().
	 */
	private final ExoPlayer.EventListener mListener = new ExoPlayer.EventListener() {

		@Override
		public void onTimelineChanged(Timeline timeline, Object manifest) {
			Log.d(TAG, "onTimelineChanged()");
			// playSupported is true if a start media object exists.
			final boolean playSupported = !timeline.isEmpty();
			mutableState().updateAvailableActions(playSupported, false);
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups,
				TrackSelectionArray trackSelections) {
			Log.d(TAG, "onTracksChanged()");
		}

		@Override
		public void onLoadingChanged(boolean isLoading) {
			Log.d(TAG, "onLoadingChanged()" + isLoading);
		}

		/**
		 * A delay between STATE_BUFFERING and STATE_READY indicates a buffering
		 * delay.
		 * 
		 * STATE_BUFFERING: The player is not able to immediately play from the
		 * current position. This state typically occurs then more data needs to
		 * be loaded.
		 */
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			Log.d(TAG, "onPlayerStateChanged() playWhenReady=" + playWhenReady
					+ " playbackState=" + playbackState);

			// Only the READY case uses this value; BUFFERING leaves the published state untouched.
			RendererStatus state = RendererStatus.TRANSITIONING;
			switch (playbackState) {
			case ExoPlayer.STATE_BUFFERING:
				break;
			case ExoPlayer.STATE_ENDED:
				// Rewinding after the end means a later play() starts from the beginning, and the
				// status becomes STOPPED rather than ended.
				mPlayer.stop();
				mPlayer.seekTo(0);
				mutableState().setStatus(RendererStatus.STOPPED);
				stateChanged();
				break;
			case ExoPlayer.STATE_IDLE:
				long duration = mPlayer.getDuration();
				// C.TIME_UNSET means the duration is unknown; it is published as 0 instead.
				mutableState().setDuration(duration == C.TIME_UNSET ? 0 : duration);
				mutableState().setStatus(RendererStatus.STOPPED);
				mutableState().updateAvailableActions(false, false);
				stateChanged();
				break;
			case ExoPlayer.STATE_READY:
				mutableState().setDuration(
						mPlayer.getDuration() != C.TIME_UNSET ? mPlayer
								.getDuration() : 0);
				// playWhenReady separates playing from paused. With an item set, seeking is
				// enabled because ASSUME_BYTESEEK is true; with no item, seek is offered as false.
				state = playWhenReady ? RendererStatus.PLAYING
						: RendererStatus.PAUSED_PLAYBACK;
				mutableState().setStatus(state);
				mutableState().updateAvailableActions(
						mCurrentItem == null ? false : mCurrentItem
								.canSeekMillis() || mCurrentItem.canSeekBytes()
								|| ASSUME_BYTESEEK,
						false);
				stateChanged();
				break;
			}
		}

		@Override
		public void onPlayerError(ExoPlaybackException error) {
			Log.d(TAG, "onPlayerError() " + error.type);
			// Only the getter that matches error.type is called, because the other getters reject
			// a different error type.
			switch (error.type) {
			case ExoPlaybackException.TYPE_RENDERER:
				Log.d(TAG,
						"onPlayerError() message "
								+ error.getRendererException().getMessage());
				break;
			case ExoPlaybackException.TYPE_SOURCE:
				Log.d(TAG, "onPlayerError() message "
						+ error.getSourceException().getMessage());
				break;
			case ExoPlaybackException.TYPE_UNEXPECTED:
				Log.d(TAG, "onPlayerError() message "
						+ error.getUnexpectedException().getMessage());
				break;
			}

			// Every error type ends the same way: stop, rewind to 0, set the error flag and notify
			// observers.
			mPlayer.stop();
			mPlayer.seekTo(0);
			mutableState().setErrorWithStatus(true,
					RendererErrorStatus.ERROR_OCCURRED);
			stateChanged();

		}

		@Override
		public void onPositionDiscontinuity() {
			Log.d(TAG, "onPositionDiscontinuity()");
		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
			Log.d(TAG, "onPlaybackParametersChanged()");
		}
	};

	private final SimpleExoPlayer.VideoListener mVideoListener = new SimpleExoPlayer.VideoListener() {

		@Override
		public void onVideoSizeChanged(int width, int height,
				int unappliedRotationDegrees, float pixelWidthHeightRatio) {
			Log.d(TAG, "onVideoSizeChanged width=" + width + " height=" + height
					+ "  unappliedRotationDegrees=" + unappliedRotationDegrees
					+ " pixelWidthHeightRatio=" + pixelWidthHeightRatio);
			// These cached values take priority in the size getters until setCurrentMediaItem
			// resets width and height to 0.
			mVideoHeight = height;
			mVideoWidth = width;
			mRotation = unappliedRotationDegrees;
			mWidthToHeight = pixelWidthHeightRatio;
			mutableState().setSize(width, height);
			stateChanged();
		}

		@Override
		public void onRenderedFirstFrame() {
			Log.d(TAG, "onRenderedFirstFrame()");
		}

	};

	/*
	 * Subtitle handling. Currently not more than just logging available text.
	 */
	private class MyTrackSelector extends DefaultTrackSelector {

		public MyTrackSelector(TrackSelection.Factory trackSelectionFactory) {
			super(trackSelectionFactory);
		}

		@Override
		protected TrackSelection selectTextTrack(TrackGroupArray groups,
				int[][] formatSupport, String preferredLanguage,
				String preferredLocaleLanguage, boolean formatInfoDisabled) {
			// Both the preferred and the locale language are replaced by "und" before default
			// selection runs.
			return super.selectTextTrack(groups, formatSupport, "und", "und",
					formatInfoDisabled);
		}
	}

	private TextRenderer.Output textOutput = new TextRenderer.Output() {

		@Override
		public void onCues(List<Cue> cues) {
			// Cues are only logged; nothing is shown on screen.
			for (Cue cue : cues) {
				Log.d(TAG, "onCues() " + cue.text);
			}
		}
	};

	static private final List<ResourceSelectionUtil.RuleSet> mRuleSets = new ArrayList<ResourceSelectionUtil.RuleSet>();
	static {
		ResourceSelectionUtil.populateDtcpRules(mRuleSets);
		Collections.sort(mRuleSets);
	}

	@Override
	protected MediaResource selectPreferredMediaResource(
			MediaObjectMetadata mediaObject) {
		Log.v(TAG, "selectPreferredMediaResource()");

		// Zero is below any score calculateScoreForResource can return, so the first candidate
		// always becomes the provisional result.
		MediaResource result = null;
		int bestScore = 0;
		if (mediaObject == null) {
			return null;
		}
		final MediaType mediaType = mediaObject.getMediaType();

		List<MediaResource> candidates = new ArrayList<MediaResource>();

		Collection<MediaResource> resources = mediaObject.getResources()
				.values();
		Iterator<MediaResource> iter = resources.iterator();

		while (iter.hasNext()) {
			MediaResource resource = iter.next();
			// Only resources whose media type equals the object's type compete.
			if (mediaType == resource.getMediaType()) {
				candidates.add(resource);
			}
		}

		final PremiumResourceSelectionListener resourceSelectionListener = getResourceSelectionListener();
		if (resourceSelectionListener != null) {
			// A listener may choose among the candidates; if it returns null, the scoring below
			// runs instead.
			result = resourceSelectionListener.onSelectResource(candidates);
		}

		if (result == null) {
			for (MediaResource resource : candidates) {
				int currentScore = calculateScoreForResource(resource);

				// The comparison is strict, so on equal scores the earlier candidate wins.
				if (currentScore > bestScore) {
					bestScore = currentScore;
					result = resource;
				}
				// The scan stops at the first score of 100 or more. For example, with scores 2, 50
				// and 120 it returns the third candidate without checking the rest.
				if (bestScore >= 100) {
					// can only do better
					break;
				}
			}
			// A best score of 2 means no rule matched any candidate, because 2 is the default
			// score. In that case the direct media item replaces the result when one exists. With
			// no candidates, bestScore stays 0 and the result is null.
			if ((bestScore == 2) && (mediaObject.getDirectMediaItem() != null)) {
				// Only use the proxy URL, if we have no better choice.
				result = mediaObject.getDirectMediaItem();
			}

		}
		Log.v(TAG, "selectPreferredMediaResource() returning "
				+ (result != null ? result.getUrl() : null));
		return result;
	}

	/**
	 * Returns the score of the first rule that matches in the sorted list, or 2 when none match.
	 */
	private int calculateScoreForResource(MediaResource resource) {
		for (ResourceSelectionUtil.RuleSet next : mRuleSets) {
			if(next.match(resource)) {
				return next.getScore();
			}
		}
		return 2;
	}

	/* ------------------------------------------------- */

	protected ExoLdmr(final Context context, String userAgent) {
		super(context, userAgent);

		// The player and its listeners are set up before the protocols and resources are
		// published, and the receivers are registered last.
		mutableState().setStatus(RendererStatus.NO_MEDIA_PRESENT);

		TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(
				BANDWIDTH_METER);
		mPlayer = ExoPlayerFactory.newSimpleInstance(context,
				new DefaultTrackSelector(trackSelectionFactory));

		mPlayer.addListener(mListener);
		mPlayer.setVideoListener(mVideoListener);
		mPlayer.setTextOutput(textOutput);

		mutableState().setStatus(RendererStatus.NO_MEDIA_PRESENT);

		populateProtocolInfo();
		addResources();
		registerReceivers();
	}

	private void populateProtocolInfo() {
		for (String mimeType : MIME_TYPES) {
			// For example, "video/mp4" becomes "http-get:*:video/mp4:*".
			final String protocol = String.format("http-get:*:%s:*", mimeType);
			protocols().add(protocol);
		}
	}

	private void addResources() {
		resources().add(LocalRenderer.Resource.SCREEN);
		resources().add(LocalRenderer.Resource.AUDIO);
	}

	/**
	 * Use this method to define a video SurfaceView non-null, if you are using
	 * a video SurfaceHolder, or null if you want to disable there display.
	 */
	public void setVideoSurfaceView(SurfaceView videoSurfaceView) {
		// A null view detaches whatever surface the player is currently using, not only a
		// previously set SurfaceView.
		if(videoSurfaceView==null) {
			mPlayer.clearVideoSurface();
		} else {
			mPlayer.setVideoSurfaceView(videoSurfaceView);
		}
	}
	
	/**
	 * Use this method to define a video TextureView or null if you want to
	 * disable there display.
	 */
	public void setVideoTextureView(TextureView videoSurfaceView) {
		if(videoSurfaceView==null) {
			mPlayer.clearVideoSurface();
		} else {
			mPlayer.setVideoTextureView(videoSurfaceView);
		}
	}
	
	/**
	 * Use this method to define a video SurfaceHolder or null if you want to
	 * disable there display.
	 */
	public void setVideoSurfaceHolder(SurfaceHolder videoSurfaceHolder) {
		if(videoSurfaceHolder==null) {
			mPlayer.clearVideoSurface();
		} else {
			mPlayer.setVideoSurfaceHolder(videoSurfaceHolder);
		}
	}
	
	/**
	 * Use this method to define a video Surface or null if you want to disable
	 * there display.
	 */
	public void setVideoSurface(Surface videoSurface) {
		if(videoSurface==null) {
			mPlayer.clearVideoSurface();
		} else {
			mPlayer.setVideoSurface(videoSurface);
		}
	}

	@Override
	protected void onDestroyed() {
		// The player is released here, so none of the playback methods may be used after
		// destruction.
		super.onDestroyed();

		mPlayer.release();

		unregisterReceivers();
	}

	@Override
	public long getPositionMillis() {
		return mPlayer.getCurrentPosition();
	}

	private SeekingTsExtractorWrapper mSeekingTsExtractorWrapper;

	@Override
	public MediaControlResult seekMillis(long pos) {
		Log.d("ExoHttpDataSource", "seekMillis=" + pos);

		// The wrapper also gets the target position when the current item uses it; for other items
		// the field is null and only the player seeks.
		mPlayer.seekTo(pos);

		if (mSeekingTsExtractorWrapper != null) {
			mSeekingTsExtractorWrapper.setSeekPositionMs(pos);
		}

		return MediaControlResult.SUCCESS;
	}

	@Override
	public MediaControlResult setCurrentMediaItem(MediaResource media) {
		Log.d(TAG, "setCurrentMediaItem()");

		// Any running playback is stopped and an earlier error is cleared before the new item is
		// recorded in the state.
		mPlayer.stop();
		mutableState().setErrorWithStatus(false, RendererErrorStatus.OK);
		mutableState().setCurrentItem(media);

		if (media != null) {
			String url = media.getUrl();

			if (media.isDtcpResource()) {
				if (isSafe()) {

					String mime = media.get(MediaResource.RESOURCE_MIME_TYPE);
					// For example, a URL ending in "?id=7" with MIME type "video/mpeg" becomes
					// "?id=7&mime=video/mpeg".
					url += "&mime=";
					url = url + mime;

				} else {
					// When mirroring or screen capture is possible, the item is refused before any
					// source is built and the player is left stopped.
					mutableState().setErrorWithStatus(true,
							RendererErrorStatus.ERROR_OCCURRED);
					stateChanged();
					return MediaControlResult.ACTION_FAILED_RESPONSE;
				}
			}

			Uri uri = Uri.parse(url);

			// Measures bandwidth during playback.
			DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

			// Produces DataSource instances through which media data is loaded.
			DataSource.Factory dataSourceFactory;
			// Produces Extractor instances for parsing the media data.
			ExtractorsFactory extractorsFactory;

			if (media.isDtcpResource()) {
				// Seeking is always assumed to be possible (ASSUME_BYTESEEK).
				if (media.canSeekMillis() || media.canSeekBytes() || ASSUME_BYTESEEK) {
					// The same wrapper instance is returned for every extractor request and is
					// also given to the data source factory. Keeping it in the field lets
					// seekMillis and playFromTimePosition pass positions to it.
					mSeekingTsExtractorWrapper = new SeekingTsExtractorWrapper(
							media);

					extractorsFactory = new ExtractorsFactory() {

						@Override
						public Extractor[] createExtractors() {
							return new Extractor[] { mSeekingTsExtractorWrapper };
						}

					};

					dataSourceFactory = new ExoHttpDataSourceFactory(
							Util.getUserAgent(mContext, mUserAgent),
							bandwidthMeter, mSeekingTsExtractorWrapper);
				}
			} else {
				// Clearing the wrapper makes the seek methods skip it for items that do not use
				// it.
				mSeekingTsExtractorWrapper = null;

				DefaultHttpDataSourceFactory dhds = new DefaultHttpDataSourceFactory(Util.getUserAgent(mContext,
					mUserAgent), bandwidthMeter);

				dataSourceFactory = dhds;
				extractorsFactory = new DefaultExtractorsFactory();
			}

			// This is the MediaSource representing the media to be played.
			ExtractorMediaSource videoSource = new ExtractorMediaSource(uri,
					dataSourceFactory, extractorsFactory, null,
					myEventListener);

			mPlayer.setTextOutput(textOutput);

			// Prepare the player with the source.
			mPlayer.prepare(videoSource);
			mCurrentItem = media;

			// video size is re-negotiated for each MediaResource
			mVideoWidth = 0;
			mVideoHeight = 0;

		} else {
			mutableState().setStatus(RendererStatus.NO_MEDIA_PRESENT);
			mCurrentItem = null;

			// The receivers stay unregistered until registerReceivers() is called again.
			unregisterReceivers();
		}
		return MediaControlResult.SUCCESS;
	}

	@Override
	public MediaControlResult setNextMediaItem(MediaResource media) {
		Log.d(TAG, "setNextMediaItem(" + media + ")");
		// Recorded in the state only; nothing is queued on the player.
		mutableState().setNextItem(media);
		return MediaControlResult.SUCCESS;
	}

	@Override
	public MediaControlResult play() {
		// TRANSITIONING is published at once; PLAYING follows from the READY callback once the
		// player can play.
		mutableState().setStatus(RendererStatus.TRANSITIONING);

		mPlayer.setPlayWhenReady(true);

		stateChanged();

		return MediaControlResult.SUCCESS;
	}

	@Override
	public MediaControlResult playFromTimePosition(long pos) {
		Log.d("ExoHttpDataSource", "playFromTimePosition=" + pos);

		mutableState().setStatus(RendererStatus.TRANSITIONING);
		// needs to be set before prepared event.
		if (mCurrentItem != null) {
			// The size comes from the resource metadata, so observers have a size before the
			// player reports one.
			mutableState().setSize(mCurrentItem.getWidth(), mCurrentItem.getHeight());
		}

		stateChanged();

		// Seek first and then start, so playback begins at pos rather than at the previous
		// position.
		mPlayer.seekTo(pos);

		if (mSeekingTsExtractorWrapper != null) {
			mSeekingTsExtractorWrapper.setSeekPositionMs(pos);
		}

		mPlayer.setPlayWhenReady(true);

		return MediaControlResult.SUCCESS;
	}

	@Override
	public MediaControlResult setPaused(boolean newIsPaused) {
		// The status is not set here; the player's state callback reports PLAYING or
		// PAUSED_PLAYBACK from the new playWhenReady value.
		mPlayer.setPlayWhenReady(!newIsPaused);

		return MediaControlResult.SUCCESS;
	}

	@Override
	public MediaControlResult stop() {
		mPlayer.stop();
		// Rewinding to 0 matches the end-of-stream handling, so the next play() starts from the
		// beginning.
		mPlayer.seekTo(0);

		mutableState().setStatus(RendererStatus.STOPPED);
		mutableState().updateAvailableActions(false, false);

		stateChanged();

		return MediaControlResult.SUCCESS;
	}

	/**
	 * Prefers the size reported by the video listener. Otherwise it reads the format and swaps the
	 * axes for 90 or 270 degrees of rotation; for example, 1920x1080 rotated 90 gives a height of
	 * 1920. Returns 0 when no format is known.
	 */
	public int getVideoHeight() {
		if (mVideoHeight > 0) {
			return mVideoHeight;
		}

		Format format = mPlayer.getVideoFormat();
		if (format != null) {
			if ((format.rotationDegrees == 90)||(format.rotationDegrees == 270)) {
				return format.width;
			}
			return format.height;
		} else {
			return 0;
		}
	}

	/**
	 * Mirror of getVideoHeight: 1920x1080 rotated 270 gives a width of 1080.
	 */
	public int getVideoWidth() {
		if (mVideoWidth > 0) {
			return mVideoWidth;
		}

		Format format = mPlayer.getVideoFormat();
		if (format != null) {
			if ((format.rotationDegrees == 90)||(format.rotationDegrees == 270)) {
				return format.height;
			}
			return format.width;
		} else {
			return 0;
		}
	}

	/**
	 * Prefers the ratio reported by the listener, then the format's pixel ratio, and returns 1
	 * when no format is known.
	 */
	public float getVideoWidthToHeight() {
		if (mWidthToHeight > 0) {
			return mWidthToHeight;
		}

		Format format = mPlayer.getVideoFormat();
		if (format != null) {
			return format.pixelWidthHeightRatio;
		} else {
			return 1f;
		}
	}

}
