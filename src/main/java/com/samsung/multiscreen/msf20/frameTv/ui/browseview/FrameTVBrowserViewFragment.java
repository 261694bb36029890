/*
 * getInstance stores the category name and tab in the arguments. onCreateView reads them back,
 * gets the view type from FrameTVContentsDataManager, builds the adapter with the long-press
 * listener and subscribes to content-list updates, and onDestroyView unsubscribes. The static
 * sCheckData array links the fragment and the adapter. A long press allocates it, taps flip its
 * entries, sendCheckedItems reads it, and leavePhotoManagement sets it back to null. Saving goes
 * through FrameTVActivity, which later reports back through updateFramePhoneMapDB and
 * updateSavedImageCompletionResult. Deleting reports back through mDeleteResponse, and both paths
 * end management through hideSaveProgressBar.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.browseview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentInterface;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of one category (phone album, photos on the TV, or artworks). A long press starts photo
 * management: taps then tick items, and the action button saves the ticked phone photos to the TV
 * or deletes the ticked photos from the TV.
 */
public class FrameTVBrowserViewFragment extends Fragment implements FrameTVContentInterface, View.OnClickListener {
    private static final String TAG = "FrameTVBrowserViewFragment";
    /**
     * Bundle keys written by getInstance and read back in onCreateView.
     */
    private static final String CATEGORY_KEY = "category name key";
    private static final String TAB_KEY = "tab name key";

    /**
     * Values passed to hideSaveProgressBar: SENDING shows the progress bar, SENDING_DONE hides it
     * and leaves management, and NOT_SENDING only hides it.
     */
    public static final int MULTI_IMAGE_SENDING_STATUS_NOT_SENDING = 0;
    public static final int MULTI_IMAGE_SENDING_STATUS_SENDING = 1;
    public static final int MULTI_IMAGE_SENDING_STATUS_SENDING_DONE = 2;

    /**
     * Ticked state per grid position, shared with FrameTVBrowserViewAdapter. Null outside photo
     * management.
     */
    private static boolean[] sCheckData;

    private String mCategoryName;
    private int mTabPosition;
    /**
     * Taken from the data manager for this tab and category, it decides the column count, the
     * action label, and whether the action saves or deletes.
     */
    private int mViewType;
    private FrameTVBrowserViewAdapter mAdapter;
    private TextView mActionButton;
    private ProgressBar mProgressBar;

    /**
     * Told by the adapter about a long press (start management) and about a tap while managing.
     */
    public interface NotifyLongKeyPress {
        void notifyLongKeyPress();

        void notifyPhotoManagementPhotos(int position);
    }

    public static FrameTVBrowserViewFragment getInstance(String categoryName, int tabPosition) {
        FrameTVBrowserViewFragment f = new FrameTVBrowserViewFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY_KEY, categoryName);
        args.putInt(TAB_KEY, tabPosition);
        f.setArguments(args);
        return f;
    }

    /**
     * Static, so the adapter can read ticks without holding the fragment; it returns null whenever
     * management mode is off.
     */
    public static boolean[] getCheckData() {
        return sCheckData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCategoryName = getArguments().getString(CATEGORY_KEY);
        mTabPosition = getArguments().getInt(TAB_KEY);
        // The view type must be known before the adapter and the layout manager are built below.
        mViewType = FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName);
        // The array is static and outlives earlier instances, so it is cleared here to keep a new
        // grid from starting with stale ticks.
        sCheckData = null;

        View view = inflater.inflate(R.layout.frametv_browse_view_fragment, container, false);
        TextView title = (TextView) view.findViewById(R.id.frametv_browse_title);
        title.setText(FrameTVContentsDataManager.getCategoryName(mCategoryName, mTabPosition));
        ImageView exit = (ImageView) view.findViewById(R.id.frametv_artwork_exit);
        exit.setOnClickListener(this);
        ImageView backToEden = (ImageView) view.findViewById(R.id.frametv_back_to_eden);
        backToEden.setOnClickListener(this);
        mActionButton = (TextView) view.findViewById(R.id.frametv_browse_action);
        mActionButton.setOnClickListener(this);
        mActionButton.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) view.findViewById(R.id.frametv_browse_progress);
        mProgressBar.setVisibility(View.GONE);

        // mNotifyLongKeyPress is a field initialiser, so it already exists when it is handed to
        // the adapter here.
        mAdapter = new FrameTVBrowserViewAdapter(mViewType, mNotifyLongKeyPress, mCategoryName, mTabPosition,
                (FrameTVActivity) getActivity());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.frametv_browse_recyclerview);
        // Artwork grids use two columns and photo grids use three.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE ? 2 : 3));
        recyclerView.setAdapter(mAdapter);

        // Paired with the unregister in onDestroyView, so updateContentsLists only runs while the
        // view exists.
        FrameTVContentsDataManager.registerContentsUploadSubscribtion(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        FrameTVContentsDataManager.UnregisterContentsUploadSubscribtion(this);
        sCheckData = null;
        super.onDestroyView();
    }

    private NotifyLongKeyPress mNotifyLongKeyPress = new NotifyLongKeyPress() {
        @Override
        public void notifyLongKeyPress() {
            // Artworks cannot be saved or deleted from here.
            if (mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE) {
                return;
            }
            // Sized to the item count at the moment of the long press, so items added later cannot
            // be ticked because of the bounds check in notifyPhotoManagementPhotos.
            sCheckData = new boolean[mAdapter.getItemCount()];
            mAdapter.setPhotoManagementMode(true);
            // A phone album saves the ticked photos (Done), and a TV photo grid deletes them
            // (Delete).
            mActionButton.setText(mViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE ? R.string.COM_SID_DONE : R.string.COM_SID_DELETE);
            mActionButton.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void notifyPhotoManagementPhotos(int position) {
            // Ignores taps outside management mode and any position beyond the array, such as an
            // item added after the array was sized.
            if (sCheckData != null && position >= 0 && position < sCheckData.length) {
                sCheckData[position] = !sCheckData[position];
                mAdapter.notifyItemChanged(position);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frametv_artwork_exit:
                // While managing, exit only ends management; a second press closes the grid
                // through the activity.
                if (sCheckData != null) {
                    leavePhotoManagement();
                } else {
                    ((FrameTVActivity) getActivity()).closeFragment(FrameTVActivity.FrameTVMyPhotosGridViewFragmentTAG);
                }
                break;
            case R.id.frametv_back_to_eden:
                getActivity().finish();
                break;
            case R.id.frametv_browse_action:
                sendCheckedItems();
                break;
        }
    }

    private void sendCheckedItems() {
        if (sCheckData == null) {
            return;
        }
        FrameTVActivity activity = (FrameTVActivity) getActivity();
        if (mViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {
            List<Media> media = FrameTVContentsDataManager.getmLocalPhotosMap(mCategoryName);
            List<Media> toSave = new ArrayList<>();
            // The loop stops at the shorter of the tick array and the photo list, so ticks without
            // a matching photo are skipped.
            for (int i = 0; i < sCheckData.length && i < media.size(); i++) {
                // Photos already mapped to a TV content id count as saved and are not sent again.
                if (sCheckData[i] && !FrameToPhoneMapHelper.getInstance().containsImage(media.get(i).getPath())) {
                    toSave.add(media.get(i));
                }
            }
            // If nothing new is ticked, management stays on and no progress bar is shown.
            if (toSave.isEmpty()) {
                return;
            }
            hideSaveProgressBar(MULTI_IMAGE_SENDING_STATUS_SENDING);
            activity.fireMultipleSaveImageToTv(toSave);
        } else {
            List<FrameContentItem> items = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);
            List<String> ids = new ArrayList<>();
            // Collects the content ids of the ticked TV photos, bounded the same way as the phone
            // loop.
            for (int i = 0; i < sCheckData.length && i < items.size(); i++) {
                if (sCheckData[i]) {
                    ids.add(items.get(i).getContentId());
                }
            }
            if (ids.isEmpty()) {
                return;
            }
            // Shown directly here; the delete callbacks hide it again.
            mProgressBar.setVisibility(View.VISIBLE);
            // A fresh random id is generated for each delete request.
            activity.deleteImageListFromTV(Utils.getRandomUUID(), ids, mDeleteResponse);
        }
    }

    private FrameDataResponse mDeleteResponse = new FrameDataResponse() {
        @Override
        public void onResponse(String requestId, final String event, final List<FrameContentItem> frameContentItems) {
            // The answer can arrive after the fragment has been detached, and then getActivity is
            // null and the result is dropped.
            if (getActivity() == null) {
                return;
            }
            // The answer may arrive on a background thread, so views and adapter state are touched
            // only on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "delete response : " + event + ", " + frameContentItems.size());
                    for (FrameContentItem item : frameContentItems) {
                        // Removes each deleted id from the data manager's list of TV photos, using
                        // the items the reply returns.
                        FrameTVContentsDataManager.deletePhotosOnTV(item.getContentId());
                    }
                    // A successful delete hides the progress bar and leaves management mode.
                    hideSaveProgressBar(MULTI_IMAGE_SENDING_STATUS_SENDING_DONE);
                }
            });
        }

        @Override
        public void onError(String requestId, String event, String message) {
            Log.e(TAG, "delete failed : " + event + ", " + message);
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the bar is hidden but the ticks are kept, so the user can try
                    // again.
                    hideSaveProgressBar(MULTI_IMAGE_SENDING_STATUS_NOT_SENDING);
                }
            });
        }
    };

    private void leavePhotoManagement() {
        // Cleared first, so the adapter sees management as off when it redraws.
        sCheckData = null;
        mAdapter.setPhotoManagementMode(false);
        mActionButton.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the progress bar while a batch is being sent; when the batch is done, management mode
     * ends.
     */
    public void hideSaveProgressBar(int status) {
        // Still null if the activity calls in before onCreateView has run.
        if (mProgressBar == null) {
            return;
        }
        if (status == MULTI_IMAGE_SENDING_STATUS_SENDING) {
            mProgressBar.setVisibility(View.VISIBLE);
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        if (status == MULTI_IMAGE_SENDING_STATUS_SENDING_DONE) {
            leavePhotoManagement();
        }
    }

    /**
     * Records that the phone photo at url is now on the TV under contentId, so the grid marks it
     * as saved.
     */
    public void updateFramePhoneMapDB(String url, String contentId) {
        // Nothing is recorded unless both the path and the content id are present.
        if (url == null || contentId == null) {
            return;
        }
        FrameToPhoneMapHelper.getInstance().addImageMap(url, contentId);
        if (mAdapter != null) {
            // A full redraw lets the adapter show the saved mark on the photo that now has a
            // mapping.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called when a batch save finishes; it hides the bar and leaves management just like a
     * finished delete.
     */
    public void updateSavedImageCompletionResult() {
        hideSaveProgressBar(MULTI_IMAGE_SENDING_STATUS_SENDING_DONE);
    }

    @Override
    public void updateContentsLists(int event, int page, String categoryName, FrameTVResult result) {
        // Every subscribed grid receives every update, so those for other tabs or categories are
        // ignored, as are updates that arrive before the adapter exists.
        if (mAdapter == null || page != mTabPosition || categoryName == null || !categoryName.equals(mCategoryName)) {
            return;
        }
        // The list is reloaded only on success; on an error the grid keeps showing what it had.
        if (result == FrameTVResult.ERROR_NONE) {
            mAdapter.updateFrameContentsLists(FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName));
            mAdapter.notifyDataSetChanged();
        }
    }
}
