// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): the format of a track.
package com.google.android.exoplayer2;

public final class Format {
    public final int width;
    public final int height;
    public final int rotationDegrees;
    public final float pixelWidthHeightRatio;

    public Format(int width, int height, int rotationDegrees, float pixelWidthHeightRatio) {
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }
}
