package com.samsung.smartview.multimedia;

import com.samsung.smartview.multimedia.model.Media;

/**
 * State of the media renderer (TV) while media is shared.
 */
public interface ITVStateListener {

    void onRendererPlaying(Media media);

    void onRendererStopped();

    void onRendererPaused();

    void onRendererResumed();

    void onMediaRendererOtherDevice();

    void onRendererExitTVIR();

    void mediaRenderingProgress(String currentTime, String durationTime);

    void onRendererVolumeChanged();
}
