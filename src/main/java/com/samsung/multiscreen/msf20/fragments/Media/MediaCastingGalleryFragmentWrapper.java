/*
 * Shows one album of local photos or videos in a swipeable pager above a horizontal thumbnail
 * strip, and pushes the item in view to a TV through the shared MultiMediaWrapper. Page swipes,
 * thumbnail taps, renderer callbacks and the slide show all meet in imagePosition, which
 * sendMediaToTV and the slide-show steps read to choose what to send. The slide show sends items
 * in queue mode and advances through mRunnable on mHandler: a fixed timer for images, and a
 * renderer-stop callback for videos. The fragment registers as a rendering-status listener, so TV
 * playback events move the pager, the thumbnails and the video seek bar. Album, position, media
 * list and the slide-show flag are static fields set by newInstance and the album picker, so a
 * recreated instance picks them up.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.adapters.Media.MediaCastingSpinnerAlbumAdapter;
import com.samsung.multiscreen.msf20.adapters.Media.MediaGalleryThumbnailAdapter;
import com.samsung.multiscreen.msf20.adapters.Media.MediaGalleryViewPagerAdapter;
import com.samsung.multiscreen.msf20.adapters.Media.MediaGalleryViewPagerOnClickListener;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.RenderingStatusListener;
import com.samsung.multiscreen.msf20.multimedia.control.PlayLocalMediaHandler;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.dlna.upnp.exception.UPnPActionException;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.ImageUtil;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.VideoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaCastingGalleryFragmentWrapper extends Fragment implements MediaGalleryViewPagerOnClickListener, RenderingStatusListener {

    /**
     * Delay before the next slide-show step once the TV reports that a video stopped;
     * onRendererStopped posts mRunnable with it.
     */
    public static final int DELAY_MEDIA_SEND_FROM_ONRENDERERSTOPPED = 200;
    /**
     * Wait before onMediaSendFail reposts mRunnable after a failure it can skip; because the step
     * advances first, the next item goes out 400 ms later.
     */
    public static final int MEDIA_SEND_FAIL_COOL_OFF_TIME = 400 ;
    private static final String TAG = MediaCastingGalleryFragmentWrapper.class.getSimpleName();
    /**
     * Thumbnail sizes: setItemUnselected applies the 36dp pair and setItemSelected the larger 48dp
     * pair. All four are read once, when the class is loaded.
     */
    public static final int UNSELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_36dp_h);
    public static final int UNSELECTED_IMAGE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_36dp_h);
    public static final int SELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_48dp_h);
    public static final int SELECTED_IMAGE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_48dp_h);
    /**
     * Time in milliseconds (10 s) that each image stays on the TV before the next slide-show step
     * runs.
     */
    public static final long SLIDE_SHOW_TIME = 10000;
    /**
     * Localized label used as both the id and the name of the extra first entry in the video album
     * picker; setAlbumToDisplay compares ids with it to load every video.
     */
    private static final String ALL_VIDEOS = ResourceUtils.getString(R.string.MAPP_SID_EDEN_ALL_VIDEOS);
    private MultiMediaWrapper mMultiMediaWrapper;
    /**
     * Index into localMedia of the item in view and on the TV. It is static and is written by the
     * pager, the thumbnails, the slide-show threads and the renderer callbacks.
     */
    private static int imagePosition;
    /**
     * Thumbnail that was last enlarged, so setItemSelected can shrink it before it enlarges the
     * new one.
     */
    private static int previousPosition;
    private ImageView startSlideShow;
    private ImageView endSlideShow;
    /**
     * True while the slide show runs. It is static, so it outlives one instance, and each step
     * reads it when it runs.
     */
    private static boolean shouldPlayPlayList = false;
    /**
     * Index in albumNames of the album on screen, saved to preferences as "AlbumSelected" when
     * leaving; it is -1 until initAlbumPicker runs.
     */
    private static int currentSelectedAlbumIndex = -1;
    private ViewPager viewPagerBody;
    private Spinner albumPicker;
    private MediaGalleryViewPagerAdapter mMediaGalleryViewPagerAdapter;
    private RecyclerView launcherRecyclerView;
    private MediaGalleryThumbnailAdapter launcherRecyclerViewAdapter;
    /**
     * Set by newInstance; the name goes to the spinner adapter, and the id, matched
     * case-insensitively, finds the album's index in the picker.
     */
    private static String albumName;
    private static  String selectedAlbumId;
    /**
     * Used only as the Glide target in loadThumbnail: a successful decode of the file is what
     * triggers the send to the TV.
     */
    private ImageView dummy;
    private ContentResolver contentResolver;
    private MediaCastingSpinnerAlbumAdapter arrayAdapter;
    /**
     * Implemented by the host to replace this fragment when another album is picked; it receives
     * the album name, its media list and its id.
     */
    public interface ClearFragment
    {
        void clearFragmentAndCreateAgain(String name,List<? extends Media> localMedia,String id);
    }
    private ClearFragment clearFragmentListener;
    private SeekBar videoSeekBar;
    private TextView400 totalDuration;
    private TextView400 currentDuration;
    /**
     * Items of the current album. newInstance sets it and the album picker replaces it; when it is
     * null, onCreateView finishes the activity.
     */
    private static List<? extends Media> localMedia;
    private RelativeLayout videoSeekBarRelativeLayout;
    /**
     * Created with the fragment on the main thread, so slide-show steps posted from worker or
     * callback threads run on the main thread. Each new chain removes steps that are still pending
     * here.
     */
    private Handler mHandler = new Handler();
    /**
     * Last item sent or reported playing; the seek bar reads its duration and onRendererStopped
     * reads its type.
     */
    private Media currentlyPlayingMedia;
    /**
     * Picker entries in display order; for videos, index 0 is the ALL_VIDEOS entry.
     */
    private List<CustomMedia> albumNames = new ArrayList<>();
    /**
     * Set by checkIfOrientationChanged when the orientation stored in preferences differs from the
     * current one.
     */
    private boolean orientationChanged = false;

    AnalyticsManager analyticsManager;

    /**
     * Set when a video's progress reaches its total, or when a video stops during the slide show.
     */
    private boolean isTheCurrentVideoOver = false;


    /**
     * this method creates an instance of this fragment class with the given parameters
     * it also keeps track of the state for the fragment publicly
     *
     * @param selectedAlbumName is the selected album that needs to be viewed in detail
     * @param selectedAlbumId selected album id
     * @param selectedImagePosition index for the album selected
     * @param localMedia1 passed media from the grid view into the view pager
     * @return the instance of the fragment
     */
    public static MediaCastingGalleryFragmentWrapper newInstance(String selectedAlbumName,String selectedAlbumId, int selectedImagePosition, List<? extends Media> localMedia1){
        // No arguments bundle is used; every value goes into a static field, which the next
        // onCreateView of any instance reads. Setting previousPosition equal to imagePosition
        // makes the first setItemSelected shrink and then enlarge the same thumbnail.
        MediaCastingGalleryFragmentWrapper mediaGalleryViewPager = new MediaCastingGalleryFragmentWrapper();
        albumName = selectedAlbumName;
        MediaCastingGalleryFragmentWrapper.selectedAlbumId = selectedAlbumId;
        imagePosition = selectedImagePosition;
        previousPosition = selectedImagePosition;
        localMedia = localMedia1;
        return mediaGalleryViewPager;
    }


    /**
     * Called to have the fragment instantiate its user interface view.
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment
     * @param container This is the parent view that the fragment's UI should be attached to
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
        analyticsManager = AnalyticsManager.getInstance();
        // Removed again in onDestroy, so rendering callbacks reach this fragment for its whole
        // life.
        TVStateListener.getInstance().registerRenderingStatusListener(this);

        // Stores the current orientation in preferences before the layout is inflated.
        checkIfOrientationChanged();
        View view = inflater.inflate(R.layout.casting_fragment, container, false);
        contentResolver = getActivity().getContentResolver();
        viewPagerBody = (ViewPager)view.findViewById(R.id.landscape_view_pager);
        // With no media there is nothing to show or send, so the activity finishes and no view is
        // returned.
        if(localMedia!=null){
            mMediaGalleryViewPagerAdapter = new MediaGalleryViewPagerAdapter(getActivity().getSupportFragmentManager(),localMedia,this);
        }else{
            getActivity().finish();
            return null;
        }
        viewPagerBody.setAdapter(mMediaGalleryViewPagerAdapter);
        // Runs before the page listener is added, so jumping to the item picked in the grid does
        // not fire onPageSelected and cause a second send.
        viewPagerBody.setCurrentItem(imagePosition);
        viewPagerBody.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int i, float v, int i1) {
                //nothing to do
            }

            @Override
            public void onPageSelected(int i) {
                Log.d(TAG, "Media Sending onPageSelected : Position : " + i);

                // Outside a slide show, the new page is sent and the button is reset. During a
                // slide show, the step itself moved the pager, so nothing is sent again here.
                centerSelectedImage(i);
                setItemSelected(i);
                if (!shouldPlayPlayList) {
                    sendMediaToTV();
                    stopPlayListToTV();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // This Event Captures the user swipe ONLY and discard other touch
                if (state == ViewPager.SCROLL_STATE_DRAGGING)
                {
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
            public void onStopTrackingTouch(SeekBar seekBarView) {
                Log.v(TAG, "onStopTrackingTouch ENTRY");
                // Seeking applies only to videos; showSeekBar hides the bar for other types.
                if (currentlyPlayingMedia != null && currentlyPlayingMedia.getType() == MediaType.VIDEO) {
                    // Integer.parseInt throws NumberFormatException if the duration string is not
                    // a plain integer of milliseconds.
                    int durationMillis = Integer.parseInt(currentlyPlayingMedia.getDuration());
                    int logicalProgress = videoSeekBar.getProgress();
                    final long seekToPos = MediaUtils.millisDurationFromProgress(logicalProgress, durationMillis);

                    Log.v(TAG, "onStopTrackingTouch progress " + logicalProgress + " durationMillis " + seekToPos);
                    // The seek is a request to the TV, so it runs on its own thread; the result is
                    // only logged.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mMultiMediaWrapper.seekItem(new MultiMediaControlHandler<Boolean>() {
                                @Override
                                public void onResult(Boolean success) {
                                    Log.v(TAG, "onStopTrackingTouch onResult ENTRY");
                                }
                            }, seekToPos);
                        }
                    }).start();
                }
            }
        });
        totalDuration = (TextView400) view.findViewById(R.id.video_duration);
        currentDuration = (TextView400) view.findViewById(R.id.video_current_progress);
        videoSeekBarRelativeLayout = (RelativeLayout) view.findViewById(R.id.landscape_seek_bar_rl);
        launcherRecyclerView = (RecyclerView)view.findViewById(R.id.landscape_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        launcherRecyclerView.setLayoutManager(layoutManager);
        launcherRecyclerViewAdapter = new MediaGalleryThumbnailAdapter(getContext(),localMedia,new MediaGalleryViewPagerOnClickListener(){

            @Override
            public void onItemClick(int position) {
                // Tapping the thumbnail that is already selected does nothing, so the same item is
                // not sent again.
                if (imagePosition == position) {
                    return;
                }
                Log.d(TAG, "onItemClick : Position : " + position);
                centerSelectedImage(position);
                imagePosition = position;
                setItemSelected(imagePosition);
                // setCurrentItem fires onPageSelected at once. If no slide show is running, that
                // call sends the item; if one is running, the flag is still true there, so the
                // send below does it. Either way, a tap sends once and ends the slide show.
                viewPagerBody.setCurrentItem(imagePosition);
                if (shouldPlayPlayList){
                    sendMediaToTV();
                }
                stopPlayListToTV();
            }

        },imagePosition);


        launcherRecyclerView.setAdapter(launcherRecyclerViewAdapter);
        // View holders may not exist yet on first layout; setItemSelected then only records the
        // position in the adapter.
        setItemSelected(imagePosition);
        viewPagerBody.setCurrentItem(imagePosition);
        // Reads the type of the current item, so localMedia and imagePosition must already be set.
        initAlbumPicker(view);

        startSlideShow = (ImageView) view.findViewById(R.id.start_slideshow);
        dummy = (ImageView)view.findViewById(R.id.dummy);

        // The flag is static, so an instance created while a slide show is running shows the pause
        // icon.
        if(shouldPlayPlayList) {
            startSlideShow.setImageResource(R.drawable.slideshow_pause_button);

        } else {
            Log.i(TAG, "Media Sending set Slide show button in onCreateView");
            startSlideShow.setImageResource(R.drawable.slideshow_button);
        }
        startSlideShow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing only clears the flag: the item stays on the TV, and the step already
                // posted finds the flag false and does nothing.
                if (shouldPlayPlayList) {
                    Log.d(TAG, "Media Sending startSlideShow:pauseItem");
                    startSlideShow.setImageResource(R.drawable.slideshow_button);
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    shouldPlayPlayList = false;

                } else {
                    Log.d(TAG, "startSlideShow:playItem");
                    startSlideShow.setImageResource(R.drawable.slideshow_pause_button);
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    // The show begins by sending the current item in queue mode, not the next one.
                    startPlaylistToTV();
                }
            }
        });

        endSlideShow = (ImageView) view.findViewById(R.id.end_slideshow);
        endSlideShow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Does the same preference save as handleBackPress, then leaves through the
                // activity's back handling.
                TVStateListener.getInstance().setUpdateMiniPlayer(true);
                closeActivitySaveState();
            }
        });

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // The starting item is sent as soon as the views exist; an instance created for a new
        // album sends its first item the same way.
        sendMediaToTV();
        return view;
    }

    /**
     * Called by the host on back. It writes the same three preference keys as
     * closeActivitySaveState but does not leave the screen itself, and it needs an attached
     * activity.
     */
    public void handleBackPress(){
        TVStateListener.getInstance().setUpdateMiniPlayer(true);
        shouldPlayPlayList = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
        editor.putBoolean("IsAnyAlbumSelected",true);
        editor.putBoolean("ReturningFromPhotosCasting", true);
        editor.putInt("AlbumSelected",currentSelectedAlbumIndex);
        editor.apply();
    }

    /**
     * The difference between the last and first fully visible indexes is treated as the slot
     * count. Example: indexes 3 and 9 give 6 slots; a 1080 px strip gives 180 px slots, and
     * because 6 is even the offset is 3*180-90 = 450, which puts the item's centre at 540. With 5
     * slots of 200 px, the offset is 2*200 = 400 and the centre is 500. With zero or fewer slots
     * nothing scrolls, which also avoids dividing by zero.
     */
    private void centerSelectedImage(final int position){

        LinearLayoutManager lm = (LinearLayoutManager) launcherRecyclerView.getLayoutManager();
        int middlePosition = lm.findLastCompletelyVisibleItemPosition() - lm.findFirstCompletelyVisibleItemPosition();
        if (middlePosition > 0 ) {
            int elementWidth = lm.getWidth() / middlePosition;
            if ((middlePosition & 1) == 0 ) {
                lm.scrollToPositionWithOffset(position,(middlePosition / 2) * elementWidth - (elementWidth / 2));
            } else {
                lm.scrollToPositionWithOffset(position,(middlePosition / 2) * elementWidth);
            }
        }

    }

    /**
     * On the first run it only stores "portrait" and leaves the flag false. Later runs compare the
     * configuration with the stored value and store the new value; an orientation that is neither
     * portrait nor landscape changes nothing.
     */
    private void checkIfOrientationChanged(){
        String lastDeviceOrientation = SmartViewApplication.getInstance().getSharedPreferences().getLastDeviceOrientation();
        if(lastDeviceOrientation==null){
            SmartViewApplication.getInstance().getSharedPreferences().setLastDeviceOrientation("portrait");
        }else{
            Integer orientation = getResources().getConfiguration().orientation;
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){

                if(lastDeviceOrientation.equals("landscape")){
                    orientationChanged = false;
                }else{
                    orientationChanged = true;
                }
                SmartViewApplication.getInstance().getSharedPreferences().setLastDeviceOrientation("landscape");

            }else if(orientation == Configuration.ORIENTATION_PORTRAIT){

                if(lastDeviceOrientation.equals("portrait")){
                    orientationChanged = false;
                }else{
                    orientationChanged = true;
                }
                SmartViewApplication.getInstance().getSharedPreferences().setLastDeviceOrientation("portrait");
            }
        }
    }

    /**
     * Sends the item at imagePosition in push mode and resets the duration labels and the seek
     * bar.
     */
    private void sendMediaToTV() {
        Log.d(TAG, "sendMediaToTV : Position : " + imagePosition);

        // A pending slide-show step would otherwise advance past the item the user just chose.
        mHandler.removeCallbacks(mRunnable);

        // Throws if imagePosition is outside localMedia.
        final MediaItem mediaItem =  new MediaItem(localMedia.get(imagePosition), MediaItem.PlayMode.PUSH_MODE);
        loadThumbnail(mediaItem);

        // Each caller here is on the main thread, and runOnUiThread then runs the block at once.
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

    private void loadThumbnail(final MediaItem mediaItem) {
        // The send waits until Glide has decoded the file, so a file that cannot be loaded shows a
        // toast and is never sent. skipMemoryCache makes each call decode the file again.
        Glide.with(getContext()).load(new File(mediaItem.getMedia().getPath())).skipMemoryCache(true).into(new ViewTarget<ImageView, GlideDrawable>(dummy) {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                Log.i(TAG,"Image bitmap loading success, sent image on TV");
                // Runs in Glide's main-thread callback; the handler receives the pager's progress
                // bar view.
                mMultiMediaWrapper.sendMedia(mediaItem, new PlayLocalMediaHandler(mediaItem, getActivity(),
                        MediaCastingGalleryFragmentWrapper.this.viewPagerBody.findViewById(R.id.progressBar2)));
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Log.i(TAG,"Image bitmap loading error, not sent image on TV");
                Toast.makeText(getActivity(), R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();

            }

        });

    }

    /**
     * Clears any pending step, sets the flag, then sends the current item in queue mode on a
     * worker thread. On success, an image schedules the next step after SLIDE_SHOW_TIME; a video
     * waits for onRendererStopped.
     */
    private void startPlaylistToTV() {
        mHandler.removeCallbacks(mRunnable);
        shouldPlayPlayList = true;
        new Thread(new Runnable() {
            @Override
            public void run() {

                final MediaItem mediaItem =  new MediaItem(localMedia.get(imagePosition), MediaItem.PlayMode.QUEUE_MODE);
                mMultiMediaWrapper.sendMedia(mediaItem, new MultiMediaControlHandler<PlayMediaResult>() {
                    @Override
                    public void onResult(PlayMediaResult result) {
                        if (!result.isSuccess()) {
                            Log.w(TAG, "Media Sending Failed : " + result.getActionErrorCode());
                            onMediaSendFail(result);
                        } else {
                            Log.d(TAG, "Media Sending Success : Media Position : " + imagePosition);
                            // Records what is on the TV; onDestroy checks this before it sends a
                            // stop.
                            RenderedMediaInfo.getInstance().setMediaItemToRender(mediaItem);
                            if(localMedia.get(imagePosition).getType() == MediaType.IMAGE) {
                                mHandler.postDelayed(mRunnable, SLIDE_SHOW_TIME);
                            }
                        }
                    }

                });

            }
        }).start();


    }

    /**
     * One slide-show step. The flag is read when the step runs, so pausing or stopping only has to
     * clear shouldPlayPlayList, and a step already posted then does nothing; startPlaylistToTV
     * removes such a step, so a restart runs a single chain. The position is
     * advanced before the send, so failure handlers that repost this runnable move on past the
     * item that failed.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (shouldPlayPlayList) {
                        imagePosition++;
                        // Past the last item, the show wraps imagePosition to 0 and ends. For
                        // example, with 5 items at index 4, the increment gives 5, which is
                        // greater than 4, so the position resets.
                        if (imagePosition > localMedia.size() - 1) {
                            Log.i(TAG, "Media Sending setting imagePosition to 0");

                            imagePosition = 0;
                            stopPlayListToTV();

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The stop request runs on yet another thread; the null
                                    // handler means its result is not used.
                                    mMultiMediaWrapper.stopItem(null);
                                }
                            }).start();

                        } else {
                            // On success, onMediaSendSuccess moves the pager and thumbnails and,
                            // for images, schedules the following step.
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
     * Clears the flag at once on the calling thread; only the view reset is posted to the UI
     * thread. Pending steps are not removed; they find the flag false, and a restart removes them.
     */
    private void stopPlayListToTV() {
        shouldPlayPlayList = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Media Sending set Slide show button in stopPlayListToTV");

                // The slide-show icon, the current time and the progress are reset; the total time
                // and the seek bar's visibility stay as they are.
                startSlideShow.setImageResource(R.drawable.slideshow_button);
                currentDuration.setText("00:00:00");
                videoSeekBar.setProgress(0);
            }
        });
    }


    /**
     * this method shuts down this activity, also saving the current state of this activity
     * for when we return to the activity later in the future
     */
    private void closeActivitySaveState(){
        // Cleared before the save, so any step still pending does nothing.
        shouldPlayPlayList = false;

        // The keys tell the previous screen to restore the album at currentSelectedAlbumIndex;
        // apply writes asynchronously.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
        editor.putBoolean("IsAnyAlbumSelected",true);
        editor.putBoolean("ReturningFromPhotosCasting", true);
        editor.putInt("AlbumSelected",currentSelectedAlbumIndex);
        editor.apply();

        getActivity().onBackPressed();
    }

    /**
     * this method sets up the album picker at the top of the page
     */
    private void initAlbumPicker(View view){
        // get all the albums for the media type
        MediaType mediaType = localMedia.get(imagePosition).getType();
        // The type of the current item decides whether photo albums or video albums are listed.
        List<CustomMedia> mediaList;
        if (mediaType == MediaType.IMAGE) {
            mediaList = MediaUtils.getPhotosAlbumList(contentResolver);
        } else {
            mediaList = MediaUtils.getVideosAlbumList(contentResolver);
        }
        albumNames.addAll(mediaList);

        if (mediaType == MediaType.VIDEO) {
            // add ALL_VIDEOS selection
            Media media = MediaUtils.getVideosListByDate(contentResolver).get(0); // get a video Media
            media.setId(ALL_VIDEOS);
            media.setName(ALL_VIDEOS);
            CustomMedia customMedia = new CustomMedia(media);
            albumNames.add(0, customMedia);
        }
        // get the picker to populate the albums in it
        albumPicker = (Spinner) view.findViewById(R.id.landscape_album_picker);
        // Falls back to 0 when the id is not found; for videos that is the ALL_VIDEOS entry.
        currentSelectedAlbumIndex = findWhichListWasBeingDisplayed(albumNames);
        arrayAdapter = new MediaCastingSpinnerAlbumAdapter(getContext(), albumNames,albumName,currentSelectedAlbumIndex);
        albumPicker.setAdapter(arrayAdapter);
        albumPicker.setSelection(currentSelectedAlbumIndex);
        albumPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean isLoaded = false;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first call comes from the initial setup of the spinner and is ignored
                if (isLoaded) {
                    // A real pick records the index, stops the slide show, loads the chosen album
                    // into localMedia and asks the host to rebuild the fragment.
                    arrayAdapter.setSelected(position);
                    currentSelectedAlbumIndex = position;
                    shouldPlayPlayList = false;
                    localMedia = setAlbumToDisplay(albumNames.get(position));
                    // setClearFragmentListener must have been called before the user can change
                    // album.
                    clearFragmentListener.clearFragmentAndCreateAgain(albumNames.get(position).getName(), localMedia,albumNames.get(position).getId());
                }
                isLoaded = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Nothing to do
            }
        });
    }


    /**
     * Loads the media of one picker entry. An id equal to ALL_VIDEOS, ignoring case, loads every
     * video; any type other than VIDEO is loaded as photos of that bucket.
     */
    private List<? extends Media> setAlbumToDisplay(CustomMedia customMedia){
        List<? extends Media> mediaToDisplay;
        //we get the list on the basic of mediaType and which album was selected
        switch (customMedia.getType()) {
            case VIDEO:
                if (customMedia.getId().equalsIgnoreCase(ALL_VIDEOS)) { //A default one
                    mediaToDisplay = MediaUtils.getVideosListByDate(contentResolver);
                } else {
                    mediaToDisplay = VideoUtil.getVideosInBucketOrderByDate(contentResolver, customMedia.getId());
                }
                break;
            case IMAGE:
                mediaToDisplay = ImageUtil.getPhotosInBucket(contentResolver, customMedia.getId());
                break;
            default:
                mediaToDisplay = ImageUtil.getPhotosInBucket(contentResolver, customMedia.getId());
        }
        return mediaToDisplay;
    }

    /**
     * Linear search ignoring case; a null selectedAlbumId never matches, so the result is 0.
     */
    private int findWhichListWasBeingDisplayed(List<CustomMedia> list){
        for(int i = 0;i< list.size();i++){
            if(list.get(i).getId().equalsIgnoreCase(selectedAlbumId)){
                return i;
            }
        }
        return 0;
    }

    /**
     * this method resets the list to the previous unselected state and selects the new one
     *
     * @param thisPosition of the list that has clicked and updates the view accordingly
     */

    public void setItemSelected(final int thisPosition){
        // The adapter stores the selected position for holders bound later; only holders visible
        // now are resized below, since off-screen positions have no holder.
        launcherRecyclerViewAdapter.setItemPosition(thisPosition);

        //unselect the previously selected one.
        setItemUnselected(previousPosition);

        //refresh the previous position with whatever new position has been passed
        previousPosition = thisPosition;
        // Also moves imagePosition, so the shared current item follows any selection made through
        // this method.
        imagePosition = thisPosition;

        //get viewholder for initiating the layout change,size,background etc.
        MediaGalleryThumbnailAdapter.ViewHolder viewHolder = (MediaGalleryThumbnailAdapter.ViewHolder)launcherRecyclerView.findViewHolderForAdapterPosition(thisPosition);
        if(viewHolder!=null){
            View view = viewHolder.itemView;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // setElevation exists only from API 21.
                view.setElevation(5);
            }
            ImageView mImageView = viewHolder.imageView;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            layoutParams.height=SELECTED_IMAGE_HEIGHT;
            layoutParams.width=SELECTED_IMAGE_WIDTH;
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
            mImageView.setLayoutParams(layoutParams);
        }
    }
    /**
     * Reverses setItemSelected for one position: no elevation and the 36dp size; does nothing if
     * the position has no bound holder.
     */
    public void setItemUnselected(int position){
        MediaGalleryThumbnailAdapter.ViewHolder viewHolder = (MediaGalleryThumbnailAdapter.ViewHolder)launcherRecyclerView.findViewHolderForAdapterPosition(position);
        if(viewHolder!=null){
            View view = viewHolder.itemView;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                view.setElevation(0);
            }
            ImageView mImageView = viewHolder.imageView;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            layoutParams.height= UNSELECTED_IMAGE_HEIGHT;
            layoutParams.width= UNSELECTED_IMAGE_WIDTH;
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
            mImageView.setLayoutParams(layoutParams);
        }

    }
    /**
     * The host must call this before the album picker is used.
     */
    public void setClearFragmentListener(ClearFragment listener){
        clearFragmentListener = listener;
    }

    /**
     * Required by MediaGalleryViewPagerOnClickListener, which the pager adapter receives as this
     * fragment; thumbnail taps go to the listener made in onCreateView.
     */
    @Override
    public void onItemClick(int position) {
        // NOT USED
    }

    /**
     * Touches views, so it must run on the main thread; the shown callers reach it through
     * runOnUiThread or main-thread listeners.
     */
    private void showSeekBar(Media media) {
        if (media.getType() == MediaType.VIDEO) {
            videoSeekBarRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            videoSeekBarRelativeLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Posts to the main thread because renderer callbacks may arrive on other threads.
     */
    private void hideSeekBar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoSeekBarRelativeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Video reports move the position to the index of the reported media in localMedia and sync
     * the pager and thumbnails. Image reports only update currentlyPlayingMedia, because image
     * steps move the UI in onMediaSendSuccess.
     */
    @Override
    public void onRendererPlaying(Media media) {
        Log.d(TAG, "Media Sending onRendererPlaying : Media Position imagePosition : " + imagePosition);

        currentlyPlayingMedia = media;
        if (media.getType() != MediaType.IMAGE) {
            int position = localMedia.indexOf(media);
            Log.d(TAG, "Media Sending onRendererPlaying : Media Position position : " + position);
            imagePosition = position;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSeekBar(localMedia.get(imagePosition));
                    Log.i(TAG, "Media Sending  onRendererPlaying imagePosition " + imagePosition);
                    setItemSelected(imagePosition);
                    viewPagerBody.setCurrentItem(imagePosition);
                }});
        }
    }


    @Override
    public void onRendererStopped() {
        Log.d(TAG, "onRendererStopped : Media Position : " + imagePosition);

        // A stopped non-video hides the seek bar; a stopped video, or no media yet, only resets
        // the time and progress.
        if (currentlyPlayingMedia != null && currentlyPlayingMedia.getType() != MediaType.VIDEO ) {
            hideSeekBar();
        }else{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentDuration.setText("00:00:00");
                    videoSeekBar.setProgress(0);
                }
            });
        }

        if(shouldPlayPlayList) {
            // when the current media is a video, move on to the next item of the slide show
            if (localMedia.get(imagePosition).getType() == MediaType.VIDEO) {
                Log.d(TAG, "onRenderedStop video is over");

                isTheCurrentVideoOver = true;
                // Removing first leaves a single pending step, so the chain continues once even if
                // stops are reported more than once.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, DELAY_MEDIA_SEND_FROM_ONRENDERERSTOPPED);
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
        Log.d(TAG, "Media Sending onRendererExitTVIR ENTRY");
        stopPlayListToTV();
        TVStateListener.getInstance().setUpdateMiniPlayer(true);
    }

    @Override
    public void mediaRenderingProgress(final String current, final String total) {
        Log.d(TAG, "mediaRenderingProgress");
        // Both strings are turned into milliseconds and then into seek-bar progress for the
        // current video.
        final int newProgress = MediaUtils.progressFromMillisDuration(MediaUtils.millisFromDurationString(current), MediaUtils.millisFromDurationString(total));
        // playback has reached the end of the video (compared in whole seconds)
        if (Util.millisFromDurationString(current) / 1000 == Util.millisFromDurationString(total) / 1000) {
            Log.d(TAG, "mRenderingProgress, Current Progress = Total Progress");
            isTheCurrentVideoOver = true;
        }

        // The labels show the TV's strings as received; the view updates are posted to the main
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentDuration.setText(current);
                totalDuration.setText(total);
                videoSeekBar.setProgress(newProgress);
            }});
    }

    @Override
    public void onRendererVolumeChanged() {
        Log.d(TAG, "onRendererVolumeChanged");
    }

    /**
     * Runs in the send callback after a slide-show step succeeds. The UI is updated only while the
     * activity is alive, but the next image step is scheduled in any case.
     */
    private void onMediaSendSuccess() {
        Log.i(TAG, "Media Sending  onMediaSendSuccess ENTRY imagePosition " + imagePosition);

        currentlyPlayingMedia = localMedia.get(imagePosition); // also set in onRendererPlaying

        // Activity.isDestroyed needs API 17; the null check covers a fragment that is already
        // detached.
        if (getActivity() == null || getActivity().isDestroyed() ||  getActivity().isFinishing()) {
            Log.i(TAG, "Media Sending onMediaSendSuccess Activity finishing destroyed imagePosition " + imagePosition);

        } else {
            Log.i(TAG, "Media Sending  onMediaSendSuccess update UI imagePosition " + imagePosition);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                        showSeekBar(localMedia.get(imagePosition));
                        Log.i(TAG, "Media Sending  onMediaSendSuccess imagePosition " + imagePosition);
                        setItemSelected(imagePosition);
                        viewPagerBody.setCurrentItem(imagePosition);


                }});
        }

        if(shouldPlayPlayList) {
            // check if the current media is an image and send set a normal timer of 10 sec for the slide show
            if (localMedia.get(imagePosition).getType() == MediaType.IMAGE) {
                // Videos schedule nothing here; onRendererStopped posts their next step.
                mHandler.postDelayed(mRunnable, SLIDE_SHOW_TIME);
            }
        }
    }

    private void onMediaSendFail(PlayMediaResult result) {
        Log.i(TAG, "Media Sending onMediaSendFail ENTRY error " + result.getActionErrorCode() + " text " + result.getActionErrorText());

        // No response from the TV, or a locked transport, ends the show. No contents, an
        // unsupported format or no supported objects repost the step after the cool-off; since the
        // step advances first, the failing item is skipped. Other codes are only logged and
        // schedule no further step.
        switch (result.getActionErrorCode()) {
            case UPnPActionException.ACTION_ERROR_TV_NOT_RESPOND:
                stopPlayListToTV();
                break;
            case UPnPActionException.ACTION_ERROR_NO_CONTENTS:
                mHandler.postDelayed(mRunnable, MEDIA_SEND_FAIL_COOL_OFF_TIME);
                break;
            case UPnPActionException.ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_PLAYBACK:
                mHandler.postDelayed(mRunnable, MEDIA_SEND_FAIL_COOL_OFF_TIME);
                break;
            case UPnPActionException.ACTION_ERROR_TRANSPORT_IS_LOCKED:
                stopPlayListToTV();
                break;
            case UPnPActionException.ACTION_ERROR_NO_SUPPORTED_OBJECTS:
                mHandler.postDelayed(mRunnable, MEDIA_SEND_FAIL_COOL_OFF_TIME);
                break;
            default:

                Log.w(TAG, "onMediaSendFail Not handled case " + result.getActionErrorCode());

        }
        Log.i(TAG, "Media Sending onMediaSendFail EXIT");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        Glide.get(getContext()).clearMemory(); // - This method must be called on the main thread.
        // Drops a pending step so none runs after the fragment is destroyed.
        mHandler.removeCallbacks(mRunnable);


        TVStateListener.getInstance().unregisterRenderingStatusListener(this);
        if (RenderedMediaInfo.getInstance().getNowRenderingMediaItem() != null) { // call stop only if there is something is playing
            // The stop is sent on the calling thread with no result handler.
            mMultiMediaWrapper.stopItem(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On rotation the activity is not recreated, so the slide show buttons are rearranged manually
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Portrait places the start button to the left of the end button; landscape removes that
        // rule and centres it. removeRule needs API 17.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            Log.d(TAG, "ORIENTATION_PORTRAIT");
            RelativeLayout.LayoutParams ivPlayParams = (RelativeLayout.LayoutParams) startSlideShow.getLayoutParams();
            ivPlayParams.addRule(RelativeLayout.LEFT_OF, endSlideShow.getId());
            startSlideShow.setLayoutParams(ivPlayParams);
        }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Log.d(TAG, "ORIENTATION_LANDSCAPE");
            RelativeLayout.LayoutParams ivPlayParams = (RelativeLayout.LayoutParams) startSlideShow.getLayoutParams();
            ivPlayParams.removeRule(RelativeLayout.LEFT_OF);
            ivPlayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            startSlideShow.setLayoutParams(ivPlayParams);
        }
    }

}
