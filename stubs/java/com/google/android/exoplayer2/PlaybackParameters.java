// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): speed and pitch of playback.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
