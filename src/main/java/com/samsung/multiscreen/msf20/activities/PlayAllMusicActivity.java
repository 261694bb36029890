/*
 * Hosts the play-all music fragment, which reads its extras from this activity's intent.
 */
package com.samsung.multiscreen.msf20.activities;

import android.os.Bundle;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.fragments.Media.MediaPlayAllMusicFragment;
import com.samsung.multiscreen.msf20.utils.Log;

/**
 * Hosts MediaPlayAllMusicFragment, which reads its extras (IS_PLAYALL, STARTING_INDEX,
 * PLAYING_INDEX, CATEGORY, ID, NAME) from this activity's intent.
 */
public class PlayAllMusicActivity extends BaseActivity {
    private static final String TAG = PlayAllMusicActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_play_all_music);
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, and adding it again would stack a second copy. Committing allowing state loss lets
        // this succeed even if state was already saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_layout, new MediaPlayAllMusicFragment(), "MediaPlayAllMusicFragment")
                    .commitAllowingStateLoss();
        }
    }
}
