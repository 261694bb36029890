/*
 * Singleton layer over MediaShareWrapper that reports a casting event before sending a queued
 * media item to the TV renderer. The constructor caches the analytics, KPI and rendered-media
 * singletons. initialize only passes the TV state listener to the parent. sendMedia(MediaItem,
 * ...) logs to analytics and KPI, then hands the inner Media to the parent's send and returns its
 * result.
 */
package com.samsung.multiscreen.msf20.multimedia.sdk;

import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.multimedia.ITVStateListener;
import com.samsung.smartview.multimedia.MediaShareWrapper;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;

public class MultiMediaWrapper extends MediaShareWrapper {

	private final static String TAG = MultiMediaWrapper.class.getSimpleName();

	private static MultiMediaWrapper mMultiMediaWrapper = null;

	private AnalyticsManager mAnalyticsManager;

	private RenderedMediaInfo mRenderedMediaInfo;

	private KpiService mKpiService;

	/**
	 * The instance is built on the first call and reused afterwards, so the cached service
	 * singletons are fetched once.
	 */
	public static MultiMediaWrapper getInstance() {
		Log.v(TAG, "MultiMediaWrapper getInstance ENTRY");
		if (mMultiMediaWrapper == null) {
			mMultiMediaWrapper = new MultiMediaWrapper();
		}
		return mMultiMediaWrapper;
	}

	private MultiMediaWrapper() {
		Log.v(TAG, "MultiMediaWrapper ENTRY");
		mRenderedMediaInfo = RenderedMediaInfo.getInstance();
		mAnalyticsManager = AnalyticsManager.getInstance();
		mKpiService = KpiService.getInstance();
	}

	@Override
	public boolean initialize(ITVStateListener mTvStateListener) {
		return super.initialize(mTvStateListener);
	}

	/**
	 * This action will handle sending media to the renderer.
	 *
	 * @param mediaItem
	 *            represents the media item to be casted to the TV.
	 * @return - True if the Media was sent to TV successfully
	 */
	public boolean sendMedia(MediaItem mediaItem,
			MultiMediaControlHandler<PlayMediaResult> callBack) {
		Log.i(TAG, "sendMedia ENTRY");
		Log.i(TAG, "playMode " + mediaItem.getPlayMode() + " type "
				+ mediaItem.getMedia().getType() + " media "
				+ mediaItem.getMedia().getTitle());
		// Both reports are made before the send, so they are recorded whether or not sending
		// succeeds.
		mAnalyticsManager.sendCastingEvent(mediaItem.getMedia().getType()
				.toString());
		// Payload is mt= plus the media type's string and a semicolon, then t= plus the KPI
		// service's current date-time; a type printing as PHOTO gives mt=PHOTO;t= followed by the
		// timestamp.
		StringBuffer params = new StringBuffer()
				.append("mt="
						+ mediaItem.getMedia().getType()
								.toString().concat(";"))
				.append("t="
						+ mKpiService
								.getCurrentDateTime());
		mKpiService
				.sendLog(
						SmartViewConstants.KPI_EVENT.EVENT_CASTING.id,
						SmartViewConstants.KPI_EVENT.EVENT_CASTING.name,
						params.toString());
		// Only the inner Media reaches the superclass overload, so the item's play mode is used
		// here for nothing but the log line.
		return sendMedia(mediaItem.getMedia(), callBack);
	}
}
