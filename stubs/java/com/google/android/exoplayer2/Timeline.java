// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): the windows a prepared source offers.
package com.google.android.exoplayer2;

public class Timeline {
    private final int mWindowCount;

    public Timeline(int windowCount) {
        mWindowCount = windowCount;
    }

    public boolean isEmpty() {
        return mWindowCount == 0;
    }
}
