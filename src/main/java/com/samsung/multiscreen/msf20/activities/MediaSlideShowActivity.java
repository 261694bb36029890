/*
 * Shows a full-screen gallery for one photo or video album and lets the user slide a TV remote
 * control panel over it. onCreate reads the media type, album id, start position and album name
 * from the launching intent, loads that type's album list from the content resolver, resolves the
 * chosen album to its media list, and hands all of it to a gallery fragment placed under the
 * "TabFragment" tag. A floating button for the current media type slides the remote in, and the
 * back key slides it out again. The isAnimationInProgress flag blocks back presses while the
 * remote is sliding down. Orientation is held at portrait while the remote shows and released when
 * it is hidden. The gallery fragment can call clearFragmentAndCreateAgain to be swapped for a new
 * one showing another album.
 */
package com.samsung.multiscreen.msf20.activities;

import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.fragments.Media.MediaCastingGalleryFragmentWrapper;
import com.samsung.multiscreen.msf20.fragments.RemoteFragment;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.ImageUtil;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.VideoUtil;

import java.util.List;

public class MediaSlideShowActivity extends BaseActivity implements MediaCastingGalleryFragmentWrapper.ClearFragment {

    /**
     * Localized label that serves both as the display name and as the id of the synthetic
     * all-videos album; returnAlbumToDisplay matches album ids against it ignoring case.
     */
    private static final String ALL_VIDEOS = ResourceUtils.getString(R.string.MAPP_SID_EDEN_ALL_VIDEOS);
    private ContentResolver contentResolver;
    private String albumName;
    private int position;
    private RemoteFragment mRemoteFragment = null;
    private String selectedAlbumId;
    /**
     * Media of the selected album. It stays null when no album in the list matches
     * selectedAlbumId, and it is passed to the gallery fragment as it is.
     */
    private List<? extends Media> localMedia;
    private FloatingActionButton mFloatingActionButtonVideo;
    private FloatingActionButton mFloatingActionButtonPhoto;
    private MediaType mMediaType;
    private RelativeLayout remote;
    private View remoteFragmentLayout;

    /**
     * True only while the animated slide-down started by hideRemote runs. While it is set,
     * onBackPressed ignores presses, so a second press can neither start another hide nor leave
     * the activity mid-animation.
     */
    private boolean isAnimationInProgress = false;

    /**
     * Fab Click Listener
     */
    private View.OnClickListener fabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Portrait is requested before the panel slides in, and hideRemote releases it once
            // the panel is gone. Passing false leaves the remote's switch as it is.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            showRemote(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView below, which Android requires. The
        // fullscreen flag hides the status bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Any value other than IMAGE, including null, loads the video album list below, but the
        // all-videos entry is added only for VIDEO.
        MediaType mediaType = (MediaType) getIntent().getExtras().getSerializable("media_type");
        mMediaType = mediaType;

        selectedAlbumId = getIntent().getStringExtra("selectedAlbumId");
        contentResolver = getApplicationContext().getContentResolver();

        List<CustomMedia> galleriesList;

        if (mediaType == MediaType.IMAGE) {
            galleriesList = MediaUtils.getPhotosAlbumList(contentResolver);
        } else {
            galleriesList = MediaUtils.getVideosAlbumList(contentResolver);
        }

        List<? extends Media> allVideosByDate = null;
        if (mediaType == MediaType.VIDEO) {
            allVideosByDate = MediaUtils.getVideosListByDate(contentResolver);
        }
        if (allVideosByDate != null && !allVideosByDate.isEmpty()) {
            // Builds an "all videos" entry at index 0 from the newest video. Both its id and name
            // are set to ALL_VIDEOS so it can be recognised later. This step is skipped when
            // there are no videos on the device.
            Media latestVideo = (Media) allVideosByDate.get(0);
            latestVideo.setId(ALL_VIDEOS);
            latestVideo.setName(ALL_VIDEOS);
            galleriesList.add(0, new CustomMedia(latestVideo));
        }

        // If the id from the intent matches no album, localMedia stays null and the gallery
        // fragment receives null.
        CustomMedia currentAlbum = findAlbumById(selectedAlbumId, galleriesList);
        if (currentAlbum != null) {
            localMedia = returnAlbumToDisplay(currentAlbum);
        }
        // Defaults to 0, the first item, when the caller sends no position.
        position = getIntent().getIntExtra("CurrentSelectedMedia", 0);
        albumName = getIntent().getStringExtra("AlbumName");

        setContentView(R.layout.activity_media_slide_show);

        mFloatingActionButtonVideo =
                (FloatingActionButton) findViewById(R.id.fab_remote_control_video);
        mFloatingActionButtonPhoto =
                (FloatingActionButton) findViewById(R.id.fab_remote_control_photo);
        mFloatingActionButtonPhoto.setOnClickListener(fabOnClickListener);
        mFloatingActionButtonVideo.setOnClickListener(fabOnClickListener);

        // Only the button for mMediaType is visible, and both share fabOnClickListener, so either
        // one behaves the same.
        showRemoteButton();

        remoteFragmentLayout = findViewById(R.id.remote_fragment);
        // May be null if the panel layout lacks this view; showRemote checks for that before using
        // it.
        remote = (RelativeLayout) remoteFragmentLayout.findViewById(R.id.rc_remote_layout);

        // Runs last because it needs albumName, selectedAlbumId, position and localMedia to be set
        // already.
        showLandscapeLayout();
    }

    @Override
    public void onBackPressed() {
        if (isAnimationInProgress) {
            return;
        }
        // Back first closes an open remote. Only when the remote is closed does the gallery
        // fragment get handleBackPress, followed by the default back handling.
        if (showingRemoteFragment) {
            hideRemote(true);
        } else {
            MediaCastingGalleryFragmentWrapper mediaCastingGalleryFragmentWrapper = (MediaCastingGalleryFragmentWrapper) getSupportFragmentManager().findFragmentByTag("TabFragment");
            if (mediaCastingGalleryFragmentWrapper != null) {
                mediaCastingGalleryFragmentWrapper.handleBackPress();
            }
            super.onBackPressed();
        }
    }


    /**
     * INVISIBLE rather than GONE keeps each button's space in the layout, so switching between
     * them does not move other views.
     */
    private void showRemoteButton() {
        if (mMediaType == MediaType.VIDEO) {
            mFloatingActionButtonPhoto.setVisibility(View.INVISIBLE);
            mFloatingActionButtonVideo.setVisibility(View.VISIBLE);
        } else {
            mFloatingActionButtonPhoto.setVisibility(View.VISIBLE);
            mFloatingActionButtonVideo.setVisibility(View.INVISIBLE);
        }
    }

    private void hideRemoteButton() {
        mFloatingActionButtonVideo.setVisibility(View.INVISIBLE);
        mFloatingActionButtonPhoto.setVisibility(View.INVISIBLE);
    }

    /**
     * Add Remote Control Fragment
     */
    private void addRemoteFragment() {
        // The isDestroyed check avoids starting a fragment transaction on a destroyed activity.
        // commitAllowingStateLoss lets the commit go through even after state has been saved, but
        // then the change is not restored later.
        if (!isDestroyed()) {
            // Each call builds a new RemoteFragment and replaces the one under the same tag, so
            // mRemoteFragment always points at the latest instance.
            this.mRemoteFragment = RemoteFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.remote_fragment, this.mRemoteFragment, "RemoteFragment").commitAllowingStateLoss();
        }
    }

    /**
     * Slide Remote Control In
     */
    public void showRemote(boolean checkSwitch) {
        // Set before anything else so that back presses and the delayed fullscreen task already
        // treat the remote as showing.
        showingRemoteFragment = true;

        hideRemoteButton();

        Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        remoteFragmentLayout.setVisibility(View.VISIBLE);
        if (remote != null) {
            remote.setVisibility(View.VISIBLE);
        }

        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setRemoteAnimationOn(true);
                // Animation is starting..
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Animation is done
                setRemoteAnimationOn(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        remoteFragmentLayout.startAnimation(slideUpAnimation);

        addRemoteFragment();

        if (checkSwitch) {
            if (mRemoteFragment != null) {
                Switch switchButton = (Switch) mRemoteFragment.getView().findViewById(R.id.rc_switch);
                switchButton.setChecked(true);

            }
        }
        // Raises the panel above the gallery so it is drawn on top of it.
        remoteFragmentLayout.bringToFront();

        // The task runs 50 ms before the configured slide-up time ends; for example, a 300 ms
        // setting posts it at 250 ms. It checks showingRemoteFragment again, so a remote hidden in
        // the meantime does not bring back fullscreen.
        remoteFragmentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showingRemoteFragment) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }, getResources().getInteger(R.integer.slide_up_animation_time) - 50);
    }

    /**
     * Slide Remote Control Out
     *
     * @param animated whether to animate hiding the remote
     */
    private void hideRemote(boolean animated) {
        // The flag is cleared first. sendReleaseIfNotSent is then called on the current remote
        // fragment while its panel is still showing.
        showingRemoteFragment = false;

        if (mRemoteFragment != null) {
            mRemoteFragment.sendReleaseIfNotSent();
        }

        final Animation slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        // When animated, the button comes back as the slide-down starts, and the panel is set GONE
        // and orientation released only when it ends. Without animation all three happen at once.
        // onBackPressed always passes true.
        if (animated) {
            slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimationInProgress = true;
                    setRemoteAnimationOn(true);
                    showRemoteButton();
                    // Animation is starting..
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Animation is done
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    setRemoteAnimationOn(false);
                    remoteFragmentLayout.setVisibility(View.GONE);
                    isAnimationInProgress = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            remoteFragmentLayout.startAnimation(slideDownAnimation);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            remoteFragmentLayout.setVisibility(View.GONE);
            showRemoteButton();

        }
    }

    /**
     * Returns localMedia objectList from the specified album id
     *
     * @param album object
     * @return List<? extends   Media> objectList
     */
    private List<? extends Media> returnAlbumToDisplay(CustomMedia album) {
        // IMAGE albums and any other type load the bucket's photos. VIDEO albums load by date, and
        // the ALL_VIDEOS id loads every video instead of one bucket.
        switch (album.getType()) {
            case IMAGE:
                return ImageUtil.getPhotosInBucket(contentResolver, album.getId());
            case VIDEO:
                if (album.getId().equalsIgnoreCase(ALL_VIDEOS)) {
                    return MediaUtils.getVideosListByDate(contentResolver);
                } else {
                    return VideoUtil.getVideosInBucketOrderByDate(contentResolver, album.getId());
                }
            default:
                return ImageUtil.getPhotosInBucket(contentResolver, album.getId());
        }
    }

    /**
     * Returns the album with the given id, or null if none matches
     */
    private CustomMedia findAlbumById(String id, List<CustomMedia> galleryList) {
        // Linear scan that returns the first album whose id equals id exactly, case included.
        // compareTo needs id to be non-null.
        CustomMedia album = null;

        int tam = galleryList.size();
        for (int i = 0; i < tam; i++) {
            album = galleryList.get(i);

            if (id.compareTo(album.getId()) == 0) {
                return album;
            }

        }

        return null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reads the system auto-rotate setting, which defaults to 0 when unset. With auto-rotate
        // on, orientation is held at portrait only while the remote shows and is free otherwise;
        // with it off, orientation stays portrait. Both branches set this activity again as
        // listener on whatever fragment holds the "TabFragment" tag.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            MediaCastingGalleryFragmentWrapper mediaCastingGalleryFragmentWrapper = (MediaCastingGalleryFragmentWrapper) getSupportFragmentManager().findFragmentByTag("TabFragment");
            mediaCastingGalleryFragmentWrapper.setClearFragmentListener(this);

            if (showingRemoteFragment) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            MediaCastingGalleryFragmentWrapper mediaCastingGalleryFragmentWrapper = (MediaCastingGalleryFragmentWrapper) getSupportFragmentManager().findFragmentByTag("TabFragment");
            mediaCastingGalleryFragmentWrapper.setClearFragmentListener(this);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * Creates the gallery fragment only when no fragment with the tag exists, so one already held
     * by the fragment manager is kept rather than replaced.
     */
    private void showLandscapeLayout() {
        MediaCastingGalleryFragmentWrapper mediaCastingGalleryFragmentWrapper = (MediaCastingGalleryFragmentWrapper) getSupportFragmentManager().findFragmentByTag("TabFragment");

        if (mediaCastingGalleryFragmentWrapper == null) {
            MediaCastingGalleryFragmentWrapper mediaListGridFragment = MediaCastingGalleryFragmentWrapper.newInstance(albumName, selectedAlbumId, position, localMedia);
            mediaListGridFragment.setClearFragmentListener(this);

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, mediaListGridFragment, "TabFragment").commitAllowingStateLoss();
        }
    }

    /**
     * Swaps the current gallery fragment for one showing the given album from position 0. Does
     * nothing when no fragment is registered under the tag.
     */
    @Override
    public void clearFragmentAndCreateAgain(String albumName, List<? extends Media> mediaList, String selAlbumId) {
        MediaCastingGalleryFragmentWrapper mediaCastingGalleryFragmentWrapper = (MediaCastingGalleryFragmentWrapper) getSupportFragmentManager().findFragmentByTag("TabFragment");

        if (mediaCastingGalleryFragmentWrapper != null) {
            MediaCastingGalleryFragmentWrapper mediaListGridFragment = MediaCastingGalleryFragmentWrapper.newInstance(albumName, selAlbumId, 0, mediaList);
            mediaListGridFragment.setClearFragmentListener(this);

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, mediaListGridFragment, "TabFragment").commitAllowingStateLoss();
        }
    }
}
