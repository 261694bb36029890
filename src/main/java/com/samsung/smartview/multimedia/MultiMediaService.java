/*
 * Service-registry entry for sharing local media with the TV. It offers a control executor,
 * playback commands whose outcomes come back through handlers, TV volume control, renderer
 * resolution and a queue manager.
 */
package com.samsung.smartview.multimedia;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.multimedia.control.MultiMediaControlExecutor;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;

/**
 * Shares local media with the TV renderer: play, pause, seek, stop, volume, resolution.
 */
public interface MultiMediaService extends ServiceRegistryItem {

    String getMobileIp();

    MultiMediaControlExecutor getControlExecutor();

    boolean playLocalItem(Media media, MultiMediaControlHandler<PlayMediaResult> handler);

    void pauseItem(MultiMediaControlHandler<Boolean> playHandler);

    void resumeItem(MultiMediaControlHandler<Boolean> playHandler);

    /**
     * millis is the seek target in milliseconds.
     */
    void seekItem(MultiMediaControlHandler<Boolean> playHandler, long millis);

    void playItem(MultiMediaControlHandler<Boolean> playHandler);

    void stopItem(MultiMediaControlHandler<Boolean> stopHandler);

    int getTVVolume();

    int nextVolumeLevel(int volumeChangeDirection);

    /**
     * This method and cancelRunningVolumeRequest let a caller check for an outstanding volume
     * request and drop it before issuing another.
     */
    boolean isVolumeRequestRunning();

    void cancelRunningVolumeRequest();

    boolean setTVVolume(int volume);

    void setRendererResolution(boolean isUltraHD);

    /**
     * The URL is delivered asynchronously to onResult rather than returned.
     */
    void getMediaUrl(MultiMediaControlHandler<String> onResult);

    /**
     * The answer comes back through the handler, not as a return value.
     */
    void isMediaPlaying(MultiMediaControlHandler<Boolean> handler);

    boolean isReady();

    MultiMediaQueueManager getQueueManager();
}
