/*
 * Adapter for a vertical list of art categories, where each row shows a title, a See All button
 * and a nested horizontal list filled by a FrameTVContentRecyclerViewChildAdapter. Category ids
 * come from the array given to the constructor or reloaded from FrameTVContentsDataManager for the
 * current tab, and the tab index also decides row margins and whether See All is shown. Tapping
 * See All opens the grid view through the activity and may send an analytics event. The activity
 * reference is cleared when the adapter is detached, and both new holders and the click listener
 * use it.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.categoryview;

import android.os.Build;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

public class FrameTVContentRecyclerViewAdapter extends RecyclerView.Adapter<FrameTVContentRecyclerViewAdapter.ViewHolder> {

    /**
     * Category ids, indexed by adapter position; a null array gives an empty list.
     */
    private String[] mCategoryNames;

    private static final String TAG = "FrameTVContentRecyclerViewAdapter";

    /**
     * Tab index passed to every data manager lookup; tabs 1 to 4 also change See All visibility
     * and margins below.
     */
    private int mTabPosition = FrameTVConstants.DEFAULT_INDEX_VALUE;

    /**
     * These pixel values are converted once, when the class loads, from height dimensions.
     */
    private static final int TAB_LIST_VIEW_TOP_OFFSET = Utils.convertHeightPixelValue(R.dimen.dimen_54dp_h);

    private static final int FIRST_ROW_TOP_MARGINE = Utils.convertHeightPixelValue(R.dimen.dimen_42dp_h);

    private static final int OTHER_ROW_TOP_MARGINE = Utils.convertHeightPixelValue(R.dimen.dimen_17dp_h);

    private FrameTVActivity mFrameTVActivity;

    /**
     * The key array is stored as the given reference, not copied.
     */
    public FrameTVContentRecyclerViewAdapter(int position, FrameTVActivity frameTVActivity, String[] keyList) {
        mCategoryNames = keyList;
        mTabPosition = position;
        mFrameTVActivity = frameTVActivity;
        Log.i(TAG, "FrameTVContentRecyclerViewAdapter Position : " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Every row uses the same layout and the same ViewCategory holder; viewType is not used.
        return new ViewCategory(layoutInflater.inflate(R.layout.frametv_content_header, parent, false));
    }

    /**
     * There is no bounds check, so position must be below mCategoryNames.length.
     */
    private String getCategoryId(int position) {
        Log.i(TAG, "getCategoryId : " + position + " , value : " + mCategoryNames[position]);
        return mCategoryNames[position];
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder: position: " + position + " FrameContentItem : " + getCategoryId(position));

        // A category without a display name clears the row's text, See All button and child
        // list, and returns here.
        String displayString = FrameTVContentsDataManager.getCategoryName(getCategoryId(position), mTabPosition);
        if (displayString == null) {
            Log.i(TAG, "Display category name is null - category id : " + getCategoryId(position));
            ViewCategory emptyCategory = (ViewCategory) holder;
            emptyCategory.textCagtory.setText("");
            emptyCategory.imgSeeAll.setVisibility(View.GONE);
            emptyCategory.setLists(null);
            return;
        }

        // The filtered name is only shown; lookups below use the raw category name
        String filteredName = Utils.filterCategoryName(displayString);
        Log.d(TAG, "Check Category name : " + displayString + ", category id : " + getCategoryId(position));
        ViewCategory viewCategory = ((ViewCategory) holder);
        viewCategory.textCagtory.setText(filteredName);
        viewCategory.imgSeeAll.setVisibility(View.VISIBLE);


        // See All starts hidden here and later checks may reveal it; only tab 1 or the artist
        // category stores the category id as the tag that contentLaunchListener reads.
        if (mTabPosition != 1 &&
                (!displayString.equals(FrameTVContentsDataManager.ARTIST_CATEGORY_NAME))) {
            viewCategory.imgSeeAll.setVisibility(View.INVISIBLE);
        } else {
            viewCategory.imgSeeAll.setVisibility(View.INVISIBLE);
            viewCategory.imgSeeAll.setTag(getCategoryId(position));
        }

        // Before Android M only the setTextAppearance overload that takes a Context exists; from M
        // on the Context-free overload is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ((ViewCategory) holder).textCagtory.setTextAppearance(mFrameTVActivity.getApplicationContext(), R.style.text_content_title);
        } else {
            ((ViewCategory) holder).textCagtory.setTextAppearance(R.style.text_content_title);
        }

        viewCategory.imgSeeAll.setClickable(true);
        viewCategory.imgSeeAll.setOnClickListener(contentLaunchListener);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // For example, the first row on tab 0 gets the 42dp plus 54dp top margin, while tabs 3 and
        // 4 use only the 17dp margin.
        int marginTop = FIRST_ROW_TOP_MARGINE + TAB_LIST_VIEW_TOP_OFFSET;
        if (mTabPosition == 3 ||
                mTabPosition == 4) {
            marginTop = OTHER_ROW_TOP_MARGINE;
        }
        // Tab 2 never gets the first-row margin, so all of its rows use the 17dp top margin.
        if (position == FrameTVConstants.FIRST_INDEX_VALUE && (mTabPosition != 2)) {
            layoutParams.setMargins(FrameTVConstants.INT_ZERO, marginTop, FrameTVConstants.INT_ZERO, Utils.convertHeightPixelValue(R.dimen.dimen_10dp_h));
        } else {
            layoutParams.setMargins(FrameTVConstants.INT_ZERO, OTHER_ROW_TOP_MARGINE, FrameTVConstants.INT_ZERO, Utils.convertHeightPixelValue(R.dimen.dimen_10dp_h));
        }

        viewCategory.categoryTextLayout.setLayoutParams(layoutParams);

        //Disable See All Button when no content exists.
        final int viewType = FrameTVContentsDataManager.getViewType(mTabPosition, displayString);
        // Both lists are fetched on every bind; viewType decides which one the tab 1 check reads.
        final List<Media> localPhotosMap = FrameTVContentsDataManager.getmLocalPhotosMap(displayString);
        final List<FrameContentItem> savedTVItemsList =
                FrameTVContentsDataManager.getContentItemList(mTabPosition, displayString);
        // On tab 1, See All is shown only when the list for this view type has items; other tabs
        // leave it hidden here.
        if (mTabPosition == 1) {
            if (viewType != FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {
                if ((savedTVItemsList != null) && (!savedTVItemsList.isEmpty())) {
                    viewCategory.imgSeeAll.setVisibility(View.VISIBLE);
                }
            } else {
                if ((localPhotosMap != null) && (!localPhotosMap.isEmpty())) {
                    viewCategory.imgSeeAll.setVisibility(View.VISIBLE);
                }
            }
        }



        // These two checks run after the tab checks, so the artist category always shows See All
        // and the recently set category always hides it.
        if (displayString.equals(FrameTVContentsDataManager.ARTIST_CATEGORY_NAME)) {
            viewCategory.imgSeeAll.setVisibility(View.VISIBLE);
        }

        if (displayString.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)) {
            viewCategory.imgSeeAll.setVisibility(View.GONE);
        }

        // A new child adapter is built on each bind and replaces the one held by a recycled row.
        FrameTVContentRecyclerViewChildAdapter frameTVContentRecyclerViewChildAdapter =
                new FrameTVContentRecyclerViewChildAdapter(mTabPosition, getCategoryId(position), mFrameTVActivity);
        viewCategory.setLists(frameTVContentRecyclerViewChildAdapter);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the activity reference; ViewCategory and contentLaunchListener both use this
        // field.
        mFrameTVActivity = null;
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows instead of failing.
        int itemCount = FrameTVConstants.INT_ZERO;
        if (mCategoryNames == null) {
            Log.e(TAG, "mCategoryNames is null");
            return itemCount;
        }
        return mCategoryNames.length;
    }

    /**
     * Both overloads reload the category ids for the current tab; the arguments here are only
     * logged, and neither method notifies the RecyclerView of the change.
     */
    public void updateFrameContentsMap(int position, String categoryId) {
        Log.i(TAG, "updateFrameContentsMap categoryId : " + categoryId);
        mCategoryNames = FrameTVContentsDataManager.getCategories(mTabPosition);
    }

    public void updateFrameContentsMap() {
        mCategoryNames = FrameTVContentsDataManager.getCategories(mTabPosition);
    }

    private View.OnClickListener contentLaunchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the category id set in onBindViewHolder, and it is also the filter passed
            // to the grid view.
            String filterType = view.getTag().toString();
            mFrameTVActivity.launchFrameTVMyPhotosGridViewFragment(filterType, mTabPosition);

            // The value stays DEFAULT_INDEX_VALUE when no category name matches
            // (case-insensitive), and then no analytics event is sent.
            int tabType = FrameTVConstants.DEFAULT_INDEX_VALUE;
            if (filterType != null) {
                // Analytics view type for the selected category
                if (filterType.equalsIgnoreCase(FrameTVContentsDataManager.ARTIST_CATEGORY_NAME)) {
                    tabType = AnalyticsManager.SELECT_MORE_TYPE_ART_STORE_ARTISTS;
                } else if (filterType.equalsIgnoreCase(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)) {
                    tabType = AnalyticsManager.SELECT_MORE_TYPE_RECENTLY_SET;
                } else if (filterType.equalsIgnoreCase(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME)) {
                    tabType = AnalyticsManager.SELECT_MORE_TYPE_PHOTOS_ON_THE_FRAME;
                } else if (filterType.equalsIgnoreCase(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
                    tabType = AnalyticsManager.SELECT_MORE_TYPE_MY_COLLECTION_PURCHASED;
                }

                if (tabType != FrameTVConstants.DEFAULT_INDEX_VALUE) {
                    AnalyticsManager.getInstance().sendSelectMore(tabType, "");
                    Log.d(TAG ,"contentLaunchListener: Sending sendSelectMore for type - " + tabType);
                }
            }

        }
    };

    /**
     * Holder for one category row; as an inner class it reads mFrameTVActivity when building its
     * layout manager.
     */
    public class ViewCategory extends ViewHolder {

        public TextView600 textCagtory;

        public RecyclerView mRecyclerView;

        public ImageView imgSeeAll;

        public PercentRelativeLayout categoryTextLayout;

        public ViewCategory(View view) {
            super(view);
            textCagtory = (TextView600) view.findViewById(R.id.frametv_header1);
            imgSeeAll = (ImageView) view.findViewById(R.id.frametv_see_all);
            categoryTextLayout = (PercentRelativeLayout) view.findViewById(R.id.frametv_content_category_text_layout);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.frametv_recycler_viewHorizontal);
            // Each row's inner list scrolls horizontally, left to right.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mFrameTVActivity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            // The inner list is kept out of nested scrolling, and setHasFixedSize tells it that
            // adapter changes do not change its own size.
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.setHasFixedSize(true);
        }

        /**
         * Passing null removes the child adapter, which empties the row's horizontal list.
         */
        public void setLists(FrameTVContentRecyclerViewChildAdapter childAdapter) {
            mRecyclerView.setAdapter(childAdapter);
        }
    }

    /**
     * Base holder type; only ViewCategory instances are created, so the casts in onBindViewHolder
     * succeed.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
