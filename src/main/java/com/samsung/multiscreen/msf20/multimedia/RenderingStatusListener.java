package com.samsung.multiscreen.msf20.multimedia;

import com.samsung.smartview.multimedia.model.Media;

/**
 * Receives the TV renderer's state changes relayed by TVStateListener.
 */
public interface RenderingStatusListener {

	void onRendererPlaying(Media media);

	void onRendererStopped();

	void onRendererPaused();

	void onRendererResumed();

	void onMediaRendererOtherDevice();

	void onRendererExitTVIR();

	void mediaRenderingProgress(String currentTime, String durationTime);

	void onRendererVolumeChanged();
}
