// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): a source of media.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
