/*
 * Lists the songs of one album, artist, genre or playlist, and hosts a mini player and a TV remote
 * panel that slides up over the list. onCreate reads the category, id and title from the launching
 * intent, runs the matching MusicUtil query and hands the result to a MusicListAdapter in a
 * vertical RecyclerView. The mini-player arrow, its row and its text area each slide the remote
 * in. The back key hides the remote if it is showing and otherwise leaves the screen. Both the
 * header back arrow and the back key first set a shared-preferences flag. Direct calls from
 * MultiMediaPlaylist switch the mini player between its TV and audio modes.
 */
package com.samsung.multiscreen.msf20.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.music.MusicListAdapter;
import com.samsung.multiscreen.msf20.fragments.MiniPlayerFragment;
import com.samsung.multiscreen.msf20.fragments.RemoteFragment;
import com.samsung.multiscreen.msf20.multimedia.queue.DirectCallMessage;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;

import java.util.List;

public class MusicListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MusicListActivity.class.getSimpleName();

    private RelativeLayout mTvControl;
    private ImageButton mArrowUpForRemote;
    /**
     * True from showRemote until hideRemote; onBackPressed uses it to choose between closing the
     * remote and leaving.
     */
    private boolean showingRemoteFragmentinMusic = false;
    private RelativeLayout remote;
    private View remoteFragmentLayout;
    private List<Music> musicList;
    /**
     * Assigned in addMiniPlayerFragment and used by handleDirectCall to switch the player's mode.
     */
    public MiniPlayerFragment miniPlayerFragment;
    private TextView400 miniPlayerMainText;
    private TextView400 miniPlayerContentnName;
    private LinearLayout miniPlayerShowUpButtonLL;

    private MultiMediaPlaylist multiMediaPlaylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        setContentView(R.layout.activity_music_list);

        // Registration happens here and again in onRestart, and onStop removes it.
        multiMediaPlaylist = MultiMediaPlaylist.getInstance(this);

        // Kept in a field so that onStop and onRestart register and deregister through the same
        // object.
        mArrowUpForRemote = ((ImageButton) findViewById(R.id.mini_player_show_up_button));
        mArrowUpForRemote.setOnClickListener(this);

        mTvControl = (RelativeLayout) findViewById(R.id.mini_player_text_ll);
        mTvControl.setOnClickListener(this);
        miniPlayerMainText = (TextView400) findViewById(R.id.mini_player_main_text);
        miniPlayerContentnName = (TextView400) findViewById(R.id.mini_player_content_name);
        remoteFragmentLayout = findViewById(R.id.remote_fragment);
        // The panel starts INVISIBLE and appears only when showRemote runs.
        remoteFragmentLayout.setVisibility(View.INVISIBLE);
        miniPlayerShowUpButtonLL = (LinearLayout) findViewById(R.id.mini_player_show_up_button_ll);
        miniPlayerShowUpButtonLL.setOnClickListener(this);
        remote = (RelativeLayout) remoteFragmentLayout.findViewById(R.id.rc_remote_layout);

        Intent incomingIntent = getIntent();
        // Compared with equalsIgnoreCase below, so it must be present. A value other than the four
        // categories leaves both category and musicList null for the adapter.
        String contentType = incomingIntent.getStringExtra("category");
        String contentId = incomingIntent.getStringExtra("id");
        String musicListName = incomingIntent.getStringExtra("name");
        String optionalValue = incomingIntent.getStringExtra("miniPlayerMainText");
        String optionalValue2 = incomingIntent.getStringExtra("miniPlayerAppName");


        miniPlayerMainText.setText(optionalValue);
        miniPlayerContentnName.setText(optionalValue2);

        // Both fragments are committed with commitAllowingStateLoss, so the commits can go through
        // even after state has been saved.
        addRemoteFragment();
        addMiniPlayerFragment();

        TextView titleTv = (TextView) findViewById(R.id.txt_header);
        titleTv.setText(musicListName);
        findViewById(R.id.fl_back).setOnClickListener(this);

        RecyclerView musicRecylerview = (RecyclerView) findViewById(R.id.recycler_view);
        musicRecylerview.setLayoutManager(new LinearLayoutManager(this));

        MusicSortCategory category = null;

        musicList = null;

        // Albums and genres come sorted by title and artists by album id; a playlist keeps the
        // order that getPlaylistByID returns.
        if (contentType.equalsIgnoreCase("albums")) {
            category = MusicSortCategory.ALBUMS;
            musicList = MusicUtil.getAlbumMusicOrderedByTitle(getContentResolver(), contentId);
        } else if (contentType.equalsIgnoreCase("artists")) {
            category = MusicSortCategory.ARTISTS;
            musicList = MusicUtil.getArtistMusicOrderedByAlbumId(getContentResolver(), contentId);
        } else if (contentType.equalsIgnoreCase("genres")) {
            category = MusicSortCategory.GENRES;
            musicList = MusicUtil.getGenreSongsOrderedByTitle(getContentResolver(), contentId);
        } else if (contentType.equalsIgnoreCase("playlists")) {
            category = MusicSortCategory.PLAYLISTS;
            musicList = MusicUtil.getPlaylistByID(getContentResolver(), contentId);
        }

        MusicListAdapter musicListAdapter = new MusicListAdapter(this, musicList, category, contentId, musicListName);
        musicRecylerview.setAdapter(musicListAdapter);

        //Register for direct calls
        multiMediaPlaylist.registerForDirectCalls(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop called");
        //De-register for direct calls
        multiMediaPlaylist.deRegisterForDirectCalls(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //Register again for direct calls
        multiMediaPlaylist.registerForDirectCalls(this);
    }

    /**
     * set flag in shared preferences so the previous fragment is reloaded on resume
     * called when back arrow is pressed or from onBackPressed
     */
    private void setFlagForRelaodingFragment(){
        // apply writes in the background, so the finish that often follows is not held up by disk
        // I/O.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean("ReturningFromMusicCasting", true);
        editor.apply();
    }
    /**
     * onClick
     */
    @Override
    public void onClick(View view) {
        // The header back arrow sets the flag and finishes directly, without the remote check in
        // onBackPressed, so it leaves even while the remote is showing.
        switch (view.getId()) {
            case R.id.fl_back:
                Log.d(TAG, "back arrow is pressed");
                setFlagForRelaodingFragment();
                finish();
                break;
            case R.id.mini_player_show_up_button:
            case R.id.mini_player_show_up_button_ll:
            case R.id.mini_player_text_ll:
                showRemote();
                break;
        }

    }

    @Override
    public void handleDirectCall(DirectCallMessage message) {
        Log.v(TAG, "handleDirectCall ENTRY " + message);
        // Messages other than these two are only logged.
        switch (message){

            case SHOW_TV_REMOTE:
                miniPlayerFragment.showTVMiniPlayer();
                break;
            case SHOW_MINI_PLAYER_REMOTE:
                miniPlayerFragment.showAudioMiniPlayerByDirectCall();
                break;
        }
        Log.v(TAG, "handleDirectCall EXIT");
    }

    /**
     * Slide Remote Control In
     */
    public void showRemote() {
        // The remote fragment itself was added in onCreate, so this only makes the panel visible
        // and animates it in.
        showingRemoteFragmentinMusic = true;

        Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        remoteFragmentLayout.setVisibility(View.VISIBLE);

        if (remote != null) {
            remote.setVisibility(View.VISIBLE);
        }

        remoteFragmentLayout.startAnimation(slideUpAnimation);

        remoteFragmentLayout.bringToFront();

        // Runs 50 ms before the configured slide-up time ends; for example, a 300 ms setting posts
        // it at 250 ms. Unlike the gallery screen, it adds fullscreen without checking whether the
        // remote is still showing.
        remoteFragmentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }, getResources().getInteger(R.integer.slide_up_animation_time) - 50);
    }

    /**
     * Slide Remote Control Out
     *
     * @param animated whether to animate hiding the remote
     */
    private void hideRemote(boolean animated) {
        // Cleared first, so a later back press leaves the screen even while the slide-down is
        // still running.
        showingRemoteFragmentinMusic = false;

        final Animation slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        if (animated) {
            remoteFragmentLayout.startAnimation(slideDownAnimation);
            slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Animation is starting..
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Animation is done
                    remoteFragmentLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            remoteFragmentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set on every back press, including one that only closes the remote.
        setFlagForRelaodingFragment();
        if (showingRemoteFragmentinMusic) {
            showContent();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hide the remote to show the content
     */
    private void showContent() {
        // onBackPressed calls this only while the remote is showing, so from there the panel
        // always slides out animated.
        if (showingRemoteFragmentinMusic) {
            hideRemote(true);
        } else {
            hideRemote(false);
        }
    }

    /**
     * Add Remote Control Fragment
     */
    private void addRemoteFragment() {
        // Each call builds a new fragment and replaces any fragment already under the
        // "RemoteFragment" tag.
        RemoteFragment remoteFragment = RemoteFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.remote_fragment, remoteFragment, "RemoteFragment").commitAllowingStateLoss();

    }

    /**
     * Add mini player fragment
     */
    private void addMiniPlayerFragment() {
        // The field is assigned before the commit, so handleDirectCall can reach the fragment as
        // soon as onCreate returns.
        miniPlayerFragment = MiniPlayerFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mini_player_music, miniPlayerFragment, "MiniPlayerFragment").commitAllowingStateLoss();
    }

    public void updateMiniPlayer(){
        // Resets the mini-player bar to the remote label and clears the content name line.
        miniPlayerMainText.setText(ResourceUtils.getText(R.string.COM_TV_REMOTE));
        miniPlayerContentnName.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        //clear memory associated with glide
        Glide.get(this).clearMemory();
    }
}
