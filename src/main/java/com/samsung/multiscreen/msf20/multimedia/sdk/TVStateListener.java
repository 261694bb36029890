/*
 * Singleton that receives renderer state callbacks and relays each one to every registered
 * RenderingStatusListener. It also keeps the shared RenderedMediaInfo's now-rendering item
 * current, and it holds a Wi-Fi lock and a partial wake lock while media plays.
 * initialize(Context) must run before any lock can be taken; until then both locks are null, and
 * acquire and release only log. A playing event takes both locks. Stopped, other-device and exit
 * events release both locks, notify listeners, then clear the now-rendering item. Pause, resume,
 * progress and volume events are only relayed.
 */
package com.samsung.multiscreen.msf20.multimedia.sdk;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.RenderingStatusListener;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.ITVStateListener;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;

import java.util.ArrayList;
import java.util.List;

public class TVStateListener implements ITVStateListener {

	private static String TAG = TVStateListener.class.getSimpleName();

	/**
	 * Holds each listener at most once; every read and change is guarded by
	 * mSyncRenderingStatusListener.
	 */
	private final List<RenderingStatusListener> mRenderingStatusListener;

	private final Object mSyncRenderingStatusListener;

	private RenderedMediaInfo mRenderedMediaInfo;

	private Context mContext;

	private WifiManager.WifiLock wifiLock;

	private WifiManager wifiManager;

	private PowerManager.WakeLock powerLock;

	private PowerManager powerManager;

	/**
	 * Tag shared by the Wi-Fi lock and the wake lock created in initialize.
	 */
	private final String EDEN_LOCK = "EDENLOCK";

	/**
	 * When true, audio playing events report the item queued in RenderedMediaInfo rather than the
	 * media the renderer sent.
	 */
	private boolean mIs2014TV = false;

	private static TVStateListener tvStateListener = null;
	
	/**
	 * Only stored and exposed through the accessors below; nothing in this class reads it.
	 */
	private boolean updateMiniPlayer = false;

	public boolean isUpdateMiniPlayer() {
		return updateMiniPlayer;
	}

	public void setUpdateMiniPlayer(boolean updateMiniPlayer) {
		this.updateMiniPlayer = updateMiniPlayer;
	}

	public static TVStateListener getInstance() {
		if (tvStateListener == null) {
			tvStateListener = new TVStateListener();
		}
		return tvStateListener;
	}

	private TVStateListener() {
		Log.v(TAG, "TVStateListener");
		mRenderingStatusListener = new ArrayList<RenderingStatusListener>();
		mRenderedMediaInfo = RenderedMediaInfo.getInstance();
		mSyncRenderingStatusListener = new Object();
	}

	/**
	 * Creates both locks without acquiring them. WIFI_MODE_FULL keeps the Wi-Fi radio active, and
	 * PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off.
	 */
	public void initialize(Context context) {
		mContext = context;
		wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
				EDEN_LOCK);
		powerManager = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		powerLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				EDEN_LOCK);
	}

	/**
	 * Android locks are reference-counted by default, so the isHeld check keeps acquires to one
	 * per release. A failed acquire is only logged, and playback goes on without the lock.
	 */
	private void acquireWifiLock() {
		if (wifiLock != null && !wifiLock.isHeld()) {
			try {
				wifiLock.acquire();
				Log.d(TAG, "wifiLock acquired");
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
		} else {
			Log.d(TAG, "wifiLock already acquired");
		}
	}

	/**
	 * The isHeld check avoids the runtime exception Android throws when a lock is released more
	 * times than it was acquired.
	 */
	public void releaseWifiLock() {
		if (wifiLock != null && wifiLock.isHeld()) {
			try {
				wifiLock.release();
				Log.d(TAG, "wifiLock released");
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
		} else {
			Log.d(TAG, "wifiLock already released");
		}
	}

	private void acquirePowerLock() {
		if (powerLock != null && !powerLock.isHeld()) {
			try {
				powerLock.acquire();
				Log.d(TAG, "powerLock acquired");
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
		} else {
			Log.d(TAG, "powerLock already acquired");
		}
	}

	public void releasePowerLock() {
		if (powerLock != null && powerLock.isHeld()) {
			try {
				powerLock.release();
				Log.d(TAG, "powerLock released");
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
		} else {
			Log.d(TAG, "powerLock already released");
		}
	}

	public void setIs2014TV(boolean mIs2014TV) {
		this.mIs2014TV = mIs2014TV;
	}

	/**
	 * The contains check means a listener registered twice still gets each event once.
	 */
	public void registerRenderingStatusListener(
			RenderingStatusListener mRenderingStatusListener) {
		synchronized (mSyncRenderingStatusListener) {
			if (!this.mRenderingStatusListener
					.contains(mRenderingStatusListener)) {
				this.mRenderingStatusListener.add(mRenderingStatusListener);
			}
		}
	}

	public void unregisterRenderingStatusListener(
			RenderingStatusListener mRenderingStatusListener) {
		synchronized (mSyncRenderingStatusListener) {
			if (this.mRenderingStatusListener
					.contains(mRenderingStatusListener)) {
				this.mRenderingStatusListener.remove(mRenderingStatusListener);
			}
		}
	}

	public void clearRenderingStatusListener() {
		synchronized (mSyncRenderingStatusListener) {
			this.mRenderingStatusListener.clear();
		}
	}

	@Override
	public void onRendererPlaying(Media media) {
		Log.d(TAG, "onRendererPlaying ENTRY media: " + media.getName());
		acquirePowerLock();
		acquireWifiLock();
		if (media.getType() == MediaType.AUDIO) {
			if (mIs2014TV) {
				Log.d(TAG, "mIs2014TV " + mIs2014TV);
				MediaItem mediaToRender = mRenderedMediaInfo
						.getMediaItemToRender();
				if (mediaToRender != null) {
					Log.d(TAG, "original media param " + media.getTitle());
					media = mediaToRender.getMedia();
					Log.d(TAG, "updated media " + media.getTitle());
				}
			}
			mRenderedMediaInfo.setNowRenderingMediaItem(new MediaItem(media,
					MediaItem.PlayMode.QUEUE_MODE));
		} else {
			MediaItem mediaToRender = mRenderedMediaInfo
					.getMediaItemToRender();
			if (mediaToRender != null) {
				mRenderedMediaInfo.setNowRenderingMediaItem(new MediaItem(
						media, mediaToRender.getPlayMode()));
			}
		}
		// Listeners run while the monitor is held. A listener must not register or unregister from
		// inside a callback, because changing the ArrayList during this loop makes its iterator
		// throw ConcurrentModificationException.
		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener mRenderingStatusListeners : mRenderingStatusListener) {
				mRenderingStatusListeners.onRendererPlaying(media);
			}
		}
	}

	@Override
	public void onRendererStopped() {
		Log.d(TAG, "onRendererStopped ENTRY");
		releaseWifiLock();
		releasePowerLock();
		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener mRenderingStatusListeners : mRenderingStatusListener) {
				mRenderingStatusListeners.onRendererStopped();
			}
		}
		mRenderedMediaInfo.setNowRenderingMediaItem(null);
	}

	@Override
	public void onRendererPaused() {
		Log.v(TAG, "onRendererPaused ENTRY");
		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener mRenderingStatusListeners : mRenderingStatusListener) {
				mRenderingStatusListeners.onRendererPaused();
			}
		}
	}

	@Override
	public void onRendererResumed() {
		Log.v(TAG, "onRendererResumed ENTRY");
		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener mRenderingStatusListeners : mRenderingStatusListener) {
				mRenderingStatusListeners.onRendererResumed();
			}
		}
	}

	@Override
	public void onMediaRendererOtherDevice() {
		Log.v(TAG, "onMediaRendererOtherDevice ENTRY");
		releaseWifiLock();
		releasePowerLock();
		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener mRenderingStatusListeners : mRenderingStatusListener) {
				mRenderingStatusListeners.onMediaRendererOtherDevice();
			}
		}
		mRenderedMediaInfo.setNowRenderingMediaItem(null);
	}

	@Override
	public void onRendererExitTVIR() {
		Log.v(TAG, "onRendererExitTVIR ENTRY");
		releaseWifiLock();
		releasePowerLock();
		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener mRenderingStatusListeners : mRenderingStatusListener) {
				mRenderingStatusListeners.onRendererExitTVIR();
			}
		}
		mRenderedMediaInfo.setNowRenderingMediaItem(null);
	}

	@Override
	public void mediaRenderingProgress(String currentTime, String durationTime) {
		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener mRenderingStatusListeners : mRenderingStatusListener) {
				mRenderingStatusListeners.mediaRenderingProgress(currentTime,
						durationTime);
			}
		}
	}

	@Override
	public void onRendererVolumeChanged() {
		Log.v(TAG, "onRendererVolumeChanged ENTRY");
		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener mRenderingStatusListeners : mRenderingStatusListener) {
				mRenderingStatusListeners.onRendererVolumeChanged();
			}
		}
	}
}
