package com.pv.twonky.localrenderer.android;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererAction;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.utils.MediaTypeUtil;
import com.pv.util.Log;
import com.pv.util.ThreadUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes capabilities through the inherited resources(), protocols() and properties()
 * collections, and keeps playback state in mutableState(). State changes become visible to
 * listeners through stateChanged(), which is mostly reached through notifyChanged.
 */
public class GoogleCastLdmr extends LocalRenderer {
    private static final String TAG = GoogleCastLdmr.class.getSimpleName();

    private final ConnectionCallbacks mConnectionCallbacks = new ConnectionCallbacks();
    private final ConnectionFailedListener mConnectionFailedListener = new ConnectionFailedListener();
    /**
     * One worker thread runs the post-launch task and the mediaEnded task on API 11 and later, so
     * their blocking calls do not run on the Cast callback thread and queued tasks run one after
     * another rather than in parallel.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Read from the route extras in the constructor. It can be null, so the constructor checks it
     * before reading capabilities or the IP address. It is later passed to the Cast options
     * builder in connectToChromeCast.
     */
    private final CastDevice mDevice;
    private final MediaRouter.RouteInfo mRoute;
    private final MediaRouter mRouter;
    /**
     * Stays null until connectToChromeCast runs. checkConnection treats a null client as the first
     * missing step and, when asked to reconnect, reselects the route instead of building a client
     * itself.
     */
    private GoogleApiClient mApiClient = null;
    private RemoteMediaPlayer mRemoteMediaPlayer = null;
    private TwonkyCustomChannel mCustomChannel = null;
    /**
     * Holds the application id passed to launchApplication. The constructor replaces it with the
     * default media receiver id when the device is audio-only.
     */
    private String mReceiverAppId = null;
    private boolean mApplicationConnected = false;
    /**
     * Set when the client connection is suspended. The next onConnected then rebuilds only the
     * player and the custom channel, without launching the receiver application again.
     */
    private boolean mWaitingToReconnect = false;
    /**
     * Becomes true when the remote player reports a non-null MediaStatus and false when it reports
     * null. While it is false, seekMillis, setVolume and setMuted only store their values as
     * pending, and setPaused and stop refuse to act.
     */
    private boolean mActiveMediaSession = false;
    /**
     * Null means nothing is pending. These boxed values are set when volume or mute is requested
     * before the device is ready, and cleared once the request is sent to the device.
     */
    private Integer mPendingVolume = null;
    private Boolean mPendingMute = null;
    /**
     * Zero means no pending seek. playFromTimePosition stores the requested position here when the
     * connection is not ready and resets it to 0 once it is. While the value is above zero,
     * getPositionMillis reports it instead of asking the player.
     */
    private long mPendingSeekPosition;
    /**
     * Shared between stop() and the custom channel's "stopped" message handler, so either the stop
     * result callback or that message can release a caller blocked in stop(). Both sides count
     * down only while the count is above zero.
     */
    private CountDownLatch mStopCountDownLatch;

    /**
     * A value in seconds. Every await in this class pairs it with TimeUnit.SECONDS, so a blocked
     * caller waits at most 30 seconds.
     */
    private static final long DEFAULT_UPNP_TIMEOUT = 30;

    /**
     * Audio only device if it has the capability to open audio-only apps but does not have any display
     */
    public GoogleCastLdmr(Context context, String receiverAppId, MediaRouter.RouteInfo route, MediaRouter router, String serviceName) {
        super(context, serviceName);

        mRoute = route;
        mRouter = router;
        // Returns the CastDevice carried in the route's extras, or null when the extras hold none,
        // which is why the code below checks for null before each use.
        mDevice = CastDevice.getFromBundle(route.getExtras());
        mReceiverAppId = receiverAppId;

        boolean audioOnly = false;
        if (null != mDevice) {
            // For example, with caps = 4 only bit 2 is set, so the device has audio but no video
            // and audioOnly becomes true. With caps = 5, bit 0 is also set and audioOnly stays
            // false.
            int caps = mDevice.getCapabilities();

            // audio output (bit 2) without video output (bit 0)
            if (0 != (caps >> 2 & 1)) {
                if (0 == (caps & 1)) {
                    audioOnly = true;
                }
            }
        }

        // Audio is advertised for every device, including audio-only ones, so these protocol
        // strings are added unconditionally. Each string follows the UPnP protocolInfo layout
        // protocol:network:contentType:additionalInfo.
        resources().add(Resource.AUDIO);
        protocols().add("http-get:*:audio/x-aac:*");
        protocols().add("http-get:*:audio/aac:*");
        protocols().add("http-get:*:audio/mp3:*");
        protocols().add("http-get:*:audio/mp4:*");
        protocols().add("http-get:*:audio/mpeg:*");
        protocols().add("http-get:*:audio/x-wav:*");
        protocols().add("http-get:*:audio/wav:*");
        protocols().add("http-get:*:audio/x-m4a:*");
        protocols().add("http-get:*:audio/3gpp:*");
        protocols().add("http-get:*:application/x-ogg:*");
        protocols().add("http-get:*:application/ogg:*");
        protocols().add("http-get:*:audio/ogg:*");
        protocols().add("http-get:*:audio/x-flac:*");

        // Video content types are advertised only when the device is not audio-only. Removing this
        // check would let controllers send video to a speaker that has no display.
        if(!audioOnly) {
            resources().add(Resource.SCREEN);
            protocols().add("http-get:*:video/mpeg:*");
            protocols().add("http-get:*:video/mpeg4:*");
            protocols().add("http-get:*:video/mp4:*");
            protocols().add("http-get:*:video/x-m4v:*");
            protocols().add("http-get:*:video/webm:*");
            protocols().add("http-get:*:video/vnd.mpeg.dash.mpd:*");
            protocols().add("http-get:*:application/dash+xml:*");
            protocols().add("http-get:*:text/xml:*");
            protocols().add("http-get:*:application/vnd.ms-sstr+xml:*");
            protocols().add("http-get:*:application/x-mpegURL:*");
            protocols().add("http-get:*:vnd.apple.mpegURL:*");
            protocols().add("http-get:*:application/vnd.apple.mpegurl:*");
            protocols().add("http-get:*:video/3gpp:*");
            protocols().add("http-get:*:video/quicktime:*");
        }

        // Image types share the same audio-only guard. Image items are not loaded into the
        // RemoteMediaPlayer; playFromTimePosition routes them to the custom channel.
        if(!audioOnly) {
            resources().add(Resource.SCREEN);
            protocols().add("http-get:*:image/x-ms-bmp:*");
            protocols().add("http-get:*:image/bmp:*");
            protocols().add("http-get:*:image/png:*");
            protocols().add("http-get:*:image/jpeg:*");
            protocols().add("http-get:*:image/gif:*");
            protocols().add("http-get:*:image/webp:*");
        }

        if (null != mDevice) {
            // getIpAddress() returns an InetAddress; its textual host address is published as the
            // DmrPropProxyTargetAddress property.
            String ipAddress = mDevice.getIpAddress()
                                      .getHostAddress();
            Log.d(TAG, "GoogleCastLdmr() " + ipAddress);
            properties().addValue("DmrPropProxyTargetAddress", ipAddress);
        }

        properties().addValue("DmrPropStatus", RendererErrorStatus.OK.name());

        // Starts from full volume, unmuted, and no media present. notifyChanged also recomputes
        // the available actions, so listeners receive a complete initial state.
        mutableState().setVolume(100);
        mutableState().setMuted(false);
        notifyChanged(RendererStatus.NO_MEDIA_PRESENT, false);

        if (audioOnly) {
            // Audio-only devices launch the default media receiver application instead of the
            // caller's receiver id, so the application id passed to the constructor is not used
            // for them.
            mReceiverAppId = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;
        }
    }

    /**
     * Receives application status, disconnect and volume events for mApiClient. It is registered
     * through the Cast options built in connectToChromeCast.
     */
    private final Cast.Listener mCastClientListener = new Cast.Listener() {
        @Override
        public void onApplicationStatusChanged() {
            Log.d(TAG, "Cast.Listener.onApplicationStatusChanged");
            // checkConnection(false) is true only when the client, application, player and custom
            // channel are all ready. An empty application status while the application is still
            // marked connected is taken to mean the application has gone away.
            if (checkConnection(false) == true) {
                String applicationStatus = Cast.CastApi.getApplicationStatus(mApiClient);
                Log.d(TAG, "onApplicationStatusChanged: " + applicationStatus);
                if ((TextUtils.isEmpty(applicationStatus)) && (true == isApplicationConnected())) {
                    Log.d(TAG, "Disconnected from application");
                    setApplicationConnected(false);
                    notifyChanged(RendererStatus.STOPPED, false);
                }
            } else {
                Log.w(TAG, "Not connected to an application");
                if (true == isApplicationConnected()) {
                    setApplicationConnected(false);
                    notifyChanged(RendererStatus.STOPPED, false);
                }
            }
        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            Log.d(TAG, "Cast.Listener.onApplicationDisconnected()");
            // The flag is cleared and STOPPED is reported before teardown, so checkConnection
            // already fails while the player and custom channel are being removed.
            setApplicationConnected(false);
            notifyChanged(RendererStatus.STOPPED, false);
            teardownRemoteMediaPlayer();
            teardownCustomChannel();
        }

        @Override
        public void onVolumeChanged() {
            Log.d(TAG, "Cast.Listener.onVolumeChanged()");
            if (checkConnection(false) == true) {
                // The Cast volume is a 0.0 to 1.0 double; it is scaled to 0..100 and truncated, so
                // 0.557 becomes 55.
                int volume = (int) (Cast.CastApi.getVolume(mApiClient) * 100.0);

                // Volume and mute are compared separately and each change calls stateChanged, so a
                // single event that changes both produces two notifications, while an unchanged
                // value produces none.
                if (volume != mutableState().getVolume()) {
                    Log.d(TAG, "onVolumeChanged volume " + volume);
                    mutableState().setVolume(volume);
                    stateChanged();
                }

                boolean muted = Cast.CastApi.isMute(mApiClient);

                if (muted != mutableState().isMuted()) {
                    Log.d(TAG, "onVolumeChanged mute " + muted);
                    mutableState().setMuted(muted);
                    stateChanged();
                }
            } else {
                Log.d(TAG, "onVolumeChanged: Not connected to an application");
            }
        }
    };

    /**
     * Handles the result of mApiClient.connect() and reconnect(). A fresh connection leads to
     * launching the receiver application; a resumed one only rebuilds local objects.
     */
    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnected(Bundle connectionHint) {
            Log.d(TAG, "ConnectionCallbacks.onConnected()");
            // After a suspension, the receiver application is still treated as connected, because
            // mApplicationConnected is not cleared when the connection is suspended. Only the
            // player and the custom channel are rebuilt, and they are registered again with the
            // client.
            if (mWaitingToReconnect) {
                createRemoteMediaPlayer();
                createCustomChannel();
            } else {
                Log.d(TAG, "ConnectionCallbacks.onConnected()");
                connectToReceiverApplication();
            }

            // Cleared after either branch, so a later unrelated connect goes through the launch
            // path again.
            mWaitingToReconnect = false;
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.d(TAG, "ConnectionCallbacks.onConnectionSuspended()");
            mWaitingToReconnect = true;
        }
    }

    /**
     * A failed connect tears everything down. disconnectChromeCast reports STOPPED first, and then
     * CONTACT_LOST replaces it, so listeners see both status updates in that order.
     */
    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Log.d(TAG, "ConnectionFailedListener.onConnectionFailed()");

            mWaitingToReconnect = false;
            disconnectChromeCast();

            notifyChanged(RendererStatus.CONTACT_LOST, false);
        }
    }

    /**
     * Central point for publishing status. It writes the status and the error flag, recomputes the
     * available actions and calls stateChanged. hasError true maps to ERROR_OCCURRED; otherwise
     * the error status is OK.
     */
    private void notifyChanged(RendererStatus status, boolean hasError) {
        Log.d(TAG, "notifyChanged, status: " + status + " error: " + hasError);

        RendererErrorStatus errStatus = RendererErrorStatus.OK;

        if (hasError) {
            errStatus = RendererErrorStatus.ERROR_OCCURRED;
        }

        mutableState().setStatus(status);
        mutableState().setErrorWithStatus(hasError, errStatus);

        boolean toggle = true;
        // The first argument to updateAvailableActions is false only when the current item
        // resolves to IMAGE, either directly or, for an UNKNOWN type, through its protocol string.
        // With no current item it stays true.
        MediaResource mr = mutableState().getCurrentItem();

        if (mr != null) {
            MediaType type = mr.getMediaType();

            if (type == MediaType.UNKNOWN) {
                type = getMediaTypeFromProtocol(getProtocol(mr));
            }

            if (type == MediaType.IMAGE) {
                toggle = false;
            }
        }

        mutableState().updateAvailableActions(toggle, false);
        stateChanged();
    }

    /**
     * Resolves a protocol string in three steps: the item's protocolInfo, then a protocol parsed
     * from the URL, then one derived from the URL through parseProtocolFromHeader. Each fallback
     * runs only if the previous result is null or empty. The result can still be empty when all
     * three steps fail.
     */
    private String getProtocol(MediaResource mr) {
        String mediaProtocol = null;

        if (null == mr) {
            return null;
        }

        mediaProtocol = mr.getProtocolInfo();

        String url = mr.getUrl();
        if (TextUtils.isEmpty(mediaProtocol)) {
            Log.v(TAG, "Parsing url as there was no protocol info");
            mediaProtocol = MediaTypeUtil.parseProtocolFromUrl(url);
        }

        if (TextUtils.isEmpty(mediaProtocol)) {
            mediaProtocol = MediaTypeUtil.parseProtocolFromHeader(url);
        }

        return mediaProtocol;
    }

    /**
     * Matching is a case-insensitive substring search in a fixed order. For example,
     * "http-get:*:video/mp4:*" gives VIDEO, "http-get:*:audio/mp4:*" gives AUDIO,
     * "http-get:*:image/png:*" gives IMAGE, and "http-get:*:application/ogg:*" falls through to
     * UNKNOWN. A string containing both words resolves as VIDEO, because video is tested first.
     */
    private MediaType getMediaTypeFromProtocol(String protocol) {
        if (TextUtils.isEmpty(protocol)) {
            return MediaType.UNKNOWN;
        }

        if (protocol.toLowerCase()
                    .contains("video")) {
            return MediaType.VIDEO;
        } else if (protocol.toLowerCase()
                           .contains("audio")) {
            return MediaType.AUDIO;
        } else if (protocol.toLowerCase()
                           .contains("image")) {
            return MediaType.IMAGE;
        }

        return MediaType.UNKNOWN;
    }

    private boolean isApplicationConnected() {
        return mApplicationConnected;
    }

    /**
     * Writes and logs only when the value actually changes, so repeated calls with the same value
     * leave no log line.
     */
    private void setApplicationConnected(boolean applicationConnected) {
        if (mApplicationConnected != applicationConnected) {
            Log.v(TAG, "setApplicationConnected: " + applicationConnected);
            mApplicationConnected = applicationConnected;
        }
    }

    /**
     * Negated view of mActiveMediaSession, used as the gate in seekMillis, setPaused, stop,
     * setVolume and setMuted.
     */
    private boolean isInactiveMediaSession() {
        return !mActiveMediaSession;
    }

    private void setActiveMediaSession(boolean activeMediaSession) {
        if (activeMediaSession != mActiveMediaSession) {
            Log.d(TAG, "setActiveMediaSession: " + activeMediaSession);
            mActiveMediaSession = activeMediaSession;
        }
    }

    /**
     * Select the route to the Chromecast. This should make the call to connect
     * the rendering device
     */
    private void selectRouteToChromeCast() {
        Log.d(TAG, "selectRouteToChromeCast");
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRouter.selectRoute(mRoute);
            }
        });
    }

    /**
     * Connects to Chrome cast device (does not start/ join app)
     */
    public void connectToChromeCast() {
        Log.d(TAG, "connectToChromeCast");
        if (null == mApiClient) {
            Cast.CastOptions.Builder apiOptionsBuilder = new Cast.CastOptions.Builder(mDevice, mCastClientListener);
            mApiClient = new GoogleApiClient.Builder(mContext).addApi(Cast.API, apiOptionsBuilder.build())
                                                              .addConnectionCallbacks(mConnectionCallbacks)
                                                              .addOnConnectionFailedListener(mConnectionFailedListener)
                                                              .build();
        }

        mApiClient.connect();
    }

    /**
     * disconnect from chromecast
     */
    private void disconnectChromeCast() {
        Log.v(TAG, "connectToChromeCast");
        disconnectFromReceiverApplication();
        mApiClient.disconnect();
        notifyChanged(RendererStatus.STOPPED, false);
    }

    /**
     * Launches (or joins) the receiver application. The media player and custom
     * channel get created in ResultCallback.onResult(...)
     */
    private boolean connectToReceiverApplication() {
        boolean bLaunched = false;

        try {
            LaunchOptions launchOptions = new LaunchOptions();
            launchOptions.setRelaunchIfRunning(false);
            Cast.CastApi.launchApplication(mApiClient, mReceiverAppId, launchOptions)
                        .setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
                            @Override
                            public void onResult(Cast.ApplicationConnectionResult result) {
                                Log.d(TAG,
                                        "CastApi.ResultCallback.launchApplication.onResult(): "
                                                + String.valueOf(result.getStatus())
                                                + " "
                                                + result.getApplicationStatus()
                                                + " was launched: "
                                                + result.getWasLaunched());

                                Status status = result.getStatus();
                                // A status code of 2002 makes the code leave the receiver
                                // application instead of setting up playback. Any other
                                // non-success status disconnects from the device entirely.
                                if(status.getStatusCode() == 2002) {
                                    disconnectFromReceiverApplication();
                                } else {
                                    if (status.isSuccess() == true) {
                                        // The player and the channel are created before the
                                        // connected flag is set. Once the flag is true,
                                        // checkConnection(false) passes, which the task below
                                        // relies on.
                                        createRemoteMediaPlayer();
                                        createCustomChannel();
                                        setApplicationConnected(true);

                                        // The background task first copies the device's current
                                        // volume and mute into local state, then reapplies any
                                        // pending values on top, and then starts playback from
                                        // mPendingSeekPosition. For example, if the device reports
                                        // 0.3 and 70 is pending, the state goes to 30 and then 70
                                        // is requested. If the media session is not active yet,
                                        // setVolume and setMuted keep their values pending.
                                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                                            @Override
                                            protected Void doInBackground(Void... params) {
                                                int volume = (int) (Cast.CastApi.getVolume(mApiClient) * 100.0);
                                                if (volume != mutableState().getVolume()) {
                                                    mutableState().setVolume(volume);
                                                    notifyChanged(mutableState().getStatus(), false);
                                                }

                                                boolean muted = Cast.CastApi.isMute(mApiClient);
                                                if (muted != mutableState().isMuted()) {
                                                    mutableState().setMuted(muted);
                                                    notifyChanged(mutableState().getStatus(), false);
                                                }

                                                if (null != mPendingVolume) {
                                                    setVolume(mPendingVolume);
                                                }

                                                if (null != mPendingMute) {
                                                    setMuted(mPendingMute);
                                                }

                                                // This call runs after every successful launch, even
                                                // without a pending seek, in which case it plays
                                                // from 0. It returns TRANSITION_NOT_AVAILABLE when
                                                // no current item is set.
                                                playFromTimePosition(mPendingSeekPosition);
                                                return null;
                                            }
                                        };

                                        // AsyncTask.execute() on API 11 and later runs tasks on a
                                        // shared serial executor, so executeOnExecutor places the
                                        // task on this renderer's own thread instead.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            task.executeOnExecutor(mExecutor);
                                        } else {
                                            task.execute();
                                        }
                                    } else {
                                        disconnectChromeCast();
                                    }
                                }
                            }
                        });
            bLaunched = true;
        } catch (Exception ex) {
            Log.e(TAG, "Failed to launch application", ex);
        }

        return bLaunched;
    }

    /**
     * Disconnect from receiver application
     */
    private void disconnectFromReceiverApplication() {
        Log.v(TAG, "disconnectFromReceiverApplication");
        if (checkConnection(false) == true) {
            Cast.CastApi.leaveApplication(mApiClient);
        }
    }

    /**
     * Creates the RemoteMediaPlayer, registers its channel and requests a status update
     */
    private void createRemoteMediaPlayer() {
        Log.v(TAG, "createRemoteMediaPlayer");
        mRemoteMediaPlayer = new RemoteMediaPlayer();

        mRemoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
            @Override
            public void onStatusUpdated() {
                MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                Log.d(TAG, "onStatusUpdated " + mediaStatus);

                if (mediaStatus != null) {
                    // The check is made before setting the flag, so only the transition from
                    // inactive to active reapplies the pending volume. Pending mute is applied by
                    // the post-launch task, not here.
                    boolean wasInactive = isInactiveMediaSession();
                    setActiveMediaSession(true);
                    if (wasInactive && (null != mPendingVolume)) {
                        setVolume(mPendingVolume);
                    }
                    // Each player state maps to one RendererStatus and is reported only when it
                    // differs from the current status. For example, PLAYER_STATE_BUFFERING while
                    // the status is PLAYING reports TRANSITIONING; a repeated BUFFERING update
                    // reports nothing.
                    switch (mediaStatus.getPlayerState()) {
                        case MediaStatus.PLAYER_STATE_PLAYING:
                            if (!mutableState().getStatus()
                                               .equals(RendererStatus.PLAYING)) {
                                Log.d(TAG, "onStatusUpdated Player state: playing.");
                                notifyChanged(RendererStatus.PLAYING, false);
                            }
                            break;
                        case MediaStatus.PLAYER_STATE_PAUSED: {
                            if (!mutableState().getStatus()
                                               .equals(RendererStatus.PAUSED_PLAYBACK)) {
                                Log.d(TAG, "onStatusUpdated Player state: paused.");
                                notifyChanged(RendererStatus.PAUSED_PLAYBACK, false);
                            }
                            break;
                        }
                        case MediaStatus.PLAYER_STATE_IDLE: {
                            if (!mutableState().getStatus()
                                               .equals(RendererStatus.STOPPED)) {
                                Log.d(TAG, "onStatusUpdated player state: idle.");
                                notifyChanged(RendererStatus.STOPPED, false);
                            }
                            break;
                        }
                        case MediaStatus.PLAYER_STATE_BUFFERING:
                            if (!mutableState().getStatus()
                                               .equals(RendererStatus.TRANSITIONING)) {
                                Log.d(TAG, "onStatusUpdated player state: buffering");
                                notifyChanged(RendererStatus.TRANSITIONING, false);
                            }
                            break;
                        case MediaStatus.PLAYER_STATE_UNKNOWN:
                        default: {
                            if (!mutableState().getStatus()
                                               .equals(RendererStatus.UNKNOWN)) {
                                Log.d(TAG, "onStatusUpdated Player state unknown.");
                                notifyChanged(RendererStatus.UNKNOWN, false);
                            }
                            break;
                        }
                    }
                } else {
                    // A null MediaStatus marks the session inactive, so later volume, mute and
                    // seek requests are stored as pending instead of being sent.
                    setActiveMediaSession(false);
                }


            }
        });

        // Metadata updates are only logged; no renderer state is changed here.
        mRemoteMediaPlayer.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
            @Override
            public void onMetadataUpdated() {
                Log.d(TAG, "onMetadataUpdated");
                MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();

                if (mediaInfo != null) {
                    Log.d(TAG, "mediaInfo: " + mediaInfo);
                    MediaMetadata data = mediaInfo.getMetadata();
                    if (data != null) {
                        Log.d(TAG, "metadata: " + data);
                    }
                }
            }
        });

        // If registration fails, the device is disconnected and no status is requested.
        try {
            // Registering under the player's own namespace routes incoming media messages from the
            // receiver to the RemoteMediaPlayer, which in turn fires the two listeners set above.
            Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                    mRemoteMediaPlayer.getNamespace(),
                    mRemoteMediaPlayer);
        } catch (IOException e) {
            Log.e(TAG, "Exception while creating media channel", e);
            disconnectChromeCast();
            return;
        }

        // Asks the receiver for its current media status, which arrives through onStatusUpdated. A
        // failed request is only logged and changes no state.
        mRemoteMediaPlayer.requestStatus(mApiClient)
                          .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                              @Override
                              public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                  Log.d(TAG,
                                          "CastApi.ResultCallback.requestStatus.onResult(): "
                                                  + String.valueOf(result.getStatus()));
                                  Status mcrStatus = result.getStatus();
                                  if (!mcrStatus.isSuccess()) {
                                      Log.e(TAG,
                                              "Failed to request status. result status: "
                                                      + mcrStatus.getStatusMessage());
                                  }
                              }
                          });
    }

    /**
     * Tears down the RemoteMediaPlayer
     */
    private void teardownRemoteMediaPlayer() {
        try {
            if ((null != mApiClient) && (null != mRemoteMediaPlayer)) {
                Cast.CastApi.removeMessageReceivedCallbacks(mApiClient,
                        mRemoteMediaPlayer.getNamespace());
            }
        } catch (IOException e) {
            Log.e(TAG, "Exception while tearing down media channel", e);
        }

        if (null != mRemoteMediaPlayer) {
            mRemoteMediaPlayer.setOnMetadataUpdatedListener(null);
            mRemoteMediaPlayer.setOnStatusUpdatedListener(null);
        }

        mRemoteMediaPlayer = null;
    }

    /**
     * Creates and sets (but does not initialize) the Twonky custom namespace
     */
    private void createCustomChannel() {
        mCustomChannel = new TwonkyCustomChannel();
        try {
            Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                    TwonkyCustomChannel.TWONKY_RECEIVER_NAMESPACE,
                    mCustomChannel);
        } catch (IOException e) {
            Log.e(TAG, "Exception while creating channel", e);
        }
    }

    /**
     * Tears down the Twonky custom channel
     */
    private void teardownCustomChannel() {
        try {
            Cast.CastApi.removeMessageReceivedCallbacks(mApiClient, TwonkyCustomChannel.TWONKY_RECEIVER_NAMESPACE);
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
        }
        mCustomChannel = null;
    }

    /**
     * Checks that the api client, the receiver application, the media player and
     * the custom channel are all ready.
     * 
     * @param attemptReconnect if true, tries to set up the first missing part
     * @return true if everything is ready
     */
    private boolean checkConnection(boolean attemptReconnect) {
        Log.d(TAG, "checkConnection");
        boolean connected = true;

        if (null == mApiClient) {
            Log.d(TAG, "mApiClient not ready");
            connected = false;
            if (attemptReconnect == true) {
                selectRouteToChromeCast();
            }
        } else if (false == mApiClient.isConnected()) {
            Log.d(TAG, "mApiClient not connected");
            connected = false;
            if (attemptReconnect == true) {
                mApiClient.reconnect();
            }
        } else if (false == isApplicationConnected()) {
            Log.d(TAG, "mApplicationConnected false");
            connected = false;
            if (attemptReconnect == true) {
                connectToReceiverApplication();
            }
        } else if (null == mRemoteMediaPlayer) {
            Log.d(TAG, "remote media player not created");
            connected = false;
            if (attemptReconnect == true) {
                createRemoteMediaPlayer();
            }
        } else if (null == mCustomChannel) {
            Log.d(TAG, "custom channel not created");
            connected = false;
            if (attemptReconnect == true) {
                createCustomChannel();
            }
        }

        return connected;
    }

    /**
     * We assume we get a string in the form of a protocol descriptor, i.e. a
     * single network string as used in the UPnP protocol info fields: The
     * protocol, network, content type and additional info fields are
     * colon-separated.
     */
    private String getMimeTypeFromProtocol(String protocolString) {
        if (TextUtils.isEmpty(protocolString)) {
            return null;
        }

        String[] parts = protocolString.split(":");

        if (parts.length == 4) {
            return parts[2];
        }

        return null;
    }

    /*
     * ----------------------------------------------------------------------------
     * public interface implementation
     * ----------------------------------------------------------------------------
     */

    /**
     * Loads a remote media item and steers its playback on the Chromecast. Returns
     * FAILED if the current media item cannot be loaded.
     */
    private MediaControlResult playAVContent(long position) {
        final AtomicReference<MediaControlResult> mediaResult =
                new AtomicReference<>(MediaControlResult.SUCCESS);

        // Build the MediaInfo which contains the url and other metadata
        MediaResource mr = mutableState().getCurrentItem();
        MediaType mediaType = mr.getMediaType();
        String mimeType = mr.getMimeType();

        MediaObjectMetadata metadata = mr.getMediaObjectMetadata();

        if (mediaType.equals(MediaType.UNKNOWN)) {
            String protocol = getProtocol(mr);
            mediaType = getMediaTypeFromProtocol(protocol);
            mimeType = getMimeTypeFromProtocol(protocol);
        }

        MediaMetadata mediaMetadata = null;
        switch (mediaType) {
            case IMAGE:
                mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
                break;
            case VIDEO:
                mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, metadata.getName());
                break;
            case AUDIO:
                mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, metadata.getName());
                mediaMetadata.putString(MediaMetadata.KEY_ARTIST, metadata.getArtist());
                mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, metadata.getAlbum());

                if (metadata.getAlbumArtUri() != null) {
                    Uri albumArtUri = Uri.parse(metadata.getAlbumArtUri());
                    mediaMetadata.addImage(new WebImage(albumArtUri));
                }
                break;
            case UNKNOWN:
            default:
                mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
                break;
        }

        MediaInfo mediaInfo;
        final String url = mutableState().getCurrentItem()
                                         .getUrl();
        try {
            // The content id is the item URL and the stream type is fixed as buffered. If the
            // builder rejects its arguments, FAILED is returned before any connection check.
            mediaInfo = new MediaInfo.Builder(url).setContentType(mimeType).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata).build();
        } catch (IllegalArgumentException e) {
            return MediaControlResult.FAILED;
        }

        if (true == checkConnection(false)) {
            final CountDownLatch countdown = new CountDownLatch(1);
            // Autoplay is set to true, so the item starts at the given position in milliseconds as
            // soon as it loads. The result callback records the duration or reports the error,
            // then releases the latch.
            mRemoteMediaPlayer.load(mApiClient, mediaInfo, true, position)
                              .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                                  @Override
                                  public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                      Status status = result.getStatus();
                                      Log.d(TAG, "CastApi.ResultCallback.load.onResult(): "
                                              + String.valueOf(result.getStatus()));
                                      if (status.isSuccess()) {
                                          Log.d(TAG, "Media loaded successfully");
                                          // The stream duration is read from the player after a
                                          // successful load and stored in the renderer state.
                                          long duration = mRemoteMediaPlayer.getStreamDuration();
                                          mutableState().setDuration(duration);
                                          countdown.countDown();
                                      } else {
                                          Log.e(TAG, "CastApi.ResultCallback.load.onResult(): Error loading media.");
                                          notifyChanged(RendererStatus.STOPPED, true);
                                          mediaResult.set(MediaControlResult.FAILED);
                                          countdown.countDown();
                                      }
                                  }
                              });

            Log.v(TAG, "load:  block");
            try {
                // Blocks the caller for up to 30 seconds. If the wait times out without a
                // callback, the result stays SUCCESS. An interrupt returns CANCELED even though
                // the load request remains queued.
                countdown.await(DEFAULT_UPNP_TIMEOUT, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                mediaResult.set(MediaControlResult.CANCELED);
            }
            Log.v(TAG, "load:  released");
        } else {
            Log.e(TAG, "Problem occurred with media during loading: not connected");
            mediaResult.set(MediaControlResult.FAILED);
            notifyChanged(RendererStatus.STOPPED, true);
        }

        return mediaResult.get();
    }

    /**
     * Only reached after checkConnection(true) has returned true, so mCustomChannel is set.
     * SUCCESS here means the load message was queued on the custom channel, not that the image is
     * shown.
     */
    private MediaControlResult playImageContent() {
        MediaResource mr = mutableState().getCurrentItem();
        boolean status = mCustomChannel.loadImage(mr);
        return (status == true) ? MediaControlResult.SUCCESS : MediaControlResult.FAILED;
    }

    /**
     * While a seek is pending, its position is returned. Otherwise the player's approximate
     * position is read, except for image items or when no player exists, which give 0.
     */
    @Override
    public long getPositionMillis() {
        if (0 < mPendingSeekPosition) {
            return mPendingSeekPosition;
        }

        long position = 0;
        MediaResource mr = mutableState().getCurrentItem();

        if ((null != mr) && (mr.getMediaType() != MediaType.IMAGE) && (mRemoteMediaPlayer != null)) {
            position = mRemoteMediaPlayer.getApproximateStreamPosition();
        }

        return position;
    }

    /**
     * Returns without waiting for the device. A failure reported later is published as an error
     * through notifyChanged with the current status.
     */
    @Override
    public MediaControlResult seekMillis(long position) {
        Log.d(TAG, "seekMillis " + position);

        MediaControlResult result = MediaControlResult.SUCCESS;

        // No active or established connection. Utilize the delayed playback
        // mechanism.
        if (false == checkConnection(false)) {
            Log.d(TAG, "seekMillis: pending - not active connection");
            mPendingSeekPosition = position;
            notifyChanged(mutableState().getStatus(), false);
            return MediaControlResult.SUCCESS;
        }

        if (isInactiveMediaSession()) {
            Log.d(TAG, "seekMillis: pending - not active media session");
            mPendingSeekPosition = position;
            notifyChanged(mutableState().getStatus(), false);
            return MediaControlResult.SUCCESS;
        }

        Set<RendererAction> availableActions = mutableState().getAvailableActions();
        // The renderer's available action set gates the seek, so a seek is refused while
        // SEEK_MILLIS is not offered for the current state.
        if (false == availableActions.contains(RendererAction.SEEK_MILLIS)) {
            Log.d(TAG, "seekMillis failed: not in availableActions");
            return MediaControlResult.TRANSITION_NOT_AVAILABLE;
        }

        if ((mutableState().getCurrentItem() != null)
                && (mutableState().getCurrentItem()
                                  .getMediaType() == MediaType.IMAGE)) {
            return MediaControlResult.FAILED;
        }

        mRemoteMediaPlayer.seek(mApiClient, position).setResultCallback(
                new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        Log.d(TAG, "CastApi.ResultCallback.seek.onResult(): "
                                + String.valueOf(result.getStatus()));

                        Status status = result.getStatus();

                        // Status 2103 is logged as a replaced request and is not treated as an
                        // error.
                        if (status.getStatusCode() == 2103) {
                            Log.d(TAG, "CastApi.ResultCallback.seek.onResult(): Seek replaced");
                        } else if (status.isSuccess()) {
                            Log.d(TAG, "Seek completed successfully");
                        } else {
                            Log.w(TAG, "Seek failed");
                            notifyChanged(mutableState().getStatus(), true);
                        }
                    }
                });

        return result;
    }

    /**
     * Always stores the new item and publishes the state. Playback restarts only while playing,
     * transitioning or paused, and only when the new item differs by equals from the previous one;
     * otherwise the result stays SUCCESS without loading anything.
     */
    @Override
    public MediaControlResult setCurrentMediaItem(MediaResource mr) {
        Log.d(TAG, "setCurrentMediaItem() " + mr);
        MediaControlResult result = MediaControlResult.SUCCESS;

        MediaResource currentlyLoadedItem = mutableState().getCurrentItem();
        mutableState().setCurrentItem(mr);

        RendererStatus status = mutableState().getStatus();
        if ((status == RendererStatus.PLAYING) || (status == RendererStatus.TRANSITIONING) ||
                (status == RendererStatus.PAUSED_PLAYBACK)) {
            // renderer is playing something right now!
            if ((currentlyLoadedItem == null) || (!currentlyLoadedItem.equals(mr))) {
                // different resource, start cast
                Log.d(TAG, "setCurrentMediaItem(), starting playback");
                result = play();
            }
        }

        stateChanged();

        return result;
    }

    /**
     * Stores the next item for mediaEnded to pick up; a null argument clears it.
     */
    @Override
    public MediaControlResult setNextMediaItem(MediaResource mr) {
        Log.d(TAG, "setNextMediaItem() " + mr);
        mutableState().setNextItem(mr);
        stateChanged();
        return MediaControlResult.SUCCESS;
    }

    @Override
    public MediaControlResult play() {
        return playFromTimePosition(0);
    }

    /**
     * When the connection is not ready, checkConnection(true) starts the next setup step, the
     * position is saved and SUCCESS is returned. For example, with the client connected but no
     * application, play at 5000 launches the application and saves 5000; the post-launch task
     * later calls playFromTimePosition(5000). Once connected, the pending position resets to 0.
     */
    @Override
    public MediaControlResult playFromTimePosition(long position) {
        Log.d(TAG, "playFromTimePosition:" + position);
        MediaControlResult result = MediaControlResult.SUCCESS;

        if (false == checkConnection(true)) {
            Log.d(TAG, "play failed: not connected");
            mPendingSeekPosition = position;
            return result;
        } else {
            mPendingSeekPosition = 0;
        }

        Log.d(TAG, "starting Cast");

        MediaResource currentlyLoadedItem = mutableState().getCurrentItem();
        if (currentlyLoadedItem == null) {
            return MediaControlResult.TRANSITION_NOT_AVAILABLE;
        }
        MediaType mediaType = currentlyLoadedItem.getMediaType();

        MediaType mrMediaType = mediaType;
        if (mediaType.equals(MediaType.UNKNOWN)) {
            String protocol = getProtocol(currentlyLoadedItem);
            mrMediaType = getMediaTypeFromProtocol(protocol);
        }

        // Only IMAGE goes to the custom channel. VIDEO, AUDIO and an UNKNOWN type that the
        // protocol cannot resolve all go to playAVContent.
        switch (mrMediaType) {
            case IMAGE:
                result = playImageContent();
                break;
            default:
                result = playAVContent(position);
                break;
        }

        return result;
    }

    /**
     * Unlike volume and seek, nothing is kept pending here: a missing connection or an inactive
     * session returns FAILED. The PAUSE or PLAY action must be available for the requested
     * direction. An image item returns SUCCESS without contacting the device.
     */
    @Override
    public MediaControlResult setPaused(final boolean paused) {
        Log.d(TAG, "setPaused: " + paused);

        final AtomicReference<MediaControlResult> mediaResult =
                new AtomicReference<>(MediaControlResult.SUCCESS);

        if (false == checkConnection(false)) {
            Log.d(TAG, "setPaused: pending - not active connection");
            return MediaControlResult.FAILED;
        }

        if (isInactiveMediaSession()) {
            Log.d(TAG, "setPaused: pending - not active media session");
            return MediaControlResult.FAILED;
        }

        Set<RendererAction> availableActions = mutableState().getAvailableActions();
        if (paused && !availableActions.contains(RendererAction.PAUSE)) {
            Log.d(TAG, "setPaused: failed - not in availableActions");
            return MediaControlResult.TRANSITION_NOT_AVAILABLE;
        }

        if (!paused && !availableActions.contains(RendererAction.PLAY)) {
            Log.d(TAG, "setPaused: resume failed - not in availableActions");
            return MediaControlResult.TRANSITION_NOT_AVAILABLE;
        }

        if ((mutableState().getCurrentItem() != null)
                && (mutableState().getCurrentItem()
                                  .getMediaType() == MediaType.IMAGE)) {
            return MediaControlResult.SUCCESS;
        }

        // The pause or play callback releases this latch. A 2103 status becomes DUPLICATE and any
        // other failure becomes FAILED. A timeout leaves SUCCESS, and an interrupt gives CANCELED.
        final CountDownLatch countdown = new CountDownLatch(1);

        if (true == paused) {
            mRemoteMediaPlayer.pause(mApiClient).setResultCallback(
                    new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            Log.d(TAG, "CastApi.ResultCallback.pause.onResult(): "
                                    + String.valueOf(result.getStatus()));

                            Status status = result.getStatus();

                            if (status.getStatusCode() == 2103) {
                                Log.d(TAG, "CastApi.ResultCallback.pause.onResult(): Pause replaced");
                                mediaResult.set(MediaControlResult.DUPLICATE);
                            } else if (status.isSuccess()) {
                                Log.d(TAG, "CastApi.ResultCallback.pause.onResult(): Paused successfully");
                            } else {
                                Log.d(TAG, "CastApi.ResultCallback.pause.onResult(): Paused unsuccessfully");
                                mediaResult.set(MediaControlResult.FAILED);
                            }

                            countdown.countDown();
                        }
                    });
        } else {
            mRemoteMediaPlayer.play(mApiClient).setResultCallback(
                    new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            Log.d(TAG, "CastApi.ResultCallback.play.onResult(): "
                                    + String.valueOf(result.getStatus()));

                            Status status = result.getStatus();

                            if (status.getStatusCode() == 2103) {
                                Log.d(TAG, "CastApi.ResultCallback.play.onResult(): Play replaced");
                                mediaResult.set(MediaControlResult.DUPLICATE);
                            } else if (status.isSuccess()) {
                                Log.d(TAG, "CastApi.ResultCallback.play.onResult(): Played successfully");
                            } else {
                                Log.d(TAG, "CastApi.ResultCallback.play.onResult(): Played unsuccessfully");
                                mediaResult.set(MediaControlResult.FAILED);
                            }

                            countdown.countDown();
                        }
                    });
        }

        Log.v(TAG, "setPaused:  block");
        try {
            countdown.await(DEFAULT_UPNP_TIMEOUT, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            mediaResult.set(MediaControlResult.CANCELED);
        }
        Log.v(TAG, "setPaused:  released");

        return mediaResult.get();
    }

    /**
     * Needs a full connection, an active session and the STOP action. With an inactive session,
     * the receiver application is stopped and TRANSITION_NOT_AVAILABLE is still returned. For an
     * image item, the application is left and SUCCESS is returned without any media command.
     */
    @Override
    public MediaControlResult stop() {
        Log.d(TAG, "stop");

        final AtomicReference<MediaControlResult> mediaResult =
                new AtomicReference<>(MediaControlResult.SUCCESS);

        if (!checkConnection(false)) {
            Log.d(TAG, "stop: failed - not connected");
            return MediaControlResult.TRANSITION_NOT_AVAILABLE;
        }

        if (isInactiveMediaSession()) {
            Log.d(TAG, "stop: failed - not active media session");
            stopApplication();
            return MediaControlResult.TRANSITION_NOT_AVAILABLE;
        }

        Set<RendererAction> availableActions = mutableState().getAvailableActions();
        if (!availableActions.contains(RendererAction.STOP)) {
            Log.d(TAG, "stop: failed - not in availableActions");
            return MediaControlResult.TRANSITION_NOT_AVAILABLE;
        }

        if ((mutableState().getCurrentItem() != null)
                && (mutableState().getCurrentItem()
                                  .getMediaType() == MediaType.IMAGE)) {
            Cast.CastApi.leaveApplication(mApiClient);
            mediaResult.set(MediaControlResult.SUCCESS);
            return mediaResult.get();
        }

        MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();

        if (mediaStatus != null) {
            // The latch is kept in a field so that the custom channel's "stopped" message can also
            // release it. It is created for every non-null status, but it is awaited only in the
            // branch below.
            mStopCountDownLatch = new CountDownLatch(1);

            int playerState = mediaStatus.getPlayerState();

            Log.d(TAG, "stop: playerState - " + playerState);

            // A stop is sent only while buffering, paused or playing. In the idle or unknown
            // states nothing is sent and SUCCESS is returned.
            if ((playerState == MediaStatus.PLAYER_STATE_BUFFERING)
                    || (playerState == MediaStatus.PLAYER_STATE_PAUSED)
                    || (playerState == MediaStatus.PLAYER_STATE_PLAYING)) {
                mRemoteMediaPlayer.stop(mApiClient).setResultCallback(
                        new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @Override
                            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                Log.d(TAG,
                                        "CastApi.ResultCallback.stop.onResult(): "
                                                + String.valueOf(result.getStatus()));

                                Status status = result.getStatus();

                                if (status.getStatusCode() == 2103) {
                                    Log.d(TAG,
                                            "CastApi.ResultCallback.stop.onResult(): Media stop replaced");
                                    mediaResult.set(MediaControlResult.DUPLICATE);
                                } else if (status.isSuccess()) {
                                    Log.d(TAG,
                                            "CastApi.ResultCallback.stop.onResult(): Media stopped successfully");
                                } else {
                                    Log.w(TAG,
                                            "CastApi.ResultCallback.stop.onResult(): Media stopped unsuccessfully");
                                    mediaResult.set(MediaControlResult.FAILED);
                                }

                                if (mStopCountDownLatch != null) {
                                    if (mStopCountDownLatch.getCount() > 0) {
                                        mStopCountDownLatch.countDown();
                                    }
                                }

                                // After the media stops, the receiver application is left,
                                // provided the connection is still complete at that moment.
                                if (checkConnection(false)) {
                                    Cast.CastApi.leaveApplication(mApiClient);
                                }
                            }
                        });

                Log.v(TAG, "stop: block");
                try {
                    mStopCountDownLatch.await(DEFAULT_UPNP_TIMEOUT, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    mediaResult.set(MediaControlResult.CANCELED);
                }
                Log.v(TAG, "stop: released");
            }

            return mediaResult.get();
        } else {
            Log.d(TAG, "stop: failed - mediaStatus not available");
            return MediaControlResult.TRANSITION_NOT_AVAILABLE;
        }
    }

    /**
     * The 0..100 value becomes a 0.0..1.0 float, so 55 becomes 0.55. When deferred, local state is
     * updated immediately so listeners see the requested value. The post-launch task, or the
     * media session becoming active, applies it later.
     */
    @Override
    public MediaControlResult setVolume(int volume) {
        Log.d(TAG, "setVolume: " + volume);

        MediaControlResult res = MediaControlResult.SUCCESS;
        if (false == checkConnection(false)) {
            Log.w(TAG, "setVolume pending " + volume);
            mPendingVolume = volume;
            mutableState().setVolume(volume);
            notifyChanged(mutableState().getStatus(), false);
            return MediaControlResult.SUCCESS;
        }

        if (isInactiveMediaSession()) {
            Log.d(TAG, "setVolume pending: not active media session");
            mPendingVolume = volume;
            mutableState().setVolume(volume);
            notifyChanged(mutableState().getStatus(), false);
            return MediaControlResult.SUCCESS;
        }

        float fvolume = volume / 100.0f;

        Log.d(TAG, "setting volume to: " + fvolume);
        // Clearing the pending value before sending keeps the post-launch task and onStatusUpdated
        // from reapplying an older request over this one.
        mPendingVolume = null;

        try {
            // The value passed is the 0.0 to 1.0 float computed above. Local volume state is not
            // changed here; it is updated when the device's volume event reaches onVolumeChanged.
            Cast.CastApi.setVolume(mApiClient, fvolume);
        } catch (IOException e) {
            res = MediaControlResult.FAILED;
        }

        return res;
    }

    /**
     * Same deferral rules as setVolume. A pending mute is replayed by the post-launch task.
     */
    @Override
    public MediaControlResult setMuted(boolean mute) {
        Log.d(TAG, "setMuted: " + mute);

        if (false == checkConnection(false)) {
            Log.d(TAG, "setMuted: pending - not connected");
            mPendingMute = mute;
            mutableState().setMuted(mute);
            notifyChanged(mutableState().getStatus(), false);
            return MediaControlResult.SUCCESS;
        }

        if (isInactiveMediaSession()) {
            Log.d(TAG, "setMuted: pending - not active media session");
            mPendingMute = mute;
            mutableState().setMuted(mute);
            notifyChanged(mutableState().getStatus(), false);
            return MediaControlResult.SUCCESS;
        }

        // Cleared before sending so the post-launch task does not later replay an older mute value
        // over this one.
        mPendingMute = null;

        try {
            Cast.CastApi.setMute(mApiClient, mute);
        } catch (IOException e) {
            return MediaControlResult.FAILED;
        }

        return MediaControlResult.SUCCESS;
    }

    /**
     * Runs on mExecutor because setCurrentMediaItem can call play, which blocks. The next item is
     * used only if it carries metadata; the next slot is then cleared. Whether the new item
     * actually starts depends on the status checks in setCurrentMediaItem. Without a usable next
     * item, the receiver application is stopped.
     */
    private void mediaEnded() {
        if ((mutableState().getNextItem() != null)
                && (mutableState().getNextItem()
                                  .getMediaObjectMetadata() != null)) {
            Log.d(TAG, "next item available, setting it to current");

            setCurrentMediaItem(mutableState().getNextItem());
            setNextMediaItem(null);
        } else {
            Log.d(TAG, "next item not available. stopping application");
            stopApplication();
        }
    }

    /**
     * Does nothing unless checkConnection(false) passes. Otherwise it asks the device to stop the
     * receiver application on mApiClient.
     */
    private void stopApplication() {
        Log.d(TAG, "stopApplication");
        if (!checkConnection(false)) {
            Log.d(TAG, "stop failed: not connected");
            return;
        }

        Cast.CastApi.stopApplication(mApiClient);
    }

    /**
     * Sends and receives JSON messages on the custom namespace. Outgoing messages carry an
     * "action" key; incoming ones are dispatched on their "type" key.
     */
    private class TwonkyCustomChannel implements Cast.MessageReceivedCallback {
        static final String TWONKY_RECEIVER_NAMESPACE = "urn:x-cast:com.pv.cast.media";
        private static final String TWONKY_REC_ACTION = "action";
        private static final String TWONKY_REC_ACTION_PLAY = "play";
        private static final String TWONKY_REC_ACTION_PAUSE = "pause";
        private static final String TWONKY_REC_ACTION_SKIP = "skip";
        private static final String TWONKY_REC_ACTION_BACK = "back";
        private static final String TWONKY_REC_ACTION_LOAD = "load";
        private static final String TWONKY_REC_ACTION_SEEK = "seek";
        private static final String TWONKY_REC_ACTION_STOP = "stop";
        private static final String TWONKY_REC_ACTION_STATUS = "requestStatus";
        private static final String TWONKY_REC_ACTION_INTERVAL = "slideIntervalChanged";
        private static final String TWONKY_REC_MEDIA_TYPE = "mediaType";
        private static final String TWONKY_REC_MEDIA_TYPE_SLIDESHOW = "slideshow";
        private static final String TWONKY_REC_MEDIA_TYPE_IMAGE = "image";
        private static final String TWONKY_REC_IMAGE = "image";
        private static final String TWONKY_REC_IMG_HEIGHT = "height";
        private static final String TWONKY_REC_IMG_WIDTH = "width";
        private static final String TWONKY_REC_IMG_MIME = "mimeType";
        private static final String TWONKY_REC_IMG_URL = "url";
        private static final String TWONKY_REC_IMG_TITLE = "title";
        private static final String TWONKY_REC_IMG_UUID = "uuid";
        private static final String TWONKY_REC_SLIDESHOW = "slideshow";
        private static final String TWONKY_REC_UUID = "uuid";
        private static final String TWONKY_REC_SLIDE_INTERVAL = "slideInterval";
        private static final String TWONKY_REC_POSITION = "position";
        private static final String TWONKY_REC_MSG_TYPE = "type";
        private static final String TWONKY_REC_MSG_TYPE_STOP = "mediaEnded";
        private static final String TWONKY_REC_MSG_REASON = "reason";
        private static final String TWONKY_REC_MSG_REASON_COMPLETED = "completed";
        private static final String TWONKY_REC_MSG_REASON_STOPPED = "stopped";
        private static final String TWONKY_REC_MSG_TYPE_STATUS = "status";
        private static final String TWONKY_REC_MSG_STATE = "playState";
        private static final String TWONKY_REC_MSG_STATE_PLAYING = "playing";
        private static final String TWONKY_REC_MSG_STATE_STOPPED = "stopped";
        private static final String TWONKY_REC_MSG_STATE_PAUSED = "paused";
        private static final String TWONKY_REC_MSG_TYPE_META = "metadataUpdated";
        /**
         * Target size used by getImageResource to choose among an item's image resources.
         */
        private static final int RESOLUTION_WIDTH = 1280;
        private static final int RESOLUTION_HEIGHT = 720;

        /**
         * Instructs Twonky to load an image for viewing
         * 
         * @param mr MediaResource
         * @return success status <code> boolean </code>
         */
        boolean loadImage(MediaResource mr) {
            Log.d(TAG, "loadImage");
            JSONObject message = new JSONObject();
            try {
                message.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_LOAD);
                message.put(TWONKY_REC_MEDIA_TYPE, TWONKY_REC_MEDIA_TYPE_IMAGE);
                JSONObject image = formatImageDescriptor(mr);
                if ((null == image) || (image.length() == 0)) {
                    Log.w(TAG, "Formatting image descriptor failed");
                    return false;
                }
                message.put(TWONKY_REC_IMAGE, image);
            } catch (JSONException e) {
                return false;
            }

            return sendMessage(message);
        }

        /**
         * Formats an image descriptor string for sending to the Twonky
         * receiver.
         * 
         * @param mediaResource
         * @return JSONObject describing the image, null if no image resource is found.
         */
        JSONObject formatImageDescriptor(MediaResource mediaResource) {
            Log.d(TAG, "formatImageDescriptor");
            MediaResource resource = getImageResource(mediaResource);
            if (resource == null) {
                return null;
            }
            Log.d(TAG, "Selected resource: " + resource.getUrl() + "\n" +
                    resource.getWidth() + "x" + resource.getHeight() + " bytes: " +
                    resource.getNumBytes());
            JSONObject image = new JSONObject();
            try {
                image.put(TWONKY_REC_MEDIA_TYPE, TWONKY_REC_MEDIA_TYPE_IMAGE);
                image.put(TWONKY_REC_IMG_UUID, UUID.randomUUID());
                image.put(TWONKY_REC_IMG_MIME, resource.getMimeType());
                image.put(TWONKY_REC_IMG_URL, resource.getUrl());
                image.put(TWONKY_REC_IMG_WIDTH, resource.getWidth());
                image.put(TWONKY_REC_IMG_HEIGHT, resource.getHeight());
                image.putOpt(TWONKY_REC_IMG_TITLE, resource.getMediaObjectMetadata()
                                                           .getName());
            } catch (JSONException e) {
                Log.w(TAG, "failed to create image descriptor", e);
            }

            return image;
        }

        /**
         * Sends the JSON formatted data to the Twonky receiver, if connected
         * via custom channel.
         * 
         * @param message
         * @return success status <code> boolean </code>
         */
        private boolean sendMessage(JSONObject message) {
            boolean sent = false;
            if (checkConnection(false) == true) {
                Log.d(TAG, "sendMessage " + message.toString());

                Cast.CastApi.sendMessage(mApiClient, TWONKY_RECEIVER_NAMESPACE, message.toString())
                                           .setResultCallback(new ResultCallback<Status>() {
                                               @Override
                                               public void onResult(Status result) {
                                                   Log.d(TAG,
                                                           "CastApi.ResultCallback.sendMessage.onResult(): "
                                                                   + result.getStatus());

                                                   if (!result.getStatus()
                                                              .isSuccess()) {
                                                       Log.e(TAG, "Sending message failed");
                                                   }
                                               }
                                           });

                sent = true;
            } else {
                Log.w(TAG, "sendMessage: not connected");
            }

            return sent;
        }

        /**
         * Gets the playable image resource closest to a 1280x720 display resolution.
         * 
         * @param mediaResource
         * @return MediaResource
         */
        private MediaResource getImageResource(MediaResource mediaResource) {
            MediaObjectMetadata metadata = mediaResource.getMediaObjectMetadata();
            Map<String, MediaResource> resources = metadata.getResources();
            MediaResource resource = metadata.getDefaultMediaItem();
            if (resources != null) {
                int numResources = resources.size();
                double[] distances = new double[numResources];
                boolean supportedResourceFound = false;
                int count = 0;
                // Entries in distances are filled in the same iteration order that
                // resources.values().toArray() uses below. The index therefore refers to the same
                // resource only while the map is not modified between the two.
                for (MediaResource mr : resources.values()) {
                    if (canPlay(mr) && mr.getMediaType()
                                         .equals(MediaType.IMAGE)) {
                        int width = mr.getWidth();
                        int height = mr.getHeight();
                        distances[count] =
                                Math.sqrt(Math.pow(RESOLUTION_WIDTH - width, 2) +
                                        Math.pow(RESOLUTION_HEIGHT - height, 2));
                        supportedResourceFound = true;
                    } else {
                        // Not a supported resource
                        distances[count] = Double.MAX_VALUE;
                    }
                    count++;
                }

                // If no supported resources were found return the default media
                // object metadata.
                if (supportedResourceFound) {
                    int minDistanceIndex = minIndex(distances, numResources);
                    // Fetch minDistanceIndex-th resource
                    resource = (MediaResource) (resources.values()
                                                         .toArray())[minDistanceIndex];
                }
            }
            return resource;
        }

        /**
         * Finds the smallest element.
         * 
         * @param array
         * @param n
         * @return index of the minimum value
         */
        private int minIndex(double[] array, int n) {
            int index = 0;
            double min = array[0];
            for (int i = 1; i < n; i++) {
                if (min > array[i]) {
                    min = array[i];
                    index = i;
                }
            }
            return index;
        }

        /**
         * The position and interval are passed through unchanged. Items whose descriptor is null
         * or empty are skipped, and the method returns false only when no item survives or the
         * JSON cannot be built.
         */
        public boolean loadSlideshow(List<MediaResource> mediaResources, int position, int interval) {
            Log.d(TAG, "loadSlideshow");
            JSONObject message = new JSONObject();
            try {
                message.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_LOAD);
                message.put(TWONKY_REC_MEDIA_TYPE, TWONKY_REC_MEDIA_TYPE_SLIDESHOW);
                message.put(TWONKY_REC_POSITION, position);
                message.put(TWONKY_REC_SLIDE_INTERVAL, interval);
                message.put(TWONKY_REC_UUID, UUID.randomUUID());
                JSONArray items = new JSONArray();
                for (MediaResource mediaResource : mediaResources) {
                    JSONObject image = formatImageDescriptor(mediaResource);
                    if ((null != image) && (image.length() > 0)) {
                        items.put(image);
                    }
                }

                if (items.length() <= 0) {
                    Log.d(TAG, "Formatting slideshow descriptor failed");
                    return false;
                }
                message.put(TWONKY_REC_SLIDESHOW, items);
            } catch (JSONException e) {
                Log.d(TAG, "Failed to compose JSON for loadSlideshow.", e);
                return false;
            }

            return sendMessage(message);
        }

        /**
         * Sends a message holding only the "action" key. pause, skip and back below follow the
         * same pattern with their own action values.
         */
        public boolean play() {
            Log.d(TAG, "custom channel play");
            JSONObject message = new JSONObject();
            try {
                message.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_PLAY);
            } catch (JSONException e) {
                Log.d(TAG, "Failed to compose JSON for play.", e);
                return false;
            }

            return sendMessage(message);
        }

        public boolean pause() {
            Log.d(TAG, "custom channel pause");
            JSONObject message = new JSONObject();
            try {
                message.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_PAUSE);
            } catch (JSONException e) {
                Log.d(TAG, "Failed to compose JSON for pause.", e);
                return false;
            }
            return sendMessage(message);
        }

        public boolean skip() {
            Log.d(TAG, "custom channel skip");
            JSONObject message = new JSONObject();
            try {
                message.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_SKIP);
            } catch (JSONException e) {
                Log.d(TAG, "Failed to compose JSON for skip.", e);
                return false;
            }

            return sendMessage(message);
        }

        public boolean back() {
            Log.d(TAG, "custom channel back");
            JSONObject message = new JSONObject();
            try {
                message.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_BACK);
            } catch (JSONException e) {
                Log.d(TAG, "Failed to compose JSON for back.", e);
                return false;
            }

            return sendMessage(message);
        }

        /**
         * Adds the position to a seek action. The value is an int, unlike the long milliseconds
         * used by seekMillis.
         */
        public boolean seek(int position) {
            Log.d(TAG, "custom channel position");
            JSONObject message = new JSONObject();
            try {
                message.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_SEEK);
                message.put(TWONKY_REC_POSITION, position);
            } catch (JSONException e) {
                Log.d(TAG, "Failed to compose JSON for requestStatus.", e);
                return false;
            }

            return this.sendMessage(message);
        }

        /**
         * Sends a status request. Replies arrive in onMessageReceived as messages of type
         * "status".
         */
        public boolean requestStatus() {
            Log.d(TAG, "custom channel requestStatus");
            JSONObject message = new JSONObject();
            try {
                message.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_STATUS);
            } catch (JSONException e) {
                Log.d(TAG, "Failed to compose JSON for requestStatus.", e);
                return false;
            }

            return this.sendMessage(message);
        }

        /**
         * Sends the new slide interval with its own action name. Like the other commands, it
         * returns false if the channel is not fully connected.
         */
        public boolean changeSlideInterval(int interval) {
            Log.d(TAG, "custom channel changeSlideInterval");
            JSONObject message = new JSONObject();
            try {
                message.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_INTERVAL);
                message.put(TWONKY_REC_SLIDE_INTERVAL, interval);
            } catch (JSONException e) {
                Log.d(TAG, "Failed to compose JSON for play.", e);
                return false;
            }
            return sendMessage(message);
        }

        /*
         * Handles messages sent by the Twonky receiver.
         */
        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            Log.d(TAG, "onMessageReceived: " + message);
            try {
                JSONObject jsMsg = new JSONObject(message);
                if (TWONKY_REC_MSG_TYPE_STOP.contentEquals(jsMsg.getString(TWONKY_REC_MSG_TYPE))) {
                    if (TWONKY_REC_MSG_REASON_COMPLETED.contentEquals(jsMsg.getString(TWONKY_REC_MSG_REASON))) {
                        Log.d(TAG, "media ended, reason: completed");
                        // mediaEnded is moved to mExecutor because it can lead to play and its 30
                        // second wait, which should not block the thread delivering Cast messages.
                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                mediaEnded();
                                return null;
                            }
                        };
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            task.executeOnExecutor(mExecutor);
                        } else {
                            task.execute();
                        }
                    } else if (TWONKY_REC_MSG_REASON_STOPPED.contentEquals(jsMsg.getString(TWONKY_REC_MSG_REASON))) {
                        Log.d(TAG, "media ended, reason: stopped");
                        // Inside this inner class, stop() resolves to the channel's own stop,
                        // which sends a stop action to the receiver. The shared latch is then
                        // released so a caller blocked in the outer stop() returns, and finally
                        // the receiver application is stopped.
                        notifyChanged(RendererStatus.STOPPED, false);
                        stop();

                        if (mStopCountDownLatch != null) {
                            if (mStopCountDownLatch.getCount() > 0) {
                                mStopCountDownLatch.countDown();
                            }
                        }
                        stopApplication();
                    }
                } else if (TWONKY_REC_MSG_TYPE_STATUS.contentEquals(jsMsg.getString(TWONKY_REC_MSG_TYPE))) {
                    String playerState = jsMsg.getString(TWONKY_REC_MSG_STATE);
                    if (!(playerState == null || playerState.length() <= 0)) {
                        // Only "playing" changes the renderer status. "stopped" and "paused" are
                        // logged without updating state.
                        if (TWONKY_REC_MSG_STATE_PLAYING.contentEquals(playerState)) {
                            Log.d(TAG, "player state: playing");
                            notifyChanged(RendererStatus.PLAYING, false);
                        } else if (TWONKY_REC_MSG_STATE_STOPPED.contentEquals(playerState)) {
                            Log.d(TAG, "player state: stopped");
                        } else if (TWONKY_REC_MSG_STATE_PAUSED.contentEquals(playerState)) {
                            Log.d(TAG, "player state: paused");
                        } else {
                            Log.w(TAG, "player state: unknown");
                        }
                    } else {
                        Log.w(TAG, "Invalid playback state.");
                    }
                } else if (TWONKY_REC_MSG_TYPE_META.contentEquals(jsMsg.getString(TWONKY_REC_MSG_TYPE))) {
                    // optJSONObject returns null when the key is missing, and missing or empty
                    // metadata is only logged. No state is changed in either case.
                    JSONObject image = jsMsg.optJSONObject(TWONKY_REC_IMAGE);
                    if ((null == image) || (image.length() == 0)) {
                        Log.w(TAG, "invalid metadata");
                    } else {
                        Log.d(TAG, "metadata updated");
                    }
                }
            } catch (JSONException e) {
                Log.w(TAG, "Parsing of custom message failed.", e);
            }
        }

        /**
         * Sends the stop action. It is called from onMessageReceived when the receiver reports
         * that the media was stopped.
         */
        public boolean stop() {
            Log.d(TAG, "custom channel stop");

            JSONObject message = new JSONObject();
            try {
                message.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_STOP);
            } catch (JSONException e) {
                Log.d(TAG, "Failed to compose JSON for stop.", e);
                return false;
            }

            return sendMessage(message);
        }

    }

}
