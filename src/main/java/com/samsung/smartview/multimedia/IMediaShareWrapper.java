/*
 * Declares the media-sharing side that works with the TV renderer. It starts and stops a local
 * media server and sets renderer options from a TVINFO. It sends a media item, then pauses, seeks,
 * resumes or stops it, and reports volume and renderer state.
 */
package com.samsung.smartview.multimedia;

import com.pv.twonky.mediacontrol.RendererState;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

/**
 * Sharing local media with the connected TV: the local media server, the renderer options and
 * the playback commands.
 */
public interface IMediaShareWrapper {

    boolean isServerStarted();

    /**
     * The outcome arrives later through the callback as a Boolean, not as a return value.
     */
    void startServer(IMediaServerStartResult<Boolean> mediaServerStartResult);

    void stopServer();

    void setTwonkyOption(TVINFO tvInfo);

    boolean setVolume(int volumeValue);

    int getVolume();

    /**
     * Besides the boolean return, the handler receives a PlayMediaResult, which carries the UPnP
     * error code and text when the push failed.
     */
    boolean sendMedia(Media media, MultiMediaControlHandler<PlayMediaResult> handler);

    void setMediaType(MediaTypeConstants mediaTypeConstants);

    boolean setTVResolution(TVResolutionOptions tvResolutionOptions);

    void pauseItem(MultiMediaControlHandler<Boolean> handler);

    /**
     * pointInMillis is the target position in milliseconds.
     */
    void seekItem(MultiMediaControlHandler<Boolean> handler, long pointInMillis);

    void resumeItem(MultiMediaControlHandler<Boolean> handler);

    void stopItem(MultiMediaControlHandler<Boolean> handler);

    RendererState getState();

    Media getNowPlayingMedia();

    MultiMediaTVListener.TVRenderListener.TVRenderState getTVRenderState();

    void setNowPlayingItemForceFull(Media curMedia);
}
