/*
 * Callbacks for renderer events of a renderer context. Only the three device events, detected,
 * lost and offline-loaded, also pass a bookmark of the device; every other callback passes just
 * the context and no value, so a listener that needs the new volume, state or metadata has to get
 * it elsewhere, such as from the context. Transport states such as playing, stopped or paused each
 * have their own method rather than one state argument.
 */
package com.pv.twonky.mediacontrol;

/**
 * Receives renderer discovery and state change events of a {@link RendererContext}.
 */
public interface RendererStatusListener {

	void onRendererStatusChanged(RendererContext context);

	void onRendererOfflineLoaded(RendererContext context, Bookmark deviceBookmark);

	void onRendererNoMediaPresent(RendererContext context);

	void onRendererLost(RendererContext context, Bookmark deviceBookmark);

	void onRendererContrastChanged(RendererContext context);

	void onRendererParentalRatingChanged(RendererContext context);

	void onRendererPlaySpeedChanged(RendererContext context);

	void onRendererLoudnessChanged(RendererContext context);

	void onRendererBrightnessChanged(RendererContext context);

	void onRendererErrorStatusChanged(RendererContext context);

	void onRendererVolumeChanged(RendererContext context);

	void onRendererMuteChanged(RendererContext context);

	void onRendererStopped(RendererContext context);

	void onRendererPlaying(RendererContext context);

	void onRendererTransitioning(RendererContext context);

	void onRendererPausedPlayback(RendererContext context);

	void onRendererPausedRecording(RendererContext context);

	void onRendererRecording(RendererContext context);

	void onRendererDetected(RendererContext context, Bookmark deviceBookmark);

	void onRendererMetadataChanged(RendererContext context);

	void onRendererDurationChanged(RendererContext context);

	void onRendererAvailableActionsChanged(RendererContext context);
}
