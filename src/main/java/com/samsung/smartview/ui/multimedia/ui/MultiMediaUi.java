/*
 * Runs the media browser screen: a three-page ViewPager of photo, video and music lists, a header
 * fragment that is swapped per page, tab labels, a sorting drop-down, a normal/edit (playlist)
 * mode toggle with a mini player, and usage-time logging to kpiService. The constructor fetches
 * the services, finds the views and registers the activity as click listener on the clickable
 * ones. setMediaAdapter must then be called to attach the pager. A page change goes through the
 * page-change listener, which logs time on the old tab, swaps the header, moves the pager
 * adapter's current index and refreshes the new page through notifyAdapter. Sort choices are
 * stored in CompanionSharedPreferences and mirrored in three sorting fields, whose labels come
 * from string arrays indexed by enum ordinal.
 */
package com.samsung.smartview.ui.multimedia.ui;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.kpi.SmartViewConstants;
import com.samsung.smartview.multimedia.queue.MultiMediaQueueManager;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.ui.BaseUI;
import com.samsung.smartview.ui.components.view.TextViewLight;
import com.samsung.smartview.ui.dialog.surveydialog.SurveyDialog;
import com.samsung.smartview.ui.miniplayer.MiniPlayerFragment;
import com.samsung.smartview.ui.miniplayer.MiniPlayerFragment.Action;
import com.samsung.smartview.ui.multimedia.activity.BaseFragment;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaHeaderFragment;
import com.samsung.smartview.ui.multimedia.activity.MusicHeaderFragment;
import com.samsung.smartview.ui.multimedia.activity.PhotoHeaderFragment;
import com.samsung.smartview.ui.multimedia.activity.VideoHeaderFragment;
import com.samsung.smartview.ui.multimedia.adapter.CheckedListAdapter;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.ui.multimedia.controller.MultiMediaController;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortingOption;
import com.samsung.smartview.ui.multimedia.sort.PhotoSortingOption;
import com.samsung.smartview.ui.multimedia.sort.VideoSortingOption;
import com.samsung.smartview.ui.settings.SettingsDrawer;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

public class MultiMediaUi extends BaseUI {

    private static final Logger logger = Logger.getLogger(MultiMediaUi.class.getName());

    /**
     * Passed as the source class to logger.entering and logger.exiting calls below.
     */
    public static final String CLASS_NAME = MultiMediaUi.class.getSimpleName();

    /**
     * Alpha applied to the volume bar's background drawable, on the 0 to 255 scale, so 0xCC is
     * 204.
     */
    private static final int VOLUME_BAR_OPACITY = 0xCC;

    private RelativeLayout more;
    private FrameLayout settings;
    private FrameLayout remote;
    private FrameLayout done;

    private TextView title;
    private TextView folderName;
    private TextView sortOption;
    private TextView photoTab;
    private TextView videoTab;
    private TextView musicTab;
    private TextView selectAll;

    /**
     * Hidden text view used only to measure the longest sorting label, so the popup can be widened
     * to fit it.
     */
    private TextView dummyTextView;

    private ViewPager viewPager;
    private RelativeLayout mainView;
    private RelativeLayout normal;
    private RelativeLayout edit;
    private RelativeLayout folderView;
    private RelativeLayout createPlaylist;
    /**
     * True from enableEditMode until enableNormalMode. It picks the title text and decides whether
     * showSelectAllOption may reveal the edit row.
     */
    private boolean isEditModeEnabled = false;

    private MultiMediaPagerAdapter pagerAdapter;
    private PopupWindow sortingPopup;
    private CheckedListAdapter popupAdapter;
    private PhotoSortingOption photoSorting;
    private VideoSortingOption videoSorting;
    private MusicSortingOption musicSorting;

    private View volumeBar;
    private TextViewLight mVolumeLevel;

    /**
     * At most one of these three flags is true at a time, and it names the tab whose viewing time
     * began at startTime. When all are false no tab is being timed, and kpiSendPageLog sends
     * nothing.
     */
    private boolean isPhotoTab = false;
    private boolean isVideoTab = false;
    private boolean isMusicTab = false;

    /**
     * Time stamps from kpiService for the tab being timed. Their difference is logged when the tab
     * changes or the screen stops.
     */
    private String startTime;
    private String endTime;

    private SettingsDrawer settingsDrawer;

    private FrameLayout mFLHeaderContainer;
    private RelativeLayout mRLMediaContents;
    private RelativeLayout mRLHeaderBackground;
    private View mTabBarContainer;
    private FrameLayout mFLTitleContainer;

    /**
     * Reused for each header transaction. Each one is committed right after it is built, so none
     * stays open between calls.
     */
    private FragmentTransaction mTransaction;

    /**
     * Cleared by setHeaderTab, so the next swipeHeaderTab call with differing positions skips the
     * header swap and only re-arms this flag.
     */
    private boolean startAnimationEnabled = true;

    /**
     * Only onPageSelected does work. The scroll callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            ((MultiMediaController) activity.getController()).setUserTouch(false);
            // Read before setCurrentIndex below, so this is the page being left. swipeHeaderTab
            // needs both the old index and the new one.
            int currentPosition = pagerAdapter.getCurrentIndex();
            Fragment baseFragment = pagerAdapter.getItem(currentPosition);
            ((BaseFragment) baseFragment).removeScrollListeners();
            // Logs the time spent on the previous tab before the flags switch to the tab at
            // position.
            sendKPIPageTabLog(position);
            swipeHeaderTab(currentPosition, position);
            pagerAdapter.setCurrentIndex(position);
            // Runs after setCurrentIndex, so the refresh and the sort-button check apply to the
            // newly selected page.
            notifyAdapter();
            // Tells the player service which media type the selected page shows. This takes effect
            // only for the device years checked in that method.
            setMediaTypeFor2016TvDMR(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private CompanionSharedPreferences companionPreferences;

    private KpiService kpiService;

    TwonkyService twonkyService;

    /**
     * Queue manager taken once in the constructor. Its local item list decides the playlist button
     * texts and whether the mini player may be hidden.
     */
    private MultiMediaQueueManager mQueueManager;

    /**
     * Mini player, created lazily by addMiniPlayer or performAction and null until then. Every use
     * in this class checks for null first.
     */
    private MiniPlayerFragment mFragment;

    /**
     * Set when edit mode starts and read when it ends, to log how long playlist editing took.
     */
    private String playListStartTime;

    private String playListEndTime;

    public MultiMediaUi(CompanionActivity activity, int layoutId, Bundle savedInstanceState) {
        // The layout is set up by the superclass, so findViewById in initUi can only run after
        // this call.
        super(activity, layoutId, savedInstanceState);
        companionPreferences = new CompanionSharedPreferences(activity);
        // The activity must return these services for the custom names given to getSystemService.
        // If twonkyService comes back null, the getQueueManager call below fails.
        kpiService = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");
        twonkyService = (TwonkyService) activity.getSystemService("com.samsung.companion.TWONKY_CONTROLLER");
        mQueueManager = twonkyService.getQueueManager();
        // initUi runs last because it reads companionPreferences, kpiService and mQueueManager,
        // which are set above.
        initUi();
    }

    private void initUi() {
        remote = (FrameLayout) findViewById(R.id.remote);

        more = (RelativeLayout) findViewById(R.id.more);

        settings = (FrameLayout) findViewById(com.pv.twonky.R.id.settings);

        done = (FrameLayout) findViewById(R.id.done);

        title = (TextView) findViewById(com.pv.twonky.R.id.title);
        dummyTextView = (TextView) findViewById(R.id.tv_dummy);

        viewPager = (ViewPager) activity.findViewById(R.id.view_pager);
        mainView = (RelativeLayout) findViewById(R.id.main_layout);
        createPlaylist = (RelativeLayout) findViewById(R.id.rl_create_playlist);
        normal = (RelativeLayout) findViewById(R.id.normal_mode);

        edit = (RelativeLayout) findViewById(R.id.edit_mode);
        selectAll = (TextView) findViewById(R.id.select_all_txt);
        folderView = (RelativeLayout) findViewById(R.id.rl_folder);

        sortOption = (TextView) findViewById(R.id.sort_option);
        folderName = (TextView) findViewById(R.id.tv_folder_name);

        volumeBar = findViewById(R.id.volume_bar);
        // Changes the alpha of the bar's own background drawable, not of its children.
        volumeBar.getBackground().setAlpha(VOLUME_BAR_OPACITY);

        pagerAdapter = new MultiMediaPagerAdapter(activity.getSupportFragmentManager());

        // The sorting enums are restored from stored ids, so the user's choices carry over between
        // sessions.
        photoSorting = PhotoSortingOption.getById(companionPreferences.getPhotoSortingOption());
        videoSorting = VideoSortingOption.getById(companionPreferences.getVideoSortingOption());
        musicSorting = MusicSortingOption.getById(companionPreferences.getMusicSortingOption());

        String[] array = ResourceUtils.getStringArray(R.array.multi_media_photos_sorting_options);
        // The photo page is the starting page, so the label comes from the photo array. The array
        // order must match the enum ordinals for the right text to show.
        sortOption.setText(array[photoSorting.ordinal()]);

        more.setOnClickListener((View.OnClickListener) activity);
        settings.setOnClickListener((View.OnClickListener) activity);
        done.setOnClickListener((View.OnClickListener) activity);
        createPlaylist.setOnClickListener((View.OnClickListener) activity);
        selectAll.setOnClickListener((View.OnClickListener) activity);
        folderView.setOnClickListener((View.OnClickListener) activity);

        // initHeader looks up photoTab, videoTab and musicTab, so it must run before anything that
        // styles or localises them.
        initHeader();

        settingsDrawer = new SettingsDrawer(activity);
        settingsDrawer.initUi();

        // Starts timing the photo tab, which initHeader has already marked as the timed tab.
        startTime = kpiService.getCurrentDateTime();

        mRLHeaderBackground = (RelativeLayout) findViewById(R.id.header_background);
        mFLHeaderContainer = (FrameLayout) findViewById(R.id.header_container);
        mTabBarContainer = findViewById(R.id.tabbarcontainer);
        mRLMediaContents = (RelativeLayout) findViewById(R.id.data_main_layout);

        mFLTitleContainer = (FrameLayout) findViewById(R.id.title_container);
        mVolumeLevel = (TextViewLight) findViewById(R.id.volume_level);

        remote.setOnClickListener((View.OnClickListener) activity);
        showSurveyPopup();
    }

    /**
     * Attaches the pager adapter and the page-change listener. setOnPageChangeListener keeps a
     * single listener and replaces any earlier one. The log entry records whether write-storage
     * permission is granted.
     */
    public void setMediaAdapter() {
        logger.entering(CLASS_NAME, "Permission for storage : " + isPermissionGivenForStorage());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        logger.exiting(CLASS_NAME, "");
    }

    private void showSurveyPopup() {
        // The popup shows only when all three hold: the current time is before a fixed cutoff, the
        // locale language is English or Korean, and the stored survey flag is set.
        if (isDateValid() && isLanguageValid() && companionPreferences.getSurveyPopup()) {
            SurveyDialog dialog = SurveyDialog.getInstance();
            dialog.show(activity.getFragmentManager(), "survey_popup");
        }
    }

    /**
     * Parses the fixed cutoff literal and returns true only while the current time is strictly
     * before it. A parse failure is printed and gives false.
     */
    private boolean isDateValid() {
        String strDate = "2016-01-10";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(strDate);

            Calendar calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();

            if (currentDate.before(date)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isLanguageValid() {
        // Uses the two-letter language code of the current configuration's locale, so regional
        // variants such as en-GB also pass.
        String language = ResourceUtils.getConfiguration().locale.getLanguage();
        return language.equals("en") || language.equals("ko");
    }

    public TextViewLight getVolumeLevel() {
        return mVolumeLevel;
    }

    public FrameLayout getRemote() {
        return remote;
    }

    /**
     * On tablets, rebuilds the header geometry by editing the layout-param objects the views
     * already hold. Landscape always uses the compact header and hides the header fragment
     * container. Portrait uses the tall header only when the controller reports it as shown.
     * Phones skip the resizing, but every device gets its texts re-applied.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (CompatibilityUtils.isTablet()) {
            LayoutParams rlLayoutParams = (LayoutParams) mRLHeaderBackground.getLayoutParams();
            LayoutParams rlHeaderLayoutParams = (LayoutParams) mFLHeaderContainer.getLayoutParams();
            LayoutParams rlTabLayoutParams = (LayoutParams) mTabBarContainer.getLayoutParams();
            LayoutParams rlMediaLayoutParams = (LayoutParams) mRLMediaContents.getLayoutParams();

            if (ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rlMediaLayoutParams.setMargins(0, ResourceUtils.getDimension(R.dimen.dimen_150dp_h), 0, 0);
                rlLayoutParams.height = ResourceUtils.getDimension(R.dimen.dimen_150dp_h);
                rlHeaderLayoutParams.height = ResourceUtils.getDimension(R.dimen.dimen_150dp_h);
                rlTabLayoutParams.height = ResourceUtils.getDimension(R.dimen.dimen_47dp_h);
                rlTabLayoutParams.setMargins(0, ResourceUtils.getDimension(R.dimen.dimen_103dp_h), 0, 0);
                mFLHeaderContainer.setVisibility(View.GONE);
            } else {
                if (((MultiMediaController) activity.getController()).ismHeaderShown()) {
                    rlMediaLayoutParams.setMargins(0, ResourceUtils.getDimension(R.dimen.dimen_400dp_h), 0, 0);
                    rlTabLayoutParams.height = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
                    rlTabLayoutParams.setMargins(0, ResourceUtils.getDimension(R.dimen.dimen_303dp_h), 0, 0);
                    mFLHeaderContainer.setVisibility(View.VISIBLE);

                    rlLayoutParams.height = ResourceUtils.getDimension(R.dimen.dimen_400dp_h);
                } else {
                    rlMediaLayoutParams.setMargins(0, ResourceUtils.getDimension(R.dimen.dimen_150dp_h), 0, 0);
                    rlTabLayoutParams.height = ResourceUtils.getDimension(R.dimen.dimen_47dp_h);
                    rlTabLayoutParams.setMargins(0, ResourceUtils.getDimension(R.dimen.dimen_103dp_h), 0, 0);
                    rlLayoutParams.height = ResourceUtils.getDimension(R.dimen.dimen_150dp_h);
                }
                // In portrait the header container keeps its tall height even when the compact
                // layout is chosen. It is only hidden in the landscape branch.
                rlHeaderLayoutParams.height = ResourceUtils.getDimension(R.dimen.dimen_400dp_h);
            }
        }
        applyLocalisation();
    }

    /**
     * Re-applies every locale-dependent text. The title depends on the mode: in edit mode a
     * non-empty local queue gives the add-to-playlist string and an empty one gives the
     * make-playlist string. In normal mode the same choice sets the create-playlist button text
     * instead.
     */
    private void applyLocalisation() {
        if (isEditModeEnabled) {
            if (!mQueueManager.getLocalItems().isEmpty()) {
                title.setText(R.string.COM_SID_ADD_TO_PLAYLIST_KR_PLAYLIST);
            } else {
                title.setText(R.string.COM_TEXT_PLAYLIST_ADD_P_KR_MAKE);
            }
        } else {
            title.setText(R.string.COM_SAMSUNG_SMART_VIEW);

            if (!mQueueManager.getLocalItems().isEmpty()) {
                ((TextView) findViewById(R.id.tv_create_playlist)).setText(R.string.COM_SID_ADD_TO_PLAYLIST_KR_PLAYLIST);
            } else {
                ((TextView) findViewById(R.id.tv_create_playlist)).setText(R.string.COM_TEXT_PLAYLIST_ADD_P_KR_MAKE);
            }
        }
        photoTab.setText(R.string.COM_SID_PHOTOS);
        videoTab.setText(R.string.COM_SID_VIDEOS);
        musicTab.setText(R.string.COM_TV_SID_MUSIC);

        notifyAdapter();
        // The popup is dismissed first, so showSortingOptions finds it closed and rebuilds it with
        // the new strings instead of toggling it off.
        if (sortingPopup != null && sortingPopup.isShowing()) {
            sortingPopup.dismiss();
            showSortingOptions();
        }

        if (mFragment != null) {
            // Keeps the mini player's empty-list text in step with the header of the current page.
            mFragment.updateNoContentText(getHeaderByIndex(pagerAdapter.getCurrentIndex()).getEmptyListText());
        }

        settingsDrawer.resetTextForLocalisation();
    }

    public RelativeLayout getRLHeaderBackground() {
        return mRLHeaderBackground;
    }

    public FrameLayout getFLTitleContainer() {
        return mFLTitleContainer;
    }

    public FrameLayout getFLHeaderContainer() {
        return mFLHeaderContainer;
    }

    public RelativeLayout getRLMediaContents() {
        return mRLMediaContents;
    }

    public View getTabBarContainer() {
        return mTabBarContainer;
    }

    /**
     * Returns the header for page 0 (photo), 1 (video) or 2 (music). It reuses the fragment in
     * header_container when its type already matches and otherwise makes a new instance. For
     * example, if the container holds a PhotoHeaderFragment and index is 1, a new
     * VideoHeaderFragment is returned. Any other index gives null, so callers must pass 0 to 2.
     */
    private MultiMediaHeaderFragment getHeaderByIndex(int index) {

        MultiMediaHeaderFragment fragment = (MultiMediaHeaderFragment) activity.getFragmentManager()
                .findFragmentById(R.id.header_container);
        switch (index) {
            case 0:
                if (fragment instanceof PhotoHeaderFragment) {
                } else {
                    fragment = new PhotoHeaderFragment();
                }
                break;
            case 1:
                if (fragment instanceof VideoHeaderFragment) {
                } else {
                    fragment = new VideoHeaderFragment();
                }
                break;
            case 2:
                if (fragment instanceof MusicHeaderFragment) {
                } else {
                    fragment = new MusicHeaderFragment();
                }
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * Ends timing for the current tab, restarts startTime and marks the tab at index as timed. For
     * example, on the photo tab with index 1: the photo duration is sent and then only isVideoTab
     * is true. An index outside 0 to 2 changes nothing and sends no log.
     */
    public void sendKPIPageTabLog(int index) {
        switch (index) {
            case 0:
                kpiSendPageLog(isPhotoTab, isMusicTab, isVideoTab);
                startTime = kpiService.getCurrentDateTime();
                isPhotoTab = true;
                isVideoTab = false;
                isMusicTab = false;
                break;
            case 1:
                kpiSendPageLog(isPhotoTab, isMusicTab, isVideoTab);
                startTime = kpiService.getCurrentDateTime();
                isPhotoTab = false;
                isVideoTab = true;
                isMusicTab = false;
                break;
            case 2:
                kpiSendPageLog(isPhotoTab, isMusicTab, isVideoTab);
                startTime = kpiService.getCurrentDateTime();
                isPhotoTab = false;
                isVideoTab = false;
                isMusicTab = true;
                break;
            default:
                break;
        }
    }

    /**
     * Maps a page index to its tab label. Any index other than 0 to 2 gives null, so callers pass
     * only 0 to 2.
     */
    private TextView getHeaderTextByIndex(int index) {
        TextView tab;
        switch (index) {
            case 0:
                tab = this.photoTab;
                break;
            case 1:
                tab = videoTab;
                break;
            case 2:
                tab = musicTab;
                break;
            default:
                tab = null;
                break;
        }
        return tab;
    }

    /**
     * Adds the photo header as the first fragment, marks photo as the timed tab and styles the
     * photo label as selected and the other two as unselected.
     */
    private void initHeader() {
        PhotoHeaderFragment headerFragment = new PhotoHeaderFragment();
        mTransaction = activity.getFragmentManager().beginTransaction();
        mTransaction.add(R.id.header_container, headerFragment, headerFragment.getTagName());
        mTransaction.commit();

        isPhotoTab = true;

        photoTab = (TextView) findViewById(R.id.txt_photo);
        videoTab = (TextView) findViewById(R.id.txt_video);
        musicTab = (TextView) findViewById(R.id.txt_music);
        setTextParams(photoTab, videoTab, musicTab);
        photoTab.setOnClickListener((View.OnClickListener) activity);
        videoTab.setOnClickListener((View.OnClickListener) activity);
        musicTab.setOnClickListener((View.OnClickListener) activity);
    }

    /**
     * Swipe path. It animates the labels, gives both headers the swipe direction, stops the
     * outgoing header's animation, replaces the header with a fade, updates the mini player's
     * empty text and switches the background. Positions must be 0 to 2.
     */
    public void swipeHeaderTab(int currentPosition, int setPosition) {
        if (currentPosition != setPosition && startAnimationEnabled) {
            animateHeaderText(currentPosition, setPosition, true);
            MultiMediaHeaderFragment currentTab = getHeaderByIndex(currentPosition);
            MultiMediaHeaderFragment setTab = getHeaderByIndex(setPosition);

            // True only when moving to a higher index with page 1 as the start or the end. So 0→1
            // and 1→2 give true, while 1→0, 2→1, 0→2 and 2→0 give false.
            boolean isLeftSwipe = false;
            if ((setPosition == 1 && currentPosition < setPosition)
                    || (currentPosition == 1 && currentPosition < setPosition)) {
                isLeftSwipe = true;
            }

            currentTab.setSwipeDirection(isLeftSwipe);
            currentTab.onStopAnimation();
            setTab.setSwipeDirection(isLeftSwipe);
            setTab.setOnStartAnimation(startAnimationEnabled);
            mTransaction = activity.getFragmentManager().beginTransaction();
            mTransaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
            mTransaction.replace(R.id.header_container, setTab, setTab.getTagName());
            mTransaction.commit();

            if (mFragment != null) {
                mFragment.updateNoContentText(setTab.getEmptyListText());
            }

            updateHeaderBackground(setPosition);
        } else {
            // This branch is reached when the positions are equal or when setHeaderTab has
            // disarmed the flag. Either way the flag is re-armed for the next swipe.
            startAnimationEnabled = true;
        }
    }

    /**
     * Picks the background drawable by device class, orientation and page. A position outside 0 to
     * 2, or a tablet orientation that is neither portrait nor landscape, leaves the background as
     * it was.
     */
    private void updateHeaderBackground(int currentPosition) {
        View view = findViewById(R.id.header_background);
        if (CompatibilityUtils.isPhone()) {
            logger.entering(CLASS_NAME, "phone header update");
            if (currentPosition == 0) {
                view.setBackground(activity.getResources().getDrawable(R.drawable.sv_home_photo_bg));
            } else if (currentPosition == 1) {
                view.setBackground(activity.getResources().getDrawable(R.drawable.sv_home_video_bg));
            } else if (currentPosition == 2) {
                view.setBackground(activity.getResources().getDrawable(R.drawable.sv_home_music_bg));
            }
        } else if (CompatibilityUtils.isTablet()) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                logger.entering(CLASS_NAME, "tablet portrait header update");
                if (currentPosition == 0) {
                    view.setBackground(activity.getResources().getDrawable(R.drawable.sv_v_photo_bg));
                } else if (currentPosition == 1) {
                    view.setBackground(activity.getResources().getDrawable(R.drawable.sv_v_video_bg));
                } else if (currentPosition == 2) {
                    view.setBackground(activity.getResources().getDrawable(R.drawable.sv_v_music_bg));
                }
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                logger.entering(CLASS_NAME, "tablet landscape header update");
                if (currentPosition == 0) {
                    view.setBackground(activity.getResources().getDrawable(R.drawable.sv_h_photo_bg));
                } else if (currentPosition == 1) {
                    view.setBackground(activity.getResources().getDrawable(R.drawable.sv_h_video_bg));
                } else if (currentPosition == 2) {
                    view.setBackground(activity.getResources().getDrawable(R.drawable.sv_h_music_bg));
                }
            }
        }
    }

    /**
     * Tab-click path. It restyles the labels without animation, replaces the header without custom
     * animations, and tells the new header not to run its start animation. It also clears
     * startAnimationEnabled, so the next differing-position swipeHeaderTab call skips its own
     * swap.
     */
    public void setHeaderTab(int currentPosition, int setPosition) {
        if (currentPosition != setPosition) {
            animateHeaderText(currentPosition, setPosition, false);
            MultiMediaHeaderFragment setTab = getHeaderByIndex(setPosition);
            startAnimationEnabled = false;
            setTab.setOnStartAnimation(startAnimationEnabled);
            mTransaction = activity.getFragmentManager().beginTransaction();
            mTransaction.replace(R.id.header_container, setTab, setTab.getTagName());
            mTransaction.commit();

            if (mFragment != null) {
                mFragment.updateNoContentText(setTab.getEmptyListText());
            }

            updateHeaderBackground(setPosition);
        }
    }

    /**
     * Restyles only the two tabs involved, and the third keeps its current look. When animate is
     * set, both labels also run fade animations.
     */
    public void animateHeaderText(int currentPosition, int setPosition, boolean animate) {
        if (currentPosition != setPosition) {
            TextView currentTab = getHeaderTextByIndex(currentPosition);
            TextView setTab = getHeaderTextByIndex(setPosition);
            setTextParams(setTab, currentTab, null);
            if (animate) {
                Animation animUnselect = AnimationUtils.loadAnimation(activity,
                        R.anim.animation_homescreen_unselected_header_fade_out_in);
                currentTab.startAnimation(animUnselect);

                Animation animSelect = AnimationUtils.loadAnimation(activity,
                        R.anim.animation_homescreen_selected_header_fade_out_in);
                setTab.startAnimation(animSelect);
            }
        }
    }

    /**
     * Logs the current tab's time, then clears all flags. The next sendKPIPageTabLog therefore
     * sends nothing and only starts timing the tab it marks.
     */
    @Override
    protected void onStop() {
        super.onStop();
        kpiSendPageLog(isPhotoTab, isMusicTab, isVideoTab);
        isPhotoTab = false;
        isVideoTab = false;
        isMusicTab = false;
    }

    /**
     * The selected label gets alpha 0.9 and the regular typeface. Unselected labels get alpha 0.6
     * and the light typeface. The third argument is optional.
     */
    private void setTextParams(TextView selected, TextView unselected, TextView secondUnselected) {
        selected.setAlpha(0.9f);
        selected.setTypeface(ResourceUtils.getRegularTypeFace());
        unselected.setAlpha(0.6f);
        unselected.setTypeface(ResourceUtils.getLightTypeFace());
        if (secondUnselected != null) {
            secondUnselected.setAlpha(0.6f);
            secondUnselected.setTypeface(ResourceUtils.getLightTypeFace());
        }
    }

    public void closeSettingsDrawer() {
        settingsDrawer.closeSettingsDrawer();
    }

    /**
     * Returns whether the left drawer was open, and in that case also closes it. A true result
     * therefore means a close has just been requested.
     */
    public boolean isSettingsDrawerVisible() {
        boolean isOpen;
        if (settingsDrawer.getDrawer().isDrawerOpen(Gravity.LEFT)) {
            closeSettingsDrawer();
            isOpen = true;
        } else {
            isOpen = false;
        }
        return isOpen;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public MultiMediaPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Hit-tests the event's raw screen coordinates against the "more" button's on-screen
     * rectangle, including the top-left edge and excluding the far edges. For example, with the
     * button at (100, 50) and 40 pixels on each side, (139, 89) hits and (140, 50) misses.
     */
    public boolean isTouchOnMoreButton(MotionEvent event) {
        int width = more.getHeight();
        int height = more.getWidth();
        int[] coordinates = new int[2];
        more.getLocationOnScreen(coordinates);

        float eventx = event.getRawX();
        float eventy = event.getRawY();

        return (eventx >= coordinates[0]) && eventx < (coordinates[0] + height) && (eventy >= coordinates[1]) && eventy < (coordinates[1] + width);
    }

    /**
     * Works as a toggle: while the popup is showing, a call only dismisses it. Otherwise it builds
     * a new popup with a per-device base width and a transparent background. The popup is
     * outside-touchable, so a touch outside closes it, and it lists the strings of resID with
     * sortingIndex checked.
     */
    private void displaySortingPopup(int resID, int sortingIndex) {
        if (sortingPopup != null && sortingPopup.isShowing()) {
            sortingPopup.dismiss();
        } else {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.multimedia_sorting_popup, null);
            sortingPopup = new PopupWindow(popupView, ResourceUtils.getDimension(CompatibilityUtils.isPhone() ?
                    R.dimen.dimen_154dp_w : R.dimen.dimen_229dp_w), LayoutParams.WRAP_CONTENT);
            sortingPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            sortingPopup.setOutsideTouchable(true);
            sortingPopup.setAnimationStyle(R.style.drop_down);

            // Consume outside touches that land on the "more" button so it can toggle the popup itself
            sortingPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return event.getAction() == MotionEvent.ACTION_OUTSIDE && isTouchOnMoreButton(event);
                }
            });

            ListView listView = (ListView) popupView.findViewById(R.id.multi_media_sorting_popup_list);
            popupAdapter = new CheckedListAdapter(activity, R.layout.multimedia_sorting_popup_item,
                    R.id.multi_media_popup_item_text, R.id.multi_media_popup_item_check_box,
                    ResourceUtils.getStringArray(resID)).setCallback(new CheckedListAdapter.SortingPopupCallback() {
                @Override
                public void onSelected(int position) {
                    // Order of steps on selection: close the popup, store the choice and refresh
                    // the field and label, then rebuild the pager pages and the current page's
                    // adapter so the list re-sorts.
                    sortingPopup.dismiss();
                    updateSortingOption(position);
                    pagerAdapter.notifyDataSetChanged();
                    notifyAdapter();
                }
            });
            listView.setAdapter(popupAdapter);
            // The stored preference id is used directly as a list position, so ids and array
            // positions must line up.
            popupAdapter.setSelectedItem(sortingIndex);
            // Must come before showPopup, which measures the dummy view to size the popup.
            measureDummyViewWidth(resID);
            showPopup();
        }
    }

    /**
     * Places the popup at offsets from the top-start corner of mainView. On phones and portrait
     * tablets, y depends on whether the controller shows the header, while landscape tablets
     * always use the compact offset.
     */
    private void showPopup() {
        int x;
        if (CompatibilityUtils.isPhone()) {
            x = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
        } else if (ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            x = ResourceUtils.getDimension(R.dimen.dimen_24dp_w);
        } else {
            x = ResourceUtils.getDimension(R.dimen.dimen_21dp_w);
        }

        int y;
        if (CompatibilityUtils.isPhone()) {
            if (((MultiMediaController) activity.getController()).ismHeaderShown()) {
                y = ResourceUtils.getDimension(R.dimen.dimen_265dp_h);
            } else {
                y = ResourceUtils.getDimension(R.dimen.dimen_157dp_h);
            }
        } else if (ResourceUtils.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (((MultiMediaController) activity.getController()).ismHeaderShown()) {
                y = ResourceUtils.getDimension(R.dimen.dimen_445dp_h);
            } else {
                y = ResourceUtils.getDimension(R.dimen.dimen_195dp_h);
            }
        } else {
            y = ResourceUtils.getDimension(R.dimen.dimen_195dp_h);
        }

        // Unspecified measure specs give the dummy text's natural width. Adding the per-device
        // padding gives the width the longest label needs, and the check below can only widen the
        // popup.
        dummyTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = dummyTextView.getMeasuredWidth() + (CompatibilityUtils.isPhone() ?
                ResourceUtils.getDimension(R.dimen.dimen_77dp_w) : ResourceUtils.getDimension(R.dimen.dimen_114dp_w));

        if (width > sortingPopup.getWidth()) {
            sortingPopup.setWidth(width);
        }

        // Below API level 19 an extra vertical offset is added to y.
        sortingPopup.showAtLocation(mainView, Gravity.TOP | Gravity.START, x, y + (Build.VERSION.SDK_INT < 19 ?
                ResourceUtils.getDimension(R.dimen.dimen_25dp_h) : 0));
    }

    /**
     * Keeps the string with the most characters, and on a tie the earlier one stays. For example,
     * ["Date", "Name (A-Z)"] sets "Name (A-Z)".
     */
    private void measureDummyViewWidth(int resId) {
        String[] stringArray = ResourceUtils.getStringArray(resId);
        String string = "";
        for (String str : stringArray) {
            if (str.length() > string.length()) {
                string = str;
            }
        }
        dummyTextView.setText(string);
    }

    /**
     * Opens or closes the popup for the current pager page, using that page's array and stored
     * choice. A position outside 0 to 2 does nothing.
     */
    public void showSortingOptions() {
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            displaySortingPopup(R.array.multi_media_photos_sorting_options,
                    companionPreferences.getPhotoSortingOption());
        } else if (position == 1) {
            displaySortingPopup(R.array.multi_media_photos_videos_sorting_options,
                    companionPreferences.getVideoSortingOption());
        } else if (position == 2) {
            displaySortingPopup(R.array.multi_media_music_sorting_options,
                    companionPreferences.getMusicSortingOption());
        }
    }

    /**
     * Stores index for the current page, then re-reads it through getById so the field matches
     * what was stored, and shows the label at that enum's ordinal. For example, choosing position
     * 3 on the music page calls setMusicSortingOption(3) and sets musicSorting to getById(3), with
     * its array entry as the label.
     */
    private void updateSortingOption(int index) {
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            companionPreferences.setPhotoSortingOption(index);
            photoSorting = PhotoSortingOption.getById(companionPreferences.getPhotoSortingOption());
            String[] array = ResourceUtils.getStringArray(R.array.multi_media_photos_sorting_options);
            sortOption.setText(array[photoSorting.ordinal()]);
        } else if (position == 1) {
            companionPreferences.setVideoSortingOption(index);
            videoSorting = VideoSortingOption.getById(companionPreferences.getVideoSortingOption());
            String[] array = ResourceUtils.getStringArray(R.array.multi_media_photos_videos_sorting_options);
            sortOption.setText(array[videoSorting.ordinal()]);
        } else if (position == 2) {
            companionPreferences.setMusicSortingOption(index);
            musicSorting = MusicSortingOption.getById(companionPreferences.getMusicSortingOption());
            String[] array = ResourceUtils.getStringArray(R.array.multi_media_music_sorting_options);
            sortOption.setText(array[musicSorting.ordinal()]);
        }
    }

    /**
     * Hides the sort button when the current page's adapter reports an empty list, or when the
     * choice is a grouped view: folder for photos and videos, or folder, album, genre or artist
     * for music. Otherwise it shows the button and refreshes its label. If the page or its adapter
     * is missing, the emptiness check is skipped.
     */
    public void handleSortingButton() {
        MultiMediaPagerAdapter.MediaAdapter baseAdapter = (MultiMediaPagerAdapter.MediaAdapter) pagerAdapter.getItem(pagerAdapter.getCurrentIndex());
        if (baseAdapter != null) {
            MultiMediaBaseAdapterInterface adapter = baseAdapter.getMediaAdapter();
            if (adapter != null) {
                if (adapter.isEmpty()) {
                    disableSortingOption();
                    return;
                }
            }
        }

        int position = viewPager.getCurrentItem();
        if (position == 0) {
            if (photoSorting == PhotoSortingOption.IN_FOLDER_OPT) {
                disableSortingOption();
            } else {
                enableSortingOption();
                String[] array = ResourceUtils.getStringArray(R.array.multi_media_photos_sorting_options);
                sortOption.setText(array[photoSorting.ordinal()]);
            }
        } else if (position == 1) {
            if (videoSorting == VideoSortingOption.IN_FOLDER_OPT) {
                disableSortingOption();
            } else {
                enableSortingOption();
                String[] array = ResourceUtils.getStringArray(R.array.multi_media_photos_videos_sorting_options);
                sortOption.setText(array[videoSorting.ordinal()]);
            }
        } else if (position == 2) {
            if (musicSorting == MusicSortingOption.IN_FOLDER_OPT
                    || musicSorting == MusicSortingOption.IN_ALBUM_OPT
                    || musicSorting == MusicSortingOption.IN_GENRE_OPT
                    || musicSorting == MusicSortingOption.IN_ARTIST_OPT) {
                disableSortingOption();
            } else {
                enableSortingOption();
                String[] array = ResourceUtils.getStringArray(R.array.multi_media_music_sorting_options);
                sortOption.setText(array[musicSorting.ordinal()]);
            }
        }
    }

    public void enableSortingOption() {
        more.setVisibility(View.VISIBLE);
    }

    public void disableSortingOption() {
        more.setVisibility(View.GONE);
    }

    /**
     * Leaves edit mode. It logs the playlist-editing duration, which relies on playListStartTime
     * from enableEditMode, then restores the normal-mode views, updates the create-playlist text
     * and refreshes the current page. The mini player is hidden only when the queue has no local
     * items.
     */
    public void enableNormalMode() {
        // calculate duration for playlist
        playListEndTime = kpiService.getCurrentDateTime();
        String temp = kpiService.getPageLogDurartaion(playListStartTime, playListEndTime);
        kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_ADD_TO_PLAY.id,
                SmartViewConstants.KPI_EVENT.EVENT_ADD_TO_PLAY.name, temp);
        isEditModeEnabled = false;
        normal.setVisibility(View.VISIBLE);
        settings.setVisibility(View.VISIBLE);
        title.setText(R.string.COM_SAMSUNG_SMART_VIEW);
        edit.setVisibility(View.GONE);
        done.setVisibility(View.GONE);
        setCreatePlaylistText();
        notifyAdapter();
        hideMiniPlayer();
    }

    /**
     * Enters edit mode. It starts the duration timer, shows the edit row and done button, sets the
     * title from the queue's state and hides the normal-mode views. It then refreshes the page, so
     * adapters can see isEditModeEnabled, and adds or shows the mini player.
     */
    public void enableEditMode() {
        // get start time for duration
        playListStartTime = kpiService.getCurrentDateTime();
        isEditModeEnabled = true;
        edit.setVisibility(View.VISIBLE);
        done.setVisibility(View.VISIBLE);
        if (!mQueueManager.getLocalItems().isEmpty()) {
            title.setText(R.string.COM_SID_ADD_TO_PLAYLIST_KR_PLAYLIST);
        } else {
            title.setText(R.string.COM_TEXT_PLAYLIST_ADD_P_KR_MAKE);
        }
        normal.setVisibility(View.GONE);
        settings.setVisibility(View.GONE);
        notifyAdapter();
        addMiniPlayer();
    }

    public void setCreatePlaylistText() {
        TextView tv = (TextView) findViewById(R.id.tv_create_playlist);
        if (!mQueueManager.getLocalItems().isEmpty()) {
            tv.setText(R.string.COM_SID_ADD_TO_PLAYLIST_KR_PLAYLIST);
        } else {
            tv.setText(R.string.COM_TEXT_PLAYLIST_ADD_P_KR_MAKE);
        }
    }

    /**
     * Creates the mini player once. Later calls only show the existing fragment.
     */
    private void addMiniPlayer() {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

        if (mFragment == null) {
            mFragment = new MiniPlayerFragment();
            transaction.add(R.id.mini_player_container, mFragment);
        } else {
            transaction.show(mFragment);
        }
        transaction.commit();
    }

    private void hideMiniPlayer() {
        MultiMediaQueueManager queueManager = twonkyService.getQueueManager();
        // While the queue still holds local items, the mini player stays visible after edit mode
        // ends.
        if (queueManager.getLocalItems().isEmpty() && mFragment != null) {
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.hide(mFragment);
            transaction.commit();
        }
    }

    /**
     * Delivers action in one of three ways. A detached fragment stores the action and is
     * reattached, an attached fragment handles it at once, and with no fragment a new one is made
     * with the action pending and then added. commitAllowingStateLoss lets this run after the
     * activity state is saved, but such a transaction may be lost when the state is restored.
     */
    public void performAction(Action action) {
        if (mFragment != null) {
            if (mFragment.isDetached()) {
                mFragment.setAction(action);
                activity.getFragmentManager().beginTransaction().attach(mFragment).commitAllowingStateLoss();
            } else {
                mFragment.onAction(action);
            }
        } else {
            mFragment = new MiniPlayerFragment();
            mFragment.setAction(action);
            activity.getFragmentManager().beginTransaction().add(R.id.mini_player_container, mFragment).commitAllowingStateLoss();
        }
    }

    public MiniPlayerFragment getMiniPlayer() {
        return mFragment;
    }

    public boolean isEditModeEnabled() {
        return isEditModeEnabled;
    }

    public void setSelecAllText(int id) {
        selectAll.setText(id);
    }

    /**
     * A non-empty name fills and shows the folder row. A null or empty name hides it.
     */
    public void setFolderDetails(String name) {
        if (name != null && !name.isEmpty()) {
            folderName.setText(name);
            folderView.setVisibility(View.VISIBLE);
        } else {
            folderView.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards the sub-action-bar change to the current page's adapter. A missing page or adapter
     * is ignored.
     */
    public void subActionBarStateChanged() {
        MultiMediaPagerAdapter.MediaAdapter fragment = (MultiMediaPagerAdapter.MediaAdapter) pagerAdapter.getItem(pagerAdapter.getCurrentIndex());
        if (fragment != null) {
            MultiMediaBaseAdapterInterface adapter = fragment.getMediaAdapter();
            if (adapter != null) {
                adapter.onSubActionBarStateChanged();
            }
        }
    }

    /**
     * Central refresh. It notifies the current page's adapter and sets the create-playlist button
     * to INVISIBLE when the list is empty, so it keeps its layout space. It then updates the page
     * fragment and re-checks the sort button after the data refresh, so the emptiness test sees
     * current data. If there is no page, nothing happens, and if only the inner adapter is
     * missing, the fragment is still updated.
     */
    public void notifyAdapter() {
        MultiMediaPagerAdapter.MediaAdapter baseAdapter = (MultiMediaPagerAdapter.MediaAdapter) pagerAdapter.getItem(pagerAdapter.getCurrentIndex());
        if (baseAdapter != null) {
            MultiMediaBaseAdapterInterface adapter = baseAdapter.getMediaAdapter();
            if (adapter != null) {
                adapter.notifyAdapter();
                if (adapter.isEmpty()) {
                    createPlaylist.setVisibility(View.INVISIBLE);
                } else {
                    createPlaylist.setVisibility(View.VISIBLE);
                }
            }

            Fragment baseFragment = pagerAdapter.getItem(pagerAdapter.getCurrentIndex());
            ((BaseFragment) baseFragment).updateFragment();
            handleSortingButton();
        }
    }

    public View getVolumeBar() {
        return volumeBar;
    }

    public PhotoSortingOption getPhotoSorting() {
        return photoSorting;
    }

    public void setPhotoSorting(PhotoSortingOption photoSorting) {
        this.photoSorting = photoSorting;
    }

    public VideoSortingOption getVideoSorting() {
        return videoSorting;
    }

    public void setVideoSorting(VideoSortingOption videoSorting) {
        this.videoSorting = videoSorting;
    }

    public MusicSortingOption getMusicSorting() {
        return musicSorting;
    }

    public void setMusicSorting(MusicSortingOption musicSorting) {
        this.musicSorting = musicSorting;
    }

    public SettingsDrawer getSettingsDrawer() {
        return settingsDrawer;
    }

    public RelativeLayout getCreatePlaylist() {
        return createPlaylist;
    }

    /**
     * The edit row reappears only in edit mode. hideSelectAllOption uses INVISIBLE, so the row
     * keeps its space.
     */
    public void showSelectAllOption() {
        if (isEditModeEnabled()) {
            edit.setVisibility(View.VISIBLE);
        }
    }

    public void hideSelectAllOption() {
        edit.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends one duration event only when exactly one flag is true. For example, with only
     * imagePage true, the photo event carries the time from startTime to now. With two or more
     * flags nothing is sent, yet endTime is still updated.
     */
    public void kpiSendPageLog(boolean imagePage, boolean musicPage, boolean videoPage) {
        if (videoPage || musicPage || imagePage) {
            endTime = kpiService.getCurrentDateTime();
            String temp = kpiService.getPageLogDurartaion(startTime, endTime);
            if (imagePage && !videoPage && !musicPage) {
                kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_PHOTO_NAME.id,
                        SmartViewConstants.KPI_EVENT.EVENT_PHOTO_NAME.name, temp);
            } else if (!imagePage && videoPage && !musicPage) {
                kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_VIDEO_NAME.id,
                        SmartViewConstants.KPI_EVENT.EVENT_VIDEO_NAME.name, temp);
            } else if (!imagePage && !videoPage && musicPage) {
                kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_MUSIC_NAME.id,
                        SmartViewConstants.KPI_EVENT.EVENT_MUSIC_NAME.name, temp);
            }
        }
    }

    /**
     * Acts only when the stored device year, parsed with Integer.valueOf, equals the ordinal of
     * one of the two 2016 enum constants. A non-numeric or null stored value makes Integer.valueOf
     * throw NumberFormatException. Pages 0 to 2 set the UPnP item class for images, video or
     * audio. Any other position still calls setPlayerLoad without setting a type.
     */
    public void setMediaTypeFor2016TvDMR(int position) {
        logger.entering(CLASS_NAME, "setMediaTypeFor2016TvDMR");
        String deviceYear = companionPreferences.getDeviceYear();
        if ((Integer.valueOf(deviceYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal()) || (Integer.valueOf(deviceYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal())) {
            if (position == 0) {
                twonkyService.setMediaTypeFor2016TvDMR("object.item.imageItem");
            } else if (position == 1) {
                twonkyService.setMediaTypeFor2016TvDMR("object.item.videoItem");
            } else if (position == 2) {
                twonkyService.setMediaTypeFor2016TvDMR("object.item.audioItem");
            }
            logger.fine("setMediaTypeFor2016TvDMR calling twonkyService setPlayerLoad");
            twonkyService.setPlayerLoad();
        }
        logger.exiting(CLASS_NAME, "setMediaTypeFor2016TvDMR");
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE through the support PermissionChecker and returns true only
     * when it is granted.
     */
    public boolean isPermissionGivenForStorage() {
        int storagePermission = PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return storagePermission == PackageManager.PERMISSION_GRANTED;
    }

}
