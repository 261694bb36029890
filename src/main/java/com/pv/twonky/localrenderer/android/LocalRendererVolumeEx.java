package com.pv.twonky.localrenderer.android;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.localrenderer.LocalRendererState;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.util.Log;

public abstract class LocalRendererVolumeEx extends LocalRenderer {

	private static final String TAG = LocalRendererVolumeEx.class.getSimpleName();

	private AudioManager mAudioMgr;
	private int mMaxVolume;
	private final ContentObserver mContentObserver;

	protected LocalRendererVolumeEx(final Context ctx, String friendlyName) {
		super(ctx, friendlyName);

		mAudioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if(mAudioMgr != null) {
			// initialize max volume
			mMaxVolume = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			Log.d(TAG, "LocalRendererVolumeEx() max volume=" + mMaxVolume);
			// A zero maximum would divide by zero in the percent conversions, so the manager is
			// dropped and the set calls return FAILED.
			if(mMaxVolume<=0) {
				mAudioMgr = null;	// error occured
			}
		}
		// register content observer with system settings
		mContentObserver = new ContentObserver(new Handler(ctx.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				// we should verify the true volume or mute state on system
				refreshVolume();
			}
		};
		// Volume changes arrive as system settings changes. Observing all descendants catches
		// them, and the observer must be unregistered in onDestroyed.
		ctx.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mContentObserver);

		// initial state
		refreshVolume();
	}

	private void refreshVolume() {
		if(mAudioMgr == null) {
			return;
		}
		notifyVolume(isActuallyMuted(), getRealVolume());
	}

	private void notifyVolume(final boolean muted, final int volume) {
		if(volume != mutableState().getVolume() || muted != mutableState().isMuted()) {
			mutableState().setVolume(volume);
			mutableState().setMuted(muted);
			stateChanged();
		}
	}

	private boolean isActuallyMuted() {
		return mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
	}

	private int getRealVolume() {
		// Device steps to percent. For example, 7 of 15 gives round(46.67), which is 47.
		final int ret = Math.round(mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / mMaxVolume);
		// At device volume 0, the last known percent is kept so that unmuting restores it.
		return ret > 0 ? ret : mutableState().getVolume(); // avoid going to 0% when muted
	}

	@Override
	protected void onDestroyed() {
		super.onDestroyed();
		if(mContentObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mContentObserver);
		}
	}

	@Override
	public LocalRendererState getState() {
		refreshVolume();
		return super.getState();
	}

	@Override
	public MediaControlResult setVolume(int volume) {
		Log.d(TAG,"setVolume() volume=" + volume);
		// adjust volume
		if(volume < 0) {
			volume = 0;
		} else if(volume > 100) {
			volume = 100;
		}
		if(mAudioMgr == null){
			return MediaControlResult.FAILED;
		}
		// change volume
		setVolume(false, volume);
		return MediaControlResult.SUCCESS;
	}

	@Override
	public MediaControlResult setMuted(boolean muted) {
		Log.d(TAG,"setMuted() muted=" + muted);
		if(mAudioMgr == null){
			return MediaControlResult.FAILED;
		}
		// change mute
		final boolean curMuted = isActuallyMuted();
		if(curMuted == muted) {
			// make sure state is updated
			refreshVolume();
		} else {
			// Muting writes 0 to the stream but keeps the reported percent.
			setVolume(muted, getRealVolume());	// with current volume
		}
		return MediaControlResult.SUCCESS;
	}

	private void setVolume(final boolean muted, final int requestedVolume /* from 0 to 100 */) {
		// change volume
		final int volume;
		if(mMaxVolume < 50) {
			// low range: step from the current device volume towards the requested one
			final int deviceNow = getRealVolume(); // current volume in percent, from 0 to 100
			// Example: max 15, device at 47%, request 60%. round(7.05) + round(13/6.67) = 7 + 2 =
			// 9 steps.
			volume = Math.round(mMaxVolume * deviceNow/100f) +
					Math.round((requestedVolume-deviceNow)/(100f/mMaxVolume)); // add the change converted to device range
		} else {
			// Ceiling division. With max 60, a 1% request gives (60+99)/100 = 1 step, so any
			// nonzero request stays audible.
			volume = (requestedVolume*mMaxVolume+99)/100; // to avoid Math.round making 25% volume to 0 for 20 volume range
		}
		// Reports the percent the chosen step actually maps to, not the requested value.
		final int realVolume = Math.round(volume * 100f / mMaxVolume);
		mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, muted ? 0 : volume, 0);
		notifyVolume(muted, realVolume);
	}

}
