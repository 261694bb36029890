/*
 * Implements LocalRendererListener with empty methods, so a listener can extend it and override
 * only the events it needs, as GoogleCastService does for status changes.
 */
package com.pv.twonky.localrenderer;

import com.pv.twonky.mediacontrol.RendererAction;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaResource;

import java.util.Set;

/**
 * Not abstract, so it can also be instantiated directly as a listener that ignores every event.
 */
public class LocalRendererAdapter implements LocalRendererListener {

	/**
	 * Each callback receives the renderer that changed plus the old and new value; these defaults
	 * ignore both.
	 */
	@Override
	public void onStateChanged(LocalRenderer renderer,
			LocalRendererState oldState, LocalRendererState newState) {
	}

	@Override
	public void onMuteChanged(LocalRenderer renderer, boolean oldMuteEnabled,
			boolean newMuteEnabled) {
	}

	@Override
	public void onLoudnessChanged(LocalRenderer renderer,
			boolean oldLoudnessEnabled, boolean newLoudnessEnabled) {
	}

	@Override
	public void onVolumeChanged(LocalRenderer renderer, int oldVolume,
			int newVolume) {
	}

	@Override
	public void onBrightnessChanged(LocalRenderer renderer, int oldBrightness,
			int newBrightness) {
	}

	@Override
	public void onContrastChanged(LocalRenderer renderer, int oldContrast,
			int newContrast) {
	}

	@Override
	public void onSizeChanged(LocalRenderer renderer, int oldSizeX,
			int oldSizeY, int newSizeX, int newSizeY) {
	}

	@Override
	public void onParentalRatingChanged(LocalRenderer renderer,
			int oldParentalRatingThreshold, int newParentalRatingThreshold) {
	}

	@Override
	public void onDurationChanged(LocalRenderer renderer, long oldDuration,
			long newDuration) {
	}

	/**
	 * GoogleCastService overrides this one to drop a device whose renderer reports CONTACT_LOST.
	 */
	@Override
	public void onStatusChanged(LocalRenderer renderer,
			RendererStatus oldStatus, RendererStatus newStatus) {
	}

	@Override
	public void onAvailableActionsChanged(LocalRenderer renderer,
			Set<RendererAction> oldActions, Set<RendererAction> newActions) {
	}

	@Override
	public void onBufferingChanged(LocalRenderer renderer,
			int oldBufferingProgress, int newBufferingProgress) {
	}

	@Override
	public void onContentLengthChanged(LocalRenderer renderer,
			long oldContentLength, long newContentLength) {
	}

	@Override
	public void onNextItemChanged(LocalRenderer renderer,
			MediaResource oldNextItem, MediaResource newNextItem) {
	}

	@Override
	public void onCurrentItemChanged(LocalRenderer renderer,
			MediaResource oldCurrentItem, MediaResource newCurrentItem) {
	}

	/**
	 * Unlike the other callbacks, this one receives only the current error status, not an old and
	 * new pair.
	 */
	@Override
	public void onErrorStateChanged(LocalRenderer renderer,
			RendererErrorStatus errorStatus) {
	}

}
