/*
 * Gives empty bodies to the RendererStatusListener callbacks so that a subclass overrides only the
 * renderer events it needs. These callbacks pass the RendererContext that raised them, and a few
 * also pass a device bookmark. They carry no changed values, so an override reads the current
 * values from the context, for example with getState, getVolumePercent or isMuted.
 */
package com.pv.twonky.mediacontrol;

/**
 * A convenience base class for implementing the interface {@link RendererStatusListener}.
 * All methods have an empty implementation and need not be overridden by the subclass.
 */
public abstract class RendererStatusAdapter implements RendererStatusListener {

	@Override
	public void onRendererStatusChanged(RendererContext context) {}

	/**
	 * This callback passes a device bookmark along with the context, as onRendererLost and
	 * onRendererDetected do. The empty body discards both.
	 */
	@Override
	public void onRendererOfflineLoaded(RendererContext context, Bookmark deviceBookmark) {}
	
	@Override
	public void onRendererNoMediaPresent(RendererContext context) {}

	@Override
	public void onRendererLost(RendererContext context, Bookmark deviceBookmark) {}

	@Override
	public void onRendererContrastChanged(RendererContext context) {}
	
	@Override
	public void onRendererParentalRatingChanged(RendererContext context) {}
	
	@Override
	public void onRendererPlaySpeedChanged(RendererContext context) {}

	@Override
	public void onRendererLoudnessChanged(RendererContext context) {}

	@Override
	public void onRendererBrightnessChanged(RendererContext context) {}

	/**
	 * An override can read the new error status from the context, since the callback passes only
	 * the context.
	 */
	@Override
	public void onRendererErrorStatusChanged(RendererContext context) {}

	@Override
	public void onRendererVolumeChanged(RendererContext context) {}

	@Override
	public void onRendererMuteChanged(RendererContext context) {}

	@Override
	public void onRendererStopped(RendererContext context) {}

	@Override
	public void onRendererPlaying(RendererContext context) {}

	@Override
	public void onRendererTransitioning(RendererContext context) {}

	@Override
	public void onRendererPausedPlayback(RendererContext context) {}

	@Override
	public void onRendererPausedRecording(RendererContext context) {}

	@Override
	public void onRendererRecording(RendererContext context) {}

	@Override
	public void onRendererDetected(RendererContext context, Bookmark deviceBookmark) {}

	@Override
	public void onRendererMetadataChanged(RendererContext context) {}

	@Override
	public void onRendererDurationChanged(RendererContext context) {}
	
	/**
	 * An override can call getCurrentTransportActions on the context to read the renderer's
	 * current set of actions.
	 */
	@Override
	public void onRendererAvailableActionsChanged(RendererContext context) {}
	
}
