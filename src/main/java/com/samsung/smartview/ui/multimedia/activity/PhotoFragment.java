/*
 * Shows the device's photos in a Fragment with two grids, and only one is visible at a time. One
 * grid lists photos, ordered by date or limited to one folder; the other lists photo folders.
 * loadPhoto reads the sorting option, queries ImageUtil, builds a fresh adapter, then swaps grid
 * visibility and the Select All option on the shared MultiMediaUi. Choosing a folder switches to
 * in-folder sorting, and back returns to the sorting kept in preferences. Call order matters:
 * onAttach sets the controller and ui, onCreateView inflates the grids and looks up services, and
 * only then can loadPhoto run.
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
import android.widget.GridView;

import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.ImageUtil;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.ui.multimedia.baseadapter.FoldersAdapter;
import com.samsung.smartview.ui.multimedia.baseadapter.PhotosAdapter;
import com.samsung.smartview.ui.multimedia.controller.MultiMediaController;
import com.samsung.smartview.ui.multimedia.controller.upnp.PlayLocalMediaHandler;
import com.samsung.smartview.ui.multimedia.sort.PhotoSortingOption;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaPagerAdapter;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.Calendar;
import java.util.List;
import java.util.logging.Logger;

public class PhotoFragment extends BaseFragment implements MultiMediaPagerAdapter.MediaAdapter {

    private static final String CLASS_NAME = PhotoFragment.class.getSimpleName();

    private static final Logger logger = Logger.getLogger(PhotoFragment.class.getName());

    /**
     * Shared instance returned by getInstance and replaceable through setFragment.
     * onConfigurationChanged detaches and reattaches the fragment it is called on.
     */
    private static PhotoFragment fragment;

    /**
     * Host activity, set in onAttach; it serves as the context for adapters, the service lookup
     * and playback handlers.
     */
    private Activity context;

    /**
     * Null when the host's controller is null. loadPhoto uses it without a check, so its callers
     * test it first.
     */
    private MultiMediaUi ui;

    private GridView photoGrid;

    private GridView folderGrid;

    private View emptyView;

    private MultiMediaController controller;

    private ContentResolver contentResolver;

    private MultiMediaService multiMediaService;

    /**
     * Replaced on every loadPhoto call. It is a PhotosAdapter for date or in-folder sorting, a
     * FoldersAdapter for FOLDER_OPT, and null before the first load.
     */
    private MultiMediaBaseAdapterInterface adapter;

    private CompanionSharedPreferences companionPreferences;

    // true while the photos of a single folder are shown
    private boolean isBackHandlingRequired = false;

    /**
     * Becomes true in onCreateView; updateFragment does nothing until then because the grids are
     * not yet inflated.
     */
    private boolean isInstanceCreated = false;

    // Selected folder media
    private Media media;

    /**
     * Listener for images selection.
     */
    private PhotosAdapter.GridSelectionListener gridListener = new PhotosAdapter.GridSelectionListener() {
        @Override
        public void onSelected(Image item) {
            // Each tapped photo is queued in push mode, with the current time in milliseconds as a
            // decimal string passed to the queue item.
            multiMediaService.playLocalItem(
                    item,
                    new PlayLocalMediaHandler(context, new QueueItem(item, Long.toString(Calendar.getInstance()
                            .getTimeInMillis()), QueueItem.PlayMode.PUSH_MODE)));
        }
    };

    /**
     * Listener call back for photo's folder view selection.
     */
    private FoldersAdapter.FolderSelectionListener<Media> folderSelectionListener = new FoldersAdapter.FolderSelectionListener<Media>() {
        @Override
        public void onSelected(Media folder) {
            if (ui != null) {
                // Sorting is set before loadPhoto because loadPhoto is given the option read back
                // from ui, so this order makes it take the in-folder branch.
                ui.setPhotoSorting(PhotoSortingOption.IN_FOLDER_OPT);
                loadPhoto(ui.getPhotoSorting(), folder);
                ui.setFolderDetails(folder.getName());
                ui.handleSortingButton();
            }
        }
    };

    /**
     * Get singleton instance of PhotoFragment.
     * 
     * @return PhotoFragment. never return null.
     */
    public static PhotoFragment getInstance() {
        // Lazy creation without locking, so it expects calls from a single thread such as the main
        // thread.
        if (fragment == null) {
            fragment = new PhotoFragment();
            fragment.setRetainInstance(false);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logger.entering(CLASS_NAME, "onCreateView");
        // Both casts assume the host is a MultiMediaActivity; any other host throws
        // ClassCastException here.
        this.context = (Activity) context;
        controller = ((MultiMediaActivity) context).getController();
        if (controller != null) {
            ui = controller.getUI();
        }
        logger.exiting(CLASS_NAME, "onAttach");
    }

    public static void setFragment(PhotoFragment fragment) {
        PhotoFragment.fragment = fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and reattaching rebuilds the view, so onCreateView and onViewCreated run again
        // and the grids reload with the current sorting. Fields of this same instance, such as
        // media, are kept. commitAllowingStateLoss lets the transaction commit even after the
        // activity state has been saved.
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        logger.entering(CLASS_NAME, "onCreateView");
        View view = inflater.inflate(R.layout.photo_layout, container, false);
        photoGrid = (GridView) view.findViewById(R.id.multi_media_photo_grid_view);
        folderGrid = (GridView) view.findViewById(R.id.multi_media_folder_grid_view);
        emptyView = view.findViewById(R.id.multi_media_empty);
        // The controller handles scroll and touch on both grids; if it is null, these calls leave
        // the grids without listeners.
        photoGrid.setOnScrollListener(controller);
        photoGrid.setOnTouchListener(controller);
        folderGrid.setOnScrollListener(controller);
        folderGrid.setOnTouchListener(controller);

        // The service is looked up by name on the Application object, not on the activity.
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
            // A null folder makes in-folder sorting reuse the folder remembered in media.
            loadPhoto(ui.getPhotoSorting(), null);
            // With nothing to show, the playlist button is hidden and sorting is disabled. This
            // check runs only at view creation, not on later reloads.
            if (adapter.isEmpty()) {
                ui.getCreatePlaylist().setVisibility(View.INVISIBLE);
                ui.disableSortingOption();
            }
        }
    }

    /**
     * Load & show corresponding photo or folder as selected in photo spinner.
     * 
     * @param sort Photo sorting option selected from spinner.
     * @param folder If photo wants to be display folder only otherwise put it null.
     */
    public void loadPhoto(PhotoSortingOption sort, Media folder) {
        // Needs a non-null ui and a finished onCreateView, since it calls ui and both grids
        // without checks. Options not listed here leave the previous adapter and grids as they
        // were.
        switch (sort) {
            case DATE_OPT:
            case IN_FOLDER_OPT:
                List<Image> photos;
                if (sort == PhotoSortingOption.DATE_OPT) {
                    photos = ImageUtil.getPhotosOrderByDate(contentResolver);
                    isBackHandlingRequired = false;
                } else {
                    // A null folder keeps the last selected one, so the reload from onViewCreated
                    // after a configuration change shows the same folder. If no folder was ever
                    // chosen, media is null and getId throws before the flag is set.
                    if (folder != null) {
                        media = folder;
                    }
                    photos = ImageUtil.getPhotosInBucket(context.getContentResolver(), media.getId());
                    isBackHandlingRequired = true;
                }
                adapter = new PhotosAdapter(context, R.layout.multimedia_data_media_grid_item, photos, false,
                        gridListener);
                // The empty view is bound to whichever grid becomes visible, so it appears only
                // when that grid has no items.
                photoGrid.setEmptyView(emptyView);
                photoGrid.setAdapter(adapter);
                photoGrid.setVisibility(View.VISIBLE);
                folderGrid.setVisibility(View.GONE);
                ui.showSelectAllOption();
                break;

            case FOLDER_OPT:
                // The folder list is the top level, so back is not consumed while it is shown.
                isBackHandlingRequired = false;
                List<Media> folders = ImageUtil.getPhotosBucketsOrderedByDate(contentResolver);
                adapter = new FoldersAdapter<Media>(context, R.layout.multimedia_data_media_folder_item, folders,
                        folderSelectionListener, MediaType.IMAGE);
                folderGrid.setEmptyView(emptyView);
                folderGrid.setAdapter(adapter);
                folderGrid.setVisibility(View.VISIBLE);
                photoGrid.setVisibility(View.GONE);
                ui.hideSelectAllOption();
                break;
            default:
                break;
        }
    }

    public GridView getPhotoGrid() {
        return photoGrid;
    }

    /**
     * This public method performs a operation when back key is pressed.
     * 
     * @return true if ui is not null and the photos of a single folder were shown, else false
     */
    public boolean isBackPressHandled() {
        boolean isBackHandled = false;

        if (ui != null) {
            if (isBackHandlingRequired) {
                // Restores the option stored in preferences. For example, if that is FOLDER_OPT,
                // the folder grid returns and loadPhoto clears isBackHandlingRequired.
                ui.setPhotoSorting(PhotoSortingOption.getById(companionPreferences.getPhotoSortingOption()));
                loadPhoto(ui.getPhotoSorting(), null);
                ui.setFolderDetails(null);
                isBackHandled = true;
            } else {
                // Outside a folder, the back press only leaves edit mode and still returns false,
                // so the caller goes on with its own back handling.
                if (ui.isEditModeEnabled()) {
                    ui.enableNormalMode();
                }
            }
        }

        return isBackHandled;
    }

    /**
     * @see com.samsung.smartview.ui.multimedia.ui.MultiMediaPagerAdapter.MediaAdapter#getMediaAdapter()
     */
    @Override
    public MultiMediaBaseAdapterInterface getMediaAdapter() {
        return adapter;
    }

    /**
     * @see com.samsung.smartview.ui.multimedia.ui.MultiMediaPagerAdapter.MediaAdapter#updateFragment()
     */
    @Override
    public void updateFragment() {
        logger.entering(CLASS_NAME, "updateFragment");
        // Re-registers the controller listeners that removeScrollListeners cleared, then restores
        // the folder title and Select All state from this fragment's fields.
        if (ui != null && isInstanceCreated) {
            if (photoGrid != null) {
                photoGrid.setOnScrollListener(controller);
                photoGrid.setOnTouchListener(controller);
            }
            if (folderGrid != null) {
                folderGrid.setOnScrollListener(controller);
                folderGrid.setOnTouchListener(controller);
            }
            if (isBackHandlingRequired) {
                // media is non-null here, because only a successful in-folder load sets the flag.
                ui.setFolderDetails(media.getName());
            } else {
                ui.setFolderDetails(null);
            }
            
            if(ui.isEditModeEnabled()) {
                // In edit mode, Select All is offered only for a non-empty photo grid, never for
                // the folder grid.
                if (ui.getPhotoSorting() != PhotoSortingOption.FOLDER_OPT) {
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
        // The null checks allow this to run before onCreateView has inflated the grids.
        if (photoGrid != null) {
            photoGrid.setOnScrollListener(null);
            photoGrid.setOnTouchListener(null);
        }
        if (folderGrid != null) {
            folderGrid.setOnScrollListener(null);
            folderGrid.setOnTouchListener(null);
        }
    }
}
