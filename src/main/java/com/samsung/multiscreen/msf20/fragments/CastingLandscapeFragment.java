/*
 * Shows a list of local photos and videos in a swipeable pager with a horizontal thumbnail strip,
 * and sends the chosen item to a TV through the application's shared multimedia wrapper. Swipes,
 * thumbnail taps and the slideshow all move the shared static imagePosition, restyle the strip
 * through setItemSelected, and then either push that one item or advance the queued slideshow. The
 * slideshow is a chain of steps: mRunnable sends the next item, a successful image send posts it
 * again after SLIDE_SHOW_TIME, and a stopped video posts it at once. Rendering callbacks from
 * TVStateListener drive the video seek bar and time labels. The album spinner hands a newly picked
 * album to the ClearFragment listener, which builds the fragment again.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.adapters.CastingAlbumAdapter;
import com.samsung.multiscreen.msf20.adapters.LandscapeThumbnailAdapter;
import com.samsung.multiscreen.msf20.adapters.LandscapeViewPagerAdapter;
import com.samsung.multiscreen.msf20.adapters.LandscapeViewPagerOnClickListener;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.RenderingStatusListener;
import com.samsung.multiscreen.msf20.multimedia.control.PlayLocalMediaHandler;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multiscreen.wow.Util;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.dlna.upnp.exception.UPnPActionException;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.ImageUtil;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.VideoUtil;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.volley.FileLoadingService;
import com.samsung.smartview.volley.local.error.LoadingError;
import com.samsung.smartview.volley.local.request.LocalVideoThumbByIdRequest;
import com.samsung.smartview.volley.local.response.Response;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the pager click listener with an empty body and the rendering status listener. Every
 * UI change made from the rendering callbacks or from send results is wrapped in runOnUiThread.
 */
public class CastingLandscapeFragment extends Fragment implements LandscapeViewPagerOnClickListener, RenderingStatusListener {

    /**
     * Milliseconds an image stays on the TV before the next slideshow step runs. It is also the
     * delay before the next item after a send failure that onMediaSendFail skips.
     */
    public static final long SLIDE_SHOW_TIME = 10000;
    private static final String TAG = CastingLandscapeFragment.class.getSimpleName();
    /**
     * Album name, position and media list are static, so newInstance can set them before the
     * fragment exists and a fragment built again reads the same values. Every selection path
     * writes imagePosition, and the slideshow threads read it.
     */
    private static String albumName;
    private static int imagePosition;
    private static List<? extends Media> localMedia;
    private static int previousPosition;
    /**
     * The strip and its adapter are static as well, so setItemSelected and centerSelectedImage act
     * on the strip from the most recently created view.
     */
    private static RecyclerView launcherRecyclerView;
    private static LandscapeThumbnailAdapter launcherRecyclerViewAdapter;
    /**
     * Square target size in pixels for the Picasso fallback load in loadThumbnail; phones use the
     * smaller dimension.
     */
    private static final int DIMEN_PHOTO = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_84dp_w : R.dimen.dimen_194dp_w);
    /**
     * Thumbnail sizes for the unselected and selected styles. Each width constant reads the same
     * dimension as its height, so thumbnails stay square.
     */
    public static final int UNSELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_36dp_h);
    public static final int UNSELECTED_IMAGE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_36dp_h);
    public static final int SELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_48dp_h);
    public static final int SELECTED_IMAGE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_48dp_h);

    /**
     * Holds -1 until initAlbumPicker sets it. closeActivitySaveState saves it under AlbumSelected.
     */
    private static int currentSelectedAlbumIndex = -1;
    /**
     * True while the slideshow runs. Because it is static it outlives the fragment, and
     * onCreateView picks the pause icon when it is still set.
     */
    private static boolean shouldPlayPlayList = false;
    /**
     * Created with the looper of the thread that constructs the fragment. Every slideshow step is
     * posted to and removed from this handler.
     */
    private Handler mHandler = new Handler();
    private CastingAlbumAdapter arrayAdapter;
    private ContentResolver contentResolver;
    private List<CustomMedia> albumNames = new ArrayList<>();
    private SeekBar videoSeekBar;
    private RelativeLayout videoSeekBarRelativeLayout;
    private ImageView startSlideShow, dummy, endSlideShow;
    private Spinner albumPicker;
    private TextView400 totalDuration, currentDuration;
    private MultiMediaWrapper mMultiMediaWrapper;
    private ViewPager viewPagerBody;
    private LandscapeViewPagerAdapter landscapeViewPagerAdapter;
    AnalyticsManager analyticsManager;
    /**
     * Set through setClearFragmentListener. The spinner listener calls it without a null check, so
     * it must be set before the user picks a second album.
     */
    private ClearFragment clearFragmentListener;
    private boolean orientationChanged = false;
    private boolean isTheCurrentVideoOver = false;
    /**
     * The media the renderer last reported as playing, or the last slideshow item sent. The seek
     * bar seeks only when this is a video.
     */
    private Media currentlyPlayingMedia;

    /**
     * Stores the arguments in static fields rather than in a Bundle. previousPosition starts equal
     * to the start position, so the first setItemSelected unselects that same index.
     */
    public static CastingLandscapeFragment newInstance(String albumName, int imagePosition, List<? extends Media> localMedia) {
        CastingLandscapeFragment fragment = new CastingLandscapeFragment();
        CastingLandscapeFragment.albumName = albumName;
        CastingLandscapeFragment.imagePosition = imagePosition;
        previousPosition = CastingLandscapeFragment.imagePosition;
        CastingLandscapeFragment.localMedia = localMedia;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
        analyticsManager = AnalyticsManager.getInstance();
        // Registers for rendering callbacks before the view is built; onDestroy unregisters.
        TVStateListener.getInstance().registerRenderingStatusListener(this);
        // Runs on every view creation, so the stored last orientation tracks the current one.
        checkIfOrientationChanged();
        View view = inflater.inflate(R.layout.casting_fragment, container, false);
        contentResolver = getActivity().getContentResolver();
        viewPagerBody = (ViewPager) view.findViewById(R.id.landscape_view_pager);
        // The pager and the thumbnail strip are built from the same localMedia, so positions in
        // the two map one to one.
        landscapeViewPagerAdapter = new LandscapeViewPagerAdapter(getActivity().getSupportFragmentManager(), localMedia, this);
        viewPagerBody.setAdapter(landscapeViewPagerAdapter);
        viewPagerBody.setCurrentItem(imagePosition);
        viewPagerBody.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected : Position : " + position);
                // While the slideshow runs, page changes come from onMediaSendSuccess and that
                // item is already on the TV, so the send is skipped. A manual swipe has already
                // cleared the flag in onPageScrollStateChanged, so it pushes the item and ends the
                // slideshow.
                centerSelectedImage(position);
                setItemSelected(position);
                if (!shouldPlayPlayList) {
                    sendMediaToTV();
                    stopPlayListToTV();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING. A user drag ends the slideshow here,
                // before onPageSelected fires for the new page.
                if (state == 1) {
                    shouldPlayPlayList = false;
                    startSlideShow.setImageResource(R.drawable.slideshow_button);
                }
            }
        });

        videoSeekBar = (SeekBar) view.findViewById(R.id.landscape_video_seek_bar);

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "onProgressChanged started");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStartTrackingTouch started");

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                Log.v(TAG, "onStopTrackingTouch ENTRY");
                // Seeking applies only to a video. getDuration must hold a decimal integer string,
                // or parseInt throws.
                if (currentlyPlayingMedia != null && currentlyPlayingMedia.getType() == MediaType.VIDEO) {
                    int videoLength = Integer.parseInt(currentlyPlayingMedia.getDuration());
                    final int progress = videoSeekBar.getProgress();
                    // Turns the bar's progress into a position in milliseconds, using the video
                    // length.
                    final long durationMillis = MediaUtils.millisDurationFromProgress(progress, videoLength);
                    Log.v(TAG, "onStopTrackingTouch progress " + progress + " durationMillis " + durationMillis);
                    // The seek call runs on a new thread so the touch handler returns at once; its
                    // result is only logged.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mMultiMediaWrapper.seekItem(new MultiMediaControlHandler<Boolean>() {
                                @Override
                                public void onResult(Boolean aBoolean) {
                                    Log.v(TAG, "onStopTrackingTouch onResult ENTRY");
                                }
                            }, durationMillis);
                        }
                    }).start();
                }
            }
        });

        totalDuration = (TextView400) view.findViewById(R.id.video_duration);
        currentDuration = (TextView400) view.findViewById(R.id.video_current_progress);
        videoSeekBarRelativeLayout = (RelativeLayout) view.findViewById(R.id.landscape_seek_bar_rl);
        launcherRecyclerView = (RecyclerView) view.findViewById(R.id.landscape_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        launcherRecyclerView.setLayoutManager(linearLayoutManager);
        // A tap on the thumbnail that is already current is ignored.
        launcherRecyclerViewAdapter = new LandscapeThumbnailAdapter(getContext(), localMedia, new LandscapeViewPagerOnClickListener() {
            @Override
            public void onItemClick(int position) {
                if (imagePosition != position) {
                    Log.d(TAG, "onItemClick : Position : " + position);
                    centerSelectedImage(position);
                    imagePosition = position;
                    setItemSelected(imagePosition);
                    viewPagerBody.setCurrentItem(imagePosition);
                    // setCurrentItem above fires onPageSelected. With the slideshow on, that
                    // callback skips the send, so the item is pushed here. With it off,
                    // onPageSelected has already pushed it.
                    if(shouldPlayPlayList){
                        sendMediaToTV();
                    }
                    // In both cases a tap ends the slideshow.
                    stopPlayListToTV();
                }
            }
        }, imagePosition);

        launcherRecyclerView.setAdapter(launcherRecyclerViewAdapter);
        // Marks the starting thumbnail. If its view holder is not laid out yet, only the adapter's
        // position is updated, and the adapter styles the view when it is bound.
        setItemSelected(imagePosition);
        viewPagerBody.setCurrentItem(imagePosition);
        initAlbumPicker(view);
        startSlideShow = (ImageView) view.findViewById(R.id.start_slideshow);
        dummy = (ImageView) view.findViewById(R.id.dummy);

        // The static flag may still be set from an earlier instance, so the button icon follows
        // it.
        if (shouldPlayPlayList) {
            startSlideShow.setImageResource(R.drawable.slideshow_pause_button);
        } else {
            startSlideShow.setImageResource(R.drawable.slideshow_button);
        }
        startSlideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Pausing only clears the flag; the item on the TV stays where it is.
                if (shouldPlayPlayList) {
                    Log.d(TAG, "startSlideShow:pauseItem");
                    startSlideShow.setImageResource(R.drawable.slideshow_button);
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    shouldPlayPlayList = false;
                } else {
                    Log.d(TAG, "startSlideShow:playItem");
                    startSlideShow.setImageResource(R.drawable.slideshow_pause_button);
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    startPlaylistToTV();
                }
            }
        });
        endSlideShow = (ImageView) view.findViewById(R.id.end_slideshow);
        endSlideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivitySaveState();
            }
        });

        // The root view takes focus so its key listener receives Back. Back saves state and closes
        // the screen instead of using the default handling.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeActivitySaveState();
                    flag = true;
                }
                return flag;
            }
        });
        // Pushes the starting item once all views and listeners exist, because sendMediaToTV
        // touches the seek bar and the labels.
        sendMediaToTV();
        return view;
    }

    /**
     * Scrolls the strip so the given position sits near the middle. count is the number of fully
     * visible items minus one, and nothing happens when it is not positive, for example when at
     * most one item is fully visible. Example: first 2, last 6 and width 1000 give count 4 and
     * item width 250. The count is even, so the offset is 2*250-125 = 375 px. With count 5 and
     * width 1000 the item width is 200 and the offset is 2*200 = 400 px.
     */
    private void centerSelectedImage(int position) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) launcherRecyclerView.getLayoutManager();
        int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        int first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        int count = last - first;
        if (count > 0) {
            int itemWidthInGrid = linearLayoutManager.getWidth() / count;
            if ((count & 1) == 0) { // even count
                linearLayoutManager.scrollToPositionWithOffset(position, (count / 2) * itemWidthInGrid - itemWidthInGrid / 2);
            } else { // odd count
                linearLayoutManager.scrollToPositionWithOffset(position, (count / 2) * itemWidthInGrid);
            }
        }
    }

    /**
     * Compares the current configuration with the orientation stored in the app's preferences,
     * then stores the current one. Example: stored portrait and device now landscape sets
     * orientationChanged to true and stores landscape. With nothing stored, it writes portrait and
     * leaves the flag false without reading the configuration. Any other orientation value changes
     * neither.
     */
    private void checkIfOrientationChanged() {
        String prevOrientation = SmartViewApplication.getInstance().getSharedPreferences().getLastDeviceOrientation();
        if (prevOrientation == null) {
            SmartViewApplication.getInstance().getSharedPreferences().setLastDeviceOrientation("portrait");
        } else {
            Integer currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (prevOrientation.equals("landscape")) {
                    orientationChanged = false;
                } else {
                    orientationChanged = true;
                }
                SmartViewApplication.getInstance().getSharedPreferences().setLastDeviceOrientation("landscape");
            } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (prevOrientation.equals("portrait")) {
                    orientationChanged = false;
                } else {
                    orientationChanged = true;
                }
                SmartViewApplication.getInstance().getSharedPreferences().setLastDeviceOrientation("portrait");
            }
        }
    }

    private void sendMediaToTV() {
        Log.d(TAG, "sendMediaToTV : Position : " + imagePosition);
        // Removes a pending slideshow step first, so it cannot advance past the item being pushed
        // now.
        mHandler.removeCallbacks(mRunnable);
        // A manual selection goes out in PUSH_MODE, while slideshow steps use QUEUE_MODE.
        loadThumbnail(new MediaItem(localMedia.get(imagePosition), MediaItem.PlayMode.PUSH_MODE));
        // The reset runs through runOnUiThread, so callers on any thread can use it while the
        // activity is attached.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                currentDuration.setText("00:00:00");
                totalDuration.setText("00:00:00");
                videoSeekBar.setProgress(0);
                showSeekBar(localMedia.get(imagePosition));
            }
        });
    }

    /**
     * Sends an item to the TV only once a bitmap for it is available. If MediaUtils returns a
     * bitmap for the path, the item goes out at once. Otherwise a thumbnail is loaded, with
     * Picasso into the dummy view for an image or through a request by media id for a video, and
     * the item is sent from the success callback. A failed load shows a toast and sends nothing.
     * Types other than image and video are ignored.
     */
    private void loadThumbnail(final MediaItem mediaItem) {
        MediaType mediaType = mediaItem.getMedia().getType();

        if (mediaType == MediaType.IMAGE) {
            Bitmap bitmap = MediaUtils.getBitmap(mediaItem.getMedia().getPath());
            if (bitmap != null) {
                mMultiMediaWrapper.sendMedia(mediaItem, new PlayLocalMediaHandler(mediaItem, getActivity(), viewPagerBody.findViewById(R.id.progressBar2)));
            } else {
                Picasso.with(getContext()).load(new File(mediaItem.getMedia().getPath()))
                        .resize(DIMEN_PHOTO, DIMEN_PHOTO)
                        .placeholder(R.drawable.photo_list_placeholder)
                        .centerCrop()
                        .into(dummy, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "Image bitmap loading success, sent image on TV");
                                mMultiMediaWrapper.sendMedia(mediaItem, new PlayLocalMediaHandler(mediaItem, getActivity(), viewPagerBody.findViewById(R.id.progressBar2)));
                            }

                            @Override
                            public void onError() {
                                Log.i(TAG, "Image bitmap loading error, not sent image on TV");
                                Toast.makeText(getActivity(), R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        } else if (mediaType == MediaType.VIDEO) {
            String path = mediaItem.getMedia().getPath();
            Bitmap bitmap = MediaUtils.getBitmap(path);
            if (bitmap != null) {
                mMultiMediaWrapper.sendMedia(mediaItem, new PlayLocalMediaHandler(mediaItem, getActivity(), viewPagerBody.findViewById(R.id.progressBar2)));
            } else {
                // The media id must parse as a long, or parseLong throws before the request is
                // made.
                LocalVideoThumbByIdRequest request = new LocalVideoThumbByIdRequest(getContext().getContentResolver(), Long.parseLong(((Image) mediaItem.getMedia()).getId()), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        Log.i(TAG, "Video thumbnail loading success, sent video on TV");
                        mMultiMediaWrapper.sendMedia(mediaItem, new PlayLocalMediaHandler(mediaItem, getActivity(), viewPagerBody.findViewById(R.id.progressBar2)));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(LoadingError error) {
                        Log.i(TAG, "Video thumbnail loading error, not sent video on TV");
                        Toast.makeText(getActivity(), R.string.ACTION_ERROR_NO_SUPPORTED_OBJECTS, Toast.LENGTH_SHORT).show();
                    }
                });
                FileLoadingService mLoadingService = SmartViewShare.getInstance().getmFileLoadingService();
                // The request is queued on the shared loading service under this fragment's TAG;
                // the callbacks above run when it finishes.
                mLoadingService.getLocalLoading().loadVideoThumbById(request, TAG);
            }
        }
    }

    /**
     * One slideshow step, posted on the main handler but run on a new thread. It is a no-op once
     * shouldPlayPlayList is cleared, and startPlaylistToTV removes a step still pending from before
     * a pause. Images reschedule it from onMediaSendSuccess. Videos reschedule it from
     * onRendererStopped.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The position advances here, before sending, so imagePosition already names
                    // the item that was sent when the result handlers run.
                    if (shouldPlayPlayList) {
                        imagePosition++;
                        // Stepping past the last item ends the slideshow: the position wraps to 0,
                        // the flag clears and the TV stops. Example: with 5 items, a step from
                        // index 4 gives 5, which is greater than 4.
                        if (imagePosition > localMedia.size() - 1) {
                            imagePosition = 0;
                            stopPlayListToTV();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The stop call gets its own thread and no result handler.
                                    mMultiMediaWrapper.stopItem(null);
                                }
                            }).start();
                        } else {
                            // Slideshow items go out in QUEUE_MODE, unlike the PUSH_MODE used for
                            // a manual selection.
                            final MediaItem mediaItem = new MediaItem(localMedia.get(imagePosition), MediaItem.PlayMode.QUEUE_MODE);
                            mMultiMediaWrapper.sendMedia(mediaItem, new MultiMediaControlHandler<PlayMediaResult>() {
                                @Override
                                public void onResult(PlayMediaResult result) {

                                    if (!result.isSuccess()) {
                                        Log.w(TAG, "Media Sending Failed : " + result.getActionErrorCode());
                                        onMediaSendFail(result);
                                    } else {
                                        Log.d(TAG, "Media Sending Success : Media Position : " + imagePosition);
                                        RenderedMediaInfo.getInstance().setMediaItemToRender(mediaItem);
                                        onMediaSendSuccess();
                                    }

                                }
                            });
                        }
                    }
                }
            }).start();
        }
    };

    /**
     * Starts the slideshow by sending the current item again instead of advancing. Only an image
     * schedules the next step here; for a video the next step comes from onRendererStopped. A
     * failed send goes to onMediaSendFail, which may skip ahead or stop.
     */
    private void startPlaylistToTV() {
        mHandler.removeCallbacks(mRunnable);
        shouldPlayPlayList = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaItem mediaItem = new MediaItem(localMedia.get(imagePosition), MediaItem.PlayMode.QUEUE_MODE);
                mMultiMediaWrapper.sendMedia(mediaItem, new MultiMediaControlHandler<PlayMediaResult>() {
                    @Override
                    public void onResult(PlayMediaResult result) {
                        if (!result.isSuccess()) {
                            Log.w(TAG, "Media Sending Failed : " + result.getActionErrorCode());
                            onMediaSendFail(result);
                        } else {
                            Log.d(TAG, "Media Sending Success : Media Position : " + imagePosition);
                            RenderedMediaInfo.getInstance().setMediaItemToRender(mediaItem);
                            // Unlike onMediaSendSuccess, this path leaves the pager, the strip and
                            // the seek bar as they are, since the item sent is the one already
                            // selected.
                            if (localMedia.get(imagePosition).getType() == MediaType.IMAGE) {
                                mHandler.postDelayed(mRunnable, SLIDE_SHOW_TIME);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void stopPlayListToTV() {
        // Leaves any posted mRunnable in place. It finds the flag cleared and does nothing, and a
        // restart removes it.
        shouldPlayPlayList = false;
        // The UI reset is posted to the main thread because this method is called from rendering
        // callbacks and send results as well as from click handlers.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                startSlideShow.setImageResource(R.drawable.slideshow_button);
                currentDuration.setText("00:00:00");
                videoSeekBar.setProgress(0);

            }
        });
    }

    @Override
    public void onItemClick(int position) {
    }

    /**
     * Clears the slideshow flag and saves flags and the album index to the default preferences for
     * the screen shown after going back. apply updates the in-memory values at once, so they are
     * visible before onBackPressed runs.
     */
    private void closeActivitySaveState() {
        shouldPlayPlayList = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IsAnyAlbumSelected", true);
        editor.putBoolean("ReturningFromPhotosCasting", true);
        editor.putInt("AlbumSelected", currentSelectedAlbumIndex);
        editor.apply();
        getActivity().onBackPressed();
    }

    /**
     * Fills the spinner with all albums and selects the one whose name matches albumName. The
     * listener's isLoaded flag ignores the first onItemSelected, which the spinner fires for the
     * initial selection, so only later picks load a new album and build the fragment again.
     */
    private void initAlbumPicker(View view) {
        albumNames.addAll(MediaUtils.getFullAlbumList(contentResolver));
        albumPicker = (Spinner) view.findViewById(R.id.landscape_album_picker);
        arrayAdapter = new CastingAlbumAdapter(getContext(), albumNames);
        albumPicker.setAdapter(arrayAdapter);
        currentSelectedAlbumIndex = findWhichListWasBeingDisplayed(albumNames);
        albumPicker.setSelection(currentSelectedAlbumIndex);
        albumPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean isLoaded = false;

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                arrayAdapter.setSelected(pos);
                // The index is recorded even on that first call, so closeActivitySaveState saves
                // the album being shown.
                currentSelectedAlbumIndex = pos;
                if (isLoaded) {
                    shouldPlayPlayList = false;
                    localMedia = setAlbumToDisplay(albumNames.get(pos));
                    clearFragmentListener.clearFragmentAndCreateAgain(albumNames.get(pos).getName(), localMedia);
                }
                isLoaded = true;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * A video album gives only its videos. An image album gives its photos, plus the videos of
     * getMediaAlbumId when isMoreMediaExists is set, all merged and sorted by date. Any other type
     * returns null.
     */
    private List<? extends Media> setAlbumToDisplay(CustomMedia album) {
        List<? extends Media> localMedia = null;
        switch (album.getType()) {
            case VIDEO:
                // get the video files only
                localMedia = VideoUtil.getVideosInBucketOrderByDate(contentResolver, album.getId());
                break;
            case IMAGE:
                List<Media> mediaList = new ArrayList<>();
                mediaList.addAll(ImageUtil.getPhotosInBucket(contentResolver, album.getId()));
                if (album.isMoreMediaExists()) {
                    mediaList.addAll(VideoUtil.getVideosInBucketOrderByDate(contentResolver, album.getMediaAlbumId()));
                }
                MediaUtils.sortListByDate(mediaList);
                localMedia = mediaList;
                break;
            default:
                break;
        }
        return localMedia;
    }

    /**
     * Matches names ignoring case and returns the first match. When no name matches, index 0 is
     * used.
     */
    private int findWhichListWasBeingDisplayed(List<CustomMedia> albumNames) {
        for (int i = 0; i < albumNames.size(); i++) {
            if (albumNames.get(i).getName().equalsIgnoreCase(albumName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * set selected item style as selected
     */
    public void setItemSelected(int position) {
        // The adapter gets the position so that views bound later are styled correctly. The
        // previous thumbnail is then unselected before previousPosition is replaced.
        launcherRecyclerViewAdapter.setItemPosition(position);
        setItemUnselected(previousPosition);
        previousPosition = position;
        // Keeping imagePosition in step here means every selection path that calls this also moves
        // the shared position.
        imagePosition = position;
        // Only a holder that is currently laid out is restyled directly: raised on Lollipop and
        // later, and enlarged.
        RecyclerView.ViewHolder holder = launcherRecyclerView.findViewHolderForAdapterPosition(imagePosition);
        if (holder != null) {
            View view = holder.itemView;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setElevation(5.0f);
            }
            ImageView imageView = ((LandscapeThumbnailAdapter.ViewHolder)holder).imageView;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.height = SELECTED_IMAGE_HEIGHT;
            layoutParams.width = SELECTED_IMAGE_WIDTH;
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
            imageView.setLayoutParams(layoutParams);

        }

    }

    /**
     * set item style as unselected
     */
    public void setItemUnselected(int previousPosition) {
        // An off-screen position has no holder and is skipped; its style comes from the adapter
        // when it is bound again.
        RecyclerView.ViewHolder holder = launcherRecyclerView.findViewHolderForAdapterPosition(previousPosition);
        if (holder != null) {
            View view = holder.itemView;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setElevation(0);
            }
            ImageView imageView = ((LandscapeThumbnailAdapter.ViewHolder)holder).imageView;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.height = UNSELECTED_IMAGE_HEIGHT;
            layoutParams.width = UNSELECTED_IMAGE_WIDTH;
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
            imageView.setLayoutParams(layoutParams);

        }
    }

    /**
     * Callback used to recreate the fragment for another album.
     */
    public interface ClearFragment {
        void clearFragmentAndCreateAgain(String title, List<? extends Media> data);
    }

    public void setClearFragmentListener(ClearFragment clearFragmentListener) {
        this.clearFragmentListener = clearFragmentListener;
    }


    /**
     * Touches a view directly, so it has to run on the main thread; both callers wrap it in
     * runOnUiThread.
     */
    private void showSeekBar(Media media) {
        if (media.getType() == MediaType.VIDEO) {
            videoSeekBarRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            videoSeekBarRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the hide to the main thread, so rendering callbacks can call it directly.
     */
    private void hideSeekBar() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                videoSeekBarRelativeLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRendererPlaying(Media media) {
        Log.d(TAG, "onRendererPlaying : Media Position : " + imagePosition);
        // Recorded so that the seek bar and onRendererStopped can tell whether a video is on the
        // TV.
        currentlyPlayingMedia = media;
    }

    @Override
    public void onRendererStopped() {
        Log.d(TAG, "onRendererStopped : Media Position : " + imagePosition);
        // When nothing or a non-video stops, the seek bar is hidden. When a video stops, its
        // labels and progress reset to zero.
        if (currentlyPlayingMedia == null || currentlyPlayingMedia.getType() != MediaType.VIDEO) {
            hideSeekBar();
        } else {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    currentDuration.setText("00:00:00");
                    videoSeekBar.setProgress(0);
                }
            });
        }
        // During a slideshow a stopped video posts the next step at once. Images move on through
        // the timer set after a successful send instead.
        if (shouldPlayPlayList) {
            if (localMedia.get(imagePosition).getType() == MediaType.VIDEO) {
                Log.d(TAG, "onRenderedStop video is over");
                isTheCurrentVideoOver = true;
                mHandler.post(mRunnable);
            }
        }
    }

    @Override
    public void onRendererPaused() {
        Log.d(TAG, "onRendererPaused");
    }

    @Override
    public void onRendererResumed() {
        Log.d(TAG, "onRendererResumed");
    }

    @Override
    public void onMediaRendererOtherDevice() {
        Log.d(TAG, "onMediaRendererOtherDevice");
        stopPlayListToTV();
    }

    @Override
    public void onRendererExitTVIR() {
        Log.d(TAG, "onRendererExitTVIR");
        stopPlayListToTV();
    }

    @Override
    public void mediaRenderingProgress(final String current, final String total) {
        Log.d(TAG, "mediaRenderingProgress");
        // Seconds are compared after integer division, so any position inside the last second
        // counts as the end. Example: 179500 and 179999 milliseconds both give 179.
        final int progress = MediaUtils.progressFromMillisDuration(MediaUtils.millisFromDurationString(current), MediaUtils.millisFromDurationString(total));
        int mRenderingProgress = Util.millisFromDurationString(current) / 1000;
        int mTotalProgress = Util.millisFromDurationString(total) / 1000;
        if (mRenderingProgress == mTotalProgress) {
            Log.d(TAG, "mRenderingProgress, Current Progress = Total Progress");
            isTheCurrentVideoOver = true;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                currentDuration.setText(current);
                totalDuration.setText(total);
                videoSeekBar.setProgress(progress);
            }
        });
    }

    @Override
    public void onRendererVolumeChanged() {
        Log.d(TAG, "onRendererVolumeChanged");
    }

    /**
     * Used by slideshow steps after a successful send. Moving the pager here fires onPageSelected
     * while the flag is set, so no second send follows. Only an image schedules the next step; a
     * video waits for onRendererStopped.
     */
    private void onMediaSendSuccess() {
        currentlyPlayingMedia = localMedia.get(imagePosition);
        // The UI work is posted to the main thread because this method runs from send result
        // handlers.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSeekBar(localMedia.get(imagePosition));
                setItemSelected(imagePosition);
                viewPagerBody.setCurrentItem(imagePosition);
            }
        });
        if (shouldPlayPlayList) {
            if (localMedia.get(imagePosition).getType() == MediaType.IMAGE) {
                mHandler.postDelayed(mRunnable, SLIDE_SHOW_TIME);
            }
        }
    }

    private void onMediaSendFail(PlayMediaResult result) {

        // Unsupported-format, no-supported-object and no-contents errors skip the item by
        // scheduling the next step after the usual delay. A locked transport or a TV that does not
        // respond stops the slideshow. Other codes are logged and nothing is rescheduled here.
        switch (result.getActionErrorCode()) {
            case UPnPActionException.ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_PLAYBACK:
            case UPnPActionException.ACTION_ERROR_NO_SUPPORTED_OBJECTS:
                mHandler.postDelayed(mRunnable, SLIDE_SHOW_TIME);
                break;
            case UPnPActionException.ACTION_ERROR_TRANSPORT_IS_LOCKED:
                stopPlayListToTV();
                break;
            case UPnPActionException.ACTION_ERROR_NO_CONTENTS:
                mHandler.postDelayed(mRunnable, SLIDE_SHOW_TIME);
                break;
            case UPnPActionException.ACTION_ERROR_TV_NOT_RESPOND:
                stopPlayListToTV();
                break;
            default:
                Log.w(TAG, "Not handled case " + result.getActionErrorCode());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Drops a pending slideshow step so it cannot run after the fragment is gone. The fragment
        // then unregisters from rendering callbacks and stops the TV when RenderedMediaInfo
        // reports an item being rendered.
        mHandler.removeCallbacks(mRunnable);
        //unregister as a rendering listener
        TVStateListener.getInstance().unregisterRenderingStatusListener(this);
        if (RenderedMediaInfo.getInstance().getNowRenderingMediaItem() != null) {
            mMultiMediaWrapper.stopItem(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(TAG, "ORIENTATION_PORTRAIT");
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startSlideShow.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, endSlideShow.getId());
            startSlideShow.setLayoutParams(layoutParams);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(TAG, "ORIENTATION_LANDSCAPE");
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startSlideShow.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.LEFT_OF);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            startSlideShow.setLayoutParams(layoutParams);
        }
    }
}
