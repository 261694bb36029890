/*
 * Binds a grid of images for one category in one of three modes chosen by mViewType: images on the
 * TV, photos on the phone, or artworks with title and artist. Phone photos come from mMedia, and
 * the other two modes use mContentsLists; both are fetched from FrameTVContentsDataManager by tab
 * and category. Each image carries its position as a tag. The shared touch listener stores that
 * position in mSelectedPosition and passes the event to a gesture detector, whose callbacks then
 * act on it. A single tap either toggles a photo in photo management mode or opens the single
 * photo viewer through the host activity, and a long press asks the fragment to enter that mode.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.browseview;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.Content;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ConstantAspectImageView;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

public class FrameTVBrowserViewAdapter extends RecyclerView.Adapter<FrameTVBrowserViewAdapter.ViewHolder> implements GestureDetector.OnGestureListener
{
    private final String TAG = "FrameTVBrowserViewAdapter";

    private GestureDetectorCompat mGestureDetectorCompat;
    private String mCategoryName = null;
    /**
     * Phone photos for the category. They are used only in phone image mode and are indexed by the
     * same position as the grid.
     */
    private List<? extends Media> mMedia = null;
    /**
     * TV items for the category, used in TV image and artwork modes. Artwork mode casts each item
     * to Content.
     */
    private List<FrameContentItem> mContentsLists = null;
    private FrameTVBrowserViewFragment.NotifyLongKeyPress mNotifyLongKeyPress;
    private FrameTVActivity mFrameTVActivity;
    /**
     * Set through setPhotoManagementMode. While true, checkboxes show and taps toggle selection
     * instead of opening a photo.
     */
    private boolean mPhotoManagementMode = false;
    /**
     * One view type for the whole adapter rather than per item; getItemViewType returns it for
     * every position.
     */
    private int mViewType = -1;
    /**
     * Position of the last touched image. The touch listener writes it and onSingleTapUp reads it;
     * it stays -1 until the first touch.
     */
    private int mSelectedPosition = -1;
    private int mTabPosition;
    private FrameToPhoneMapHelper mFrameToPhoneMapHelper;

    // Set Width and Height for device photos (NOT for artworks.)
    private static final int DEVICE_PHOTOS_DEFAULT_WIDTH =
            Utils.convertWidthPixelValue(R.dimen.dimen_150dp_w);
    private static final int DEVICE_PHOTOS_DEFAULT_HEIGHT =
            Utils.convertWidthPixelValue(R.dimen.dimen_150dp_w);

    public class ViewHolder extends RecyclerView.ViewHolder  {
        public ImageView imageView;
        public ImageView mChecker;
        public ViewHolder(View view)
        {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_eden_content);
            mChecker = (ImageView)view.findViewById(R.id.frametv_photo_checker);
        }
    }

    public FrameTVBrowserViewAdapter(int viewType, FrameTVBrowserViewFragment.NotifyLongKeyPress notifyLongKeyPress
            , String categoryName, int tabPosition, FrameTVActivity frameTVActivity)
    {
        Log.d(TAG, "ViewType : " + viewType);
        this.mViewType = viewType;
        this.mTabPosition = tabPosition;
        mMedia = FrameTVContentsDataManager.getmLocalPhotosMap(categoryName);
        // The detector uses the application context from BaseActivity and sends every gesture
        // callback to this adapter.
        mGestureDetectorCompat = new GestureDetectorCompat(BaseActivity.getActivity().getApplicationContext(), this);
        mNotifyLongKeyPress = notifyLongKeyPress;
        mCategoryName = categoryName;
        mFrameTVActivity = frameTVActivity;

        mContentsLists = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);
        Log.d(TAG, "size of mContentsLists :" + mContentsLists);
        mFrameToPhoneMapHelper = FrameToPhoneMapHelper.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view;

        // Artwork mode gets a ViewArtWorkHolder, which is still a ViewHolder, so onBindViewHolder
        // can cast it back.
        if(mViewType != FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE) {
            view = layoutInflater.inflate(R.layout.frametv_myphoto_grid_item, parent, false);
            return new ViewHolder(view);
        } else {
            view = layoutInflater.inflate(R.layout.frametv_artwork_browse, parent, false);
            return new ViewArtWorkHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        // Selection flags are read from the fragment on every bind. A null array, or one shorter
        // than the position, counts as unchecked.
        boolean[] checkerList = FrameTVBrowserViewFragment.getCheckData();
        ViewArtWorkHolder viewArtWorkHolder;

        if (mViewType != FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE) {
            final ImageView imageView = holder.imageView;
            final ImageView mChecker = holder.mChecker;
            imageView.setClickable(true);
            // The tag is rewritten on each bind because views are recycled; the touch listener
            // reads it to learn which item was touched.
            imageView.setTag(String.valueOf(position));
            imageView.setOnTouchListener(mAdapterTouchListener);

            // The checker's visibility follows the management mode, except that a phone photo
            // already mapped to the frame is forced visible below.
            if (mPhotoManagementMode) {
                mChecker.setVisibility(View.VISIBLE);
            } else {
                mChecker.setVisibility(View.INVISIBLE);
            }

            if(mViewType == FrameTVConstants.VIEW_TYPE_FRAMETV_IMAGE) {
                if(checkerList != null && checkerList.length > position && checkerList[position]) {
                    mChecker.setImageResource(R.drawable.checkbox_on);
                } else {
                    mChecker.setImageResource(R.drawable.checkbox);
                }
                FrameTVImageLoader.loadTVImages(mContentsLists.get(position), imageView);
            } else if(mViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {
                // A phone photo whose path is in the frame map shows the saved icon even outside
                // management mode, and onSingleTapUp will not toggle it.
                if(mFrameToPhoneMapHelper.containsImage(mMedia.get(position).getPath())) {
                    mChecker.setImageResource(R.drawable.saved_photo_icon);
                    mChecker.setVisibility(View.VISIBLE);
                } else if(checkerList != null && checkerList.length > position && checkerList[position]) {
                    mChecker.setImageResource(R.drawable.checkbox_on);
                } else {
                    mChecker.setImageResource(R.drawable.checkbox);
                }
                FrameTVImageLoader.loadLocalPhotosWithPlaceHolder(mMedia.get(position), imageView,
                        DEVICE_PHOTOS_DEFAULT_WIDTH, DEVICE_PHOTOS_DEFAULT_HEIGHT);
            }
        } else {

            // Artwork rows use the holder's own imageView, which hides the base class field, so
            // the cast is needed to reach it.
            viewArtWorkHolder = (ViewArtWorkHolder)holder;
            viewArtWorkHolder.imageView.setClickable(true);
            viewArtWorkHolder.imageView.setOnTouchListener(mAdapterTouchListener);
            viewArtWorkHolder.imageView.setTag(String.valueOf(position));
            FrameTVImageLoader.loadTVImages(mContentsLists.get(position), viewArtWorkHolder.imageView);
            viewArtWorkHolder.mTitle.setText(((Content)mContentsLists.get(position)).title);
            viewArtWorkHolder.mArtist.setText(((Content)mContentsLists.get(position)).artist_name);
        }
    }

    private View.OnTouchListener mAdapterTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            String s = (String)v.getTag();
            // The tag is the position as a string; for example, a tag of "5" gives a position of
            // 5.
            mSelectedPosition = Integer.valueOf(s);
            Log.d(TAG, "OnTouchListener : mSelectedPoistion - " + mSelectedPosition + ", getSource : " + event.getSource());
            // Returns the detector's result. When that is false on a down event, the view's own
            // touch handling runs, and setClickable(true) makes it take the down. That keeps the
            // rest of the gesture coming here, so onSingleTapUp and onLongPress can fire.
            return mGestureDetectorCompat.onTouchEvent(event);
        }
    };

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the activity reference once the adapter leaves its RecyclerView, so the adapter no
        // longer holds the activity.
        mFrameTVActivity = null;
    }

    @Override
    public int getItemCount()
    {
        // Phone mode counts mMedia and the other modes count mContentsLists; a null list counts as
        // 0 items.
        if (mViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE)
        {
            return mMedia == null ? 0 : mMedia.size();
        }
        else
            return mContentsLists == null ? 0 : mContentsLists.size();

    }

    @Override
    public int getItemViewType(int position)
    {
        return mViewType;
    }

    public void setViewType(int viewType)
    {
        mViewType = viewType;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        Log.d(TAG, "onSingleTapUp: mViewType - " + mViewType
                + ", mCategoryName - " + mCategoryName + ", mTabPosition - "
                + mTabPosition);

        // In management mode a tap toggles selection through the fragment callback, unless the
        // item is a phone photo already saved to the frame. That case, like every tap outside the
        // mode, opens the single photo viewer.
        if (mPhotoManagementMode
                && !(mViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE
                && mFrameToPhoneMapHelper.containsImage(
                        mMedia.get(mSelectedPosition).getPath()))) {
            mNotifyLongKeyPress.notifyPhotoManagementPhotos(mSelectedPosition);
        } else {

            {
                mFrameTVActivity.launchFrameTVSinglePhotoViewActivity(mViewType, mSelectedPosition, mCategoryName, mTabPosition);

                // Purchased artwork taps on tab 1 are also reported to analytics, with the title,
                // the content id and the position as a string.
                if (mTabPosition == 1
                        && mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE
                        && mCategoryName.equalsIgnoreCase(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
                    Content photoContent = (Content) mContentsLists.get(mSelectedPosition);
                    AnalyticsManager.getInstance().sendClickEvent(AnalyticsManager.FRAME_CLICK_PURCHASED_ART_WORK, photoContent.title, photoContent.getContentId(), String.valueOf(mSelectedPosition));
                }
            }
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        // A long press only asks to enter management mode; inside the mode it only logs.
        if(!mPhotoManagementMode) {
            mNotifyLongKeyPress.notifyLongKeyPress();
        }
        Log.d(TAG, "onLongPress: " + e.toString());
    }

    /**
     * This and the remaining gesture callbacks only log and return false, so they neither claim
     * the event nor change state.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY)
    {
        Log.d(TAG, "onScroll: " + e1.toString() + e2.toString());
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
        Log.d(TAG, "onShowPress: " + e.toString());
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        Log.d(TAG, "onDown: " + e.toString());
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY)
    {
        Log.d(TAG, "onFling: " + e1.toString() + e2.toString());
        return false;
    }

    /**
     * Checks the phone photo's path with Utils.isSupportedImage, so it applies only in phone image
     * mode, where mMedia holds the items.
     */
    public boolean isMediaItemSupported(int selectedMediaItem)
    {
        return Utils.isSupportedImage(mMedia.get(selectedMediaItem).getPath());
    }

    /**
     * Does not redraw anything; the caller must notify the adapter for checkboxes to appear or
     * hide.
     */
    public void setPhotoManagementMode(boolean setForPhotoManagement)
    {
        mPhotoManagementMode = setForPhotoManagement;
    }

    public class ViewArtWorkHolder extends ViewHolder {
        public ConstantAspectImageView imageView;
        public TextView600 mTitle;
        public TextView600 mArtist;

        public ViewArtWorkHolder(View view)
        {
            super(view);
            imageView = (ConstantAspectImageView) view.findViewById(R.id.photo_detail_bottom);
            mTitle = (TextView600) view.findViewById(R.id.frametv_artwork_title);
            mArtist = (TextView600) view.findViewById(R.id.frametv_artwork_artist);
        }
    }

    /**
     * Replaces only the TV item list, leaving the view type and phone photos as they were. The
     * caller must notify the adapter.
     */
    public void updateFrameContentsLists(List<FrameContentItem> frameContentList) {
        mContentsLists = frameContentList;
    }

    /**
     * Changes the category and refetches all state from the data manager, including the view type
     * for this tab and category, so one adapter can switch modes. The caller must still notify the
     * adapter.
     */
    public void updateCategoryName(String categoryName) {
        mCategoryName = categoryName;
        mViewType = FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName);
        mContentsLists = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);
        mMedia = FrameTVContentsDataManager.getmLocalPhotosMap(mCategoryName);
    }
}
