// Stand-in for com.google.android.gms.cast.MediaStatus (Play services Cast, not on Maven Central).
package com.google.android.gms.cast;

public final class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    private final int mPlayerState;

    public MediaStatus(int playerState) {
        mPlayerState = playerState;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    @Override
    public String toString() {
        return "MediaStatus{playerState=" + mPlayerState + "}";
    }
}
