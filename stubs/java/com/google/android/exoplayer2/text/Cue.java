// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): a piece of subtitle text.
package com.google.android.exoplayer2.text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
