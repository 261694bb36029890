// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not on Maven Central): renders subtitles; Output receives them.
package com.google.android.exoplayer2.text;

import java.util.List;

public final class TextRenderer {

    public interface Output {
        void onCues(List<Cue> cues);
    }

    private TextRenderer() {
    }
}
