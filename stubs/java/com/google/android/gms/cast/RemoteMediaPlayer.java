// Stand-in for com.google.android.gms.cast.RemoteMediaPlayer (Play services Cast, not on Maven Central).
// Without a Cast device every request fails with Status.API_NOT_CONNECTED and no media status is known.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

    public interface MediaChannelResult extends Result {
    }

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface OnMetadataUpdatedListener {
        void onMetadataUpdated();
    }

    private static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    private OnStatusUpdatedListener mStatusListener;
    private OnMetadataUpdatedListener mMetadataListener;
    private MediaInfo mMediaInfo;

    public String getNamespace() {
        return NAMESPACE;
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        mStatusListener = listener;
    }

    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
        mMetadataListener = listener;
    }

    private static PendingResult<MediaChannelResult> notConnected() {
        return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return new Status(Status.API_NOT_CONNECTED, "no Cast device");
            }
        });
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        return notConnected();
    }

    /**
     * The media is not kept here, so getMediaInfo stays null after a load.
     */
    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay,
            long playPosition) {
        return notConnected();
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return notConnected();
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return notConnected();
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return notConnected();
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
        return notConnected();
    }

    public MediaStatus getMediaStatus() {
        return null;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public long getStreamDuration() {
        return 0;
    }

    public long getApproximateStreamPosition() {
        return 0;
    }

    /**
     * Messages are dropped here, so neither stored listener is ever called; Play services parses
     * media-channel messages into status and notifies both.
     */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    }
}
