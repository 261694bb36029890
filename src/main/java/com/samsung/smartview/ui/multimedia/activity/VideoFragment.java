/*
 * Shows the device's videos in a Fragment with two grids, and only one is visible at a time. One
 * grid lists videos, ordered by date or title or limited to one folder; the other lists video
 * folders. loadVideo queries VideoUtil for the chosen sorting option, builds a new adapter, then
 * swaps grid visibility and updates Select All and the folder title on the shared MultiMediaUi.
 * Choosing a folder switches to in-folder sorting, and back restores the sorting saved in
 * preferences. onAttach sets the controller and ui, onCreateView inflates the grids and looks up
 * services, and only then can loadVideo run.
 */
package com.samsung.smartview.ui.multimedia.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.VideoUtil;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.ui.multimedia.baseadapter.FoldersAdapter;
import com.samsung.smartview.ui.multimedia.baseadapter.VideosAdapter;
import com.samsung.smartview.ui.multimedia.controller.MultiMediaController;
import com.samsung.smartview.ui.multimedia.controller.upnp.PlayLocalMediaHandler;
import com.samsung.smartview.ui.multimedia.sort.VideoSortingOption;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaPagerAdapter;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.Calendar;
import java.util.List;
import java.util.logging.Logger;

/**
 * Show videos in grid.
 */
public class VideoFragment extends BaseFragment implements MultiMediaPagerAdapter.MediaAdapter {

    private static final String CLASS_NAME = VideoFragment.class.getSimpleName();

    private static final Logger logger = Logger.getLogger(VideoFragment.class.getName());

    /**
     * Shared instance returned by getInstance and replaceable through setFragment.
     * onConfigurationChanged detaches and reattaches the fragment it is called on.
     */
    private static VideoFragment fragment;

    private Activity context;

    /**
     * Null when the host's controller is null. loadVideo uses it without a check, so its callers
     * test it first.
     */
    private MultiMediaUi ui;

    private GridView videoGrid;

    private GridView folderGrid;

    private View emptyView;

    private MultiMediaController controller;

    private ContentResolver contentResolver;

    private MultiMediaService multiMediaService;

    /**
     * Rebuilt on each loadVideo call. It is a VideosAdapter for date, title or in-folder sorting,
     * a FoldersAdapter for FOLDER_OPT, and null before the first load.
     */
    private MultiMediaBaseAdapterInterface adapter;

    private CompanionSharedPreferences companionPreferences;

    // true while the videos of a single folder are shown
    private boolean isBackHandlingRequired = false;

    /**
     * Becomes true in onCreateView. updateFragment relies on it to know the grids exist, since it
     * touches them without null checks.
     */
    private boolean isInstanceCreated = false;

    // Selected folder media
    private Media media;

    /**
     * Listener for the item click.
     */
    private VideosAdapter.GridItemListener gridListener = new VideosAdapter.GridItemListener() {
        @Override
        public void onItemClick(Image image, int idx) {
            // Queues the tapped video in push mode, passing the current time in milliseconds as a
            // decimal string to the queue item. The index from the adapter is not used.
            multiMediaService.playLocalItem(
                    image,
                    new PlayLocalMediaHandler(context, new QueueItem(image, Long.toString(Calendar.getInstance()
                            .getTimeInMillis()), QueueItem.PlayMode.PUSH_MODE)));
        }
    };

    /**
     * Listener call back for video's folder view selection.
     */
    private FoldersAdapter.FolderSelectionListener<Media> folderSelectionListener = new FoldersAdapter.FolderSelectionListener<Media>() {
        @Override
        public void onSelected(Media folder) {
            if (ui != null) {
                // Set before loadVideo so the option read back from ui is IN_FOLDER_OPT and the
                // chosen folder is loaded.
                ui.setVideoSorting(VideoSortingOption.IN_FOLDER_OPT);
                loadVideo(ui.getVideoSorting(), folder);
                ui.setFolderDetails(folder.getName());
                ui.handleSortingButton();
            }
        }
    };

    /**
     * Scroll listener that passes the visible range to the videos adapter.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            ((VideosAdapter) adapter).onScroll(firstVisibleItem, visibleItemCount);
        }
    };

    /**
     * Get singleton instance of VideoFragment.
     * 
     * @return VideoFragment. never return null.
     */
    public static VideoFragment getInstance() {
        // Lazy creation without locking, so it expects calls from a single thread.
        if (fragment == null) {
            fragment = new VideoFragment();
            fragment.setRetainInstance(false);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logger.entering(CLASS_NAME, "onAttach");
        // The host must be a MultiMediaActivity, or these casts throw.
        this.context = (Activity) context;
        controller = ((MultiMediaActivity) context).getController();
        if (controller != null) {
            ui = controller.getUI();
        }
        logger.exiting(CLASS_NAME, "onAttach");
    }

    public static void setFragment(VideoFragment fragment) {
        VideoFragment.fragment = fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and reattaching rebuilds the view for the new configuration, rerunning
        // onCreateView and onViewCreated, which reload with the current sorting. Fields of this
        // same instance, such as media, survive. commitAllowingStateLoss lets the transaction
        // commit after state has been saved.
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        logger.entering(CLASS_NAME, "onCreateView");
        View view = inflater.inflate(R.layout.video_layout, container, false);
        videoGrid = (GridView) view.findViewById(R.id.multi_media_grid_view);
        folderGrid = (GridView) view.findViewById(R.id.multi_media_folder_grid_view);
        emptyView = view.findViewById(R.id.multi_media_empty);
        // Both grids use the controller as scroll and touch listener; a null controller leaves
        // them without listeners.
        videoGrid.setOnScrollListener(controller);
        videoGrid.setOnTouchListener(controller);
        folderGrid.setOnScrollListener(controller);
        folderGrid.setOnTouchListener(controller);

        multiMediaService = (MultiMediaService) (context.getApplication()
                .getSystemService("com.samsung.companion.MULTI_MEDIA_SERVICE"));
        contentResolver = context.getContentResolver();
        companionPreferences = new CompanionSharedPreferences(context);
        isInstanceCreated = true;
        logger.exiting(CLASS_NAME, "onCreateView");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (ui != null) {
            // Unlike the photo tab, no playlist or sorting controls are changed here when the list
            // is empty.
            loadVideo(ui.getVideoSorting(), null);
        }
    }

    /**
     * Load & show corresponding video or folder as selected in video spinner.
     * 
     * @param sort Video sorting option selected from spinner.
     * @param folder If folder wants to be display folder only other wise put it null.
     */
    public void loadVideo(VideoSortingOption sort, Media folder) {
        // Stays null only on the default branch, where it is not used.
        List<Image> videos = null;

        switch (sort) {
            case DATE_OPT:
            case TITLE_OPT:
            case IN_FOLDER_OPT:
                // The three options share one adapter path and differ only in the query and in
                // whether back must leave a folder.
                if (sort == VideoSortingOption.DATE_OPT) {
                    videos = VideoUtil.getVideosOrderByDate(contentResolver);
                    isBackHandlingRequired = false;
                } else if (sort == VideoSortingOption.TITLE_OPT) {
                    videos = VideoUtil.getVideosOrderByName(contentResolver);
                    isBackHandlingRequired = false;
                } else if (sort == VideoSortingOption.IN_FOLDER_OPT) {
                    // A null folder reuses the last selected one, as the reload from onViewCreated
                    // does. If none was ever chosen, media is null and getId throws before the
                    // flag is set.
                    if (folder != null) {
                        media = folder;
                    }
                    videos = VideoUtil.getVideosInBucketOrderByDate(contentResolver, media.getId());
                    isBackHandlingRequired = true;
                }

                adapter = new VideosAdapter(context, R.layout.multimedia_data_videos_grid_item, videos, gridListener);
                // The empty view follows whichever grid is shown, so it appears when that grid's
                // list is empty.
                videoGrid.setEmptyView(emptyView);
                videoGrid.setAdapter(adapter);
                videoGrid.setVisibility(View.VISIBLE);
                folderGrid.setVisibility(View.GONE);
                ui.showSelectAllOption();
                break;

            case FOLDER_OPT:
                List<Media> folders = VideoUtil.getVideosBucketsOrderByDate(contentResolver);
                adapter = new FoldersAdapter<Media>(context, R.layout.multimedia_data_media_folder_item, folders,
                        folderSelectionListener, MediaType.VIDEO);
                folderGrid.setEmptyView(emptyView);
                folderGrid.setAdapter(adapter);
                folderGrid.setVisibility(View.VISIBLE);
                videoGrid.setVisibility(View.GONE);
                // The folder title is cleared and isBackHandlingRequired reset here, so back on
                // the folder grid is left to the caller.
                ui.setFolderDetails(null);
                isBackHandlingRequired = false;
                ui.hideSelectAllOption();
                break;
            default:
                break;
        }
    }

    /**
     * This public method performs a operation when back key is pressed.
     * 
     * @return true if ui is not null and the videos of a single folder were shown, else false
     */
    public boolean isBackPressHandled() {
        boolean isBackHandled = false;

        if (ui != null) {
            if (isBackHandlingRequired) {
                // Restores the option saved in preferences through getById. The reload then clears
                // isBackHandlingRequired unless that stored option is IN_FOLDER_OPT.
                ui.setVideoSorting(VideoSortingOption.getById(companionPreferences.getVideoSortingOption()));
                loadVideo(ui.getVideoSorting(), null);
                ui.setFolderDetails(null);
                isBackHandled = true;
            } else {
                // Outside a folder, the press only ends edit mode and returns false, so the caller
                // still handles back.
                if (ui.isEditModeEnabled()) {
                    ui.enableNormalMode();
                }
            }
        }

        return isBackHandled;
    }

    @Override
    public MultiMediaBaseAdapterInterface getMediaAdapter() {
        return adapter;
    }

    public GridView getVideoGrid() {
        return videoGrid;
    }

    /**
     * @see com.samsung.smartview.ui.multimedia.ui.MultiMediaPagerAdapter.MediaAdapter#updateFragment()
     */
    @Override
    public void updateFragment() {
        logger.entering(CLASS_NAME, "updateFragment");
        if (ui != null && isInstanceCreated) {
            // Reattaches the listeners cleared by removeScrollListeners; no null checks are needed
            // because isInstanceCreated shows onCreateView has run.
            videoGrid.setOnScrollListener(controller);
            videoGrid.setOnTouchListener(controller);
            folderGrid.setOnScrollListener(controller);
            folderGrid.setOnTouchListener(controller);
            if (isBackHandlingRequired) {
                // media is non-null here, because only a successful in-folder load sets the flag.
                ui.setFolderDetails(media.getName());
            } else {
                 ui.setFolderDetails(null);
            }
            
            if(ui.isEditModeEnabled()) {
                // In edit mode, Select All is offered only for a non-empty video grid, never for
                // folders.
                if (ui.getVideoSorting() != VideoSortingOption.FOLDER_OPT) {
                    if(adapter.getCount() != 0) {
                        ui.showSelectAllOption();
                    } else {
                        ui.hideSelectAllOption();
                    }
                } else {
                    ui.hideSelectAllOption();
                }
            } 
        }
    }

    /**
     * @see com.samsung.smartview.ui.multimedia.ui.MultiMediaPagerAdapter.MediaAdapter#removeScrollListeners()
     */
    @Override
    public void removeScrollListeners() {
        logger.entering(CLASS_NAME, "removeScrollListeners");
        // Guarded because this can be called before onCreateView has inflated the grids.
        if (videoGrid != null) {
            videoGrid.setOnScrollListener(null);
            videoGrid.setOnTouchListener(null);
        }
        if (folderGrid != null) {
            folderGrid.setOnScrollListener(null);
            folderGrid.setOnTouchListener(null);
        }
    }
}
