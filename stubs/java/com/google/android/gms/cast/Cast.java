// Stand-in for com.google.android.gms.cast.Cast (Play services Cast, not on Maven Central): the
// legacy GoogleApiClient Cast API as the media library calls it. No Cast device is reachable
// here: every call fails with Status.API_NOT_CONNECTED (or IOException).
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {

    public static final Api<CastOptions> API = new Api<CastOptions>("Cast.API");

    public static final CastApi CastApi = new CastApi();

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public interface ApplicationConnectionResult extends Result {
        String getApplicationStatus();

        boolean getWasLaunched();
    }

    public abstract static class Listener {
        public void onApplicationStatusChanged() {
        }

        public void onApplicationDisconnected(int statusCode) {
        }

        public void onVolumeChanged() {
        }
    }

    public static final class CastOptions {
        final CastDevice mDevice;
        final Listener mListener;

        private CastOptions(CastDevice device, Listener listener) {
            mDevice = device;
            mListener = listener;
        }

        public static final class Builder {
            private final CastDevice mDevice;
            private final Listener mListener;

            /**
             * Null device or listener are kept here, while Play services rejects either with a
             * null-argument exception.
             */
            public Builder(CastDevice device, Listener listener) {
                mDevice = device;
                mListener = listener;
            }

            public CastOptions build() {
                return new CastOptions(mDevice, mListener);
            }
        }
    }

    public static final class CastApi {
        private static final Status NOT_CONNECTED = new Status(Status.API_NOT_CONNECTED, "no Cast device");

        private CastApi() {
        }

        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                String applicationId, LaunchOptions options) {
            // The applicationId and options are ignored here: the result comes back already
            // failed, with null status text and no launch.
            return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
                @Override
                public Status getStatus() {
                    return NOT_CONNECTED;
                }

                @Override
                public String getApplicationStatus() {
                    return null;
                }

                @Override
                public boolean getWasLaunched() {
                    return false;
                }
            });
        }

        public PendingResult<Status> leaveApplication(GoogleApiClient client) {
            return new PendingResult<Status>(NOT_CONNECTED);
        }

        public PendingResult<Status> stopApplication(GoogleApiClient client) {
            return new PendingResult<Status>(NOT_CONNECTED);
        }

        public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
            return new PendingResult<Status>(NOT_CONNECTED);
        }

        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                MessageReceivedCallback callbacks) throws IOException {
            throw new IOException("not connected");
        }

        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
            throw new IOException("not connected");
        }

        public void setVolume(GoogleApiClient client, double volume) throws IOException {
            throw new IOException("not connected");
        }

        public double getVolume(GoogleApiClient client) {
            return 0;
        }

        public void setMute(GoogleApiClient client, boolean mute) throws IOException {
            throw new IOException("not connected");
        }

        public boolean isMute(GoogleApiClient client) {
            return false;
        }

        public String getApplicationStatus(GoogleApiClient client) {
            return null;
        }
    }
}
