/*
 * Defines the callbacks a local renderer makes when one of its properties changes, one method per
 * property. Each passes the renderer first, so one listener can serve several renderers, and then
 * the values before and after the change, so a listener can react to the difference without
 * keeping its own copy.
 */
package com.pv.twonky.localrenderer;

import com.pv.twonky.mediacontrol.RendererAction;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaResource;

import java.util.Set;

/**
 * Receives the state changes of a {@link LocalRenderer}, each with the old and the new value.
 */
public interface LocalRendererListener {

	void onStateChanged(LocalRenderer renderer, LocalRendererState oldState, LocalRendererState newState);

	void onMuteChanged(LocalRenderer renderer, boolean oldMuteEnabled, boolean newMuteEnabled);

	void onLoudnessChanged(LocalRenderer renderer, boolean oldLoudnessEnabled, boolean newLoudnessEnabled);

	void onVolumeChanged(LocalRenderer renderer, int oldVolume, int newVolume);

	void onBrightnessChanged(LocalRenderer renderer, int oldBrightness, int newBrightness);

	void onContrastChanged(LocalRenderer renderer, int oldContrast, int newContrast);

	/**
	 * Width and height arrive together, both old values before both new ones.
	 */
	void onSizeChanged(LocalRenderer renderer, int oldSizeX, int oldSizeY, int newSizeX, int newSizeY);

	void onParentalRatingChanged(LocalRenderer renderer, int oldParentalRatingThreshold, int newParentalRatingThreshold);

	void onDurationChanged(LocalRenderer renderer, long oldDuration, long newDuration);

	void onStatusChanged(LocalRenderer renderer, RendererStatus oldStatus, RendererStatus newStatus);

	/**
	 * The action sets are passed whole; compare the two to find which actions appeared or
	 * vanished.
	 */
	void onAvailableActionsChanged(LocalRenderer renderer, Set<RendererAction> oldActions, Set<RendererAction> newActions);

	void onBufferingChanged(LocalRenderer renderer, int oldBufferingProgress, int newBufferingProgress);

	void onContentLengthChanged(LocalRenderer renderer, long oldContentLength, long newContentLength);

	void onNextItemChanged(LocalRenderer renderer, MediaResource oldNextItem, MediaResource newNextItem);

	void onCurrentItemChanged(LocalRenderer renderer, MediaResource oldCurrentItem, MediaResource newCurrentItem);

	/**
	 * Unlike the other callbacks this one has no old value, only the current error status.
	 */
	void onErrorStateChanged(LocalRenderer renderer, RendererErrorStatus errorStatus);
}
