/*
 * Shows the items of one tab and category in a RecyclerView, either as artwork cards with two text
 * lines or as photo tiles sized to each photo's aspect ratio. The constructor copies the item list
 * from FrameTVContentsDataManager, picks a single view type for the whole adapter and, for three
 * gallery categories, subscribes to content updates. updateContentsLists reloads the list and
 * refreshes the view while subscribed, and detaching unsubscribes. Binding stores an index string
 * in each image view's tag, which the shared click listener parses to send an analytics event and
 * open the single-photo screen.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.categoryview;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentInterface;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.Content;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerAccessory;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerPromotion;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter displays the child contents of a single tab/category.
 */
public class FrameTVContentRecyclerViewChildAdapter extends RecyclerView.Adapter<FrameTVContentRecyclerViewChildAdapter.ViewHolder>
        implements FrameTVContentInterface {
    private final String TAG = "FrameTVContentRecyclerViewChildAdapter";
    /**
     * Items copied from the data manager. The adapter owns this list and refills it in place on
     * updates, so it is never replaced by another list object.
     */
    private List<FrameContentItem> mContentsLists = null;
    /**
     * One view type for every position, taken from the data manager by tab and category. It
     * chooses the holder class, the count source and the bind path.
     */
    private int mViewType;
    /**
     * Local phone media, filled only when the view type is the phone-image type. It is then the
     * item count source and the source of photo paths.
     */
    private List<? extends Media> mMedia;
    private Context mContext;
    private FrameTVActivity mFrameTVActivity = null;
    /**
     * Base photo sizes that are passed through Utils' adaptive width and height helpers, never
     * used as raw pixels.
     */
    private final int DEVICE_PHOTOS_DEFAULT_WIDTH = 633;
    private final int DEVICE_PHOTOS_DEFAULT_HEIGHT = 486;
    /**
     * Base height for artwork card images. It is also passed through the adaptive height helper.
     */
    private final int ARTWORK_ONLY_PHOTO_HEIGHT = 363;

    private String mCategoryName = "";
    private int mTabPosition;
    /**
     * Text limits for Utils.trimText: 20 for normal card lines, 50 for the text-only promotion
     * tile's second line.
     */
    private final int MAX_TITLE_ARTIST_TEXT_LEN = 20;
    private final int MAX_TITLE_TEXT_LEN = 50;

    /**
     * Shared by every bound image view. The index comes from the view's tag, set in
     * onBindViewHolder, and not from the holder's adapter position.
     */
    private View.OnClickListener mAdapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the index string written at bind time. For the spotlight category it is
            // one less than the adapter position.
            int position = Integer.valueOf(v.getTag().toString());
            Log.d(TAG, "Selected page : " + position);
            if (position >=0) {
                if (!mContentsLists.isEmpty()) {
                    int analyticsType = FrameTVConstants.DEFAULT_INDEX_VALUE;
                    // Analytics type depends on tab and category: the Samsung collection type on tab 0,
                    // the art store type on tab 2 outside accessories, and the purchased type for
                    // purchased artwork on tab 1. Every other combination stays at the default and sends
                    // nothing.
                    if (mTabPosition == 0) {
                        analyticsType = AnalyticsManager.ARTWORK_SELECTED_TYPE_SAMSUNG_COLLECTION;
                    } else if (mTabPosition == 2 && !mCategoryName.equalsIgnoreCase(FrameTVContentsDataManager.ACCESSORIES_CATEGORY_NAME)) {
                        analyticsType = AnalyticsManager.ARTWORK_SELECTED_TYPE_ART_STORE;
                    } else if (mTabPosition == 1 && mCategoryName.equalsIgnoreCase(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
                        analyticsType = AnalyticsManager.ARTWORK_SELECTED_TYPE_PRCHASED_ART;
                    }

                    // The default index value marks "no analytics", so items in other tab and
                    // category combinations still open the photo screen below but send no event.
                    if (analyticsType != FrameTVConstants.DEFAULT_INDEX_VALUE) {
                        // Spotlight tags were shifted down by one at bind time, so one is added
                        // back here. For example, a click on adapter position 3 has tag "2" and
                        // reads content index 3.
                        Content content = (Content) mContentsLists.get(mCategoryName.equalsIgnoreCase(FrameTVContentsDataManager.SPOTLIGHT_CATEGORY_NAME) ? position + 1 : position);
                        SmartViewApplication.getInstance().getAnalyticsManager()
                                .sendArtworkSelected(analyticsType, mCategoryName, content.title, content.getContentId());
                        Log.d(TAG, "mAdapterClickListener: sending ArtworkSelected for type - " + analyticsType + ", mCategoryName - " +
                                mCategoryName + ", title - " + content.title + ", contentId - " + content.getContentId());
                    }
                }
            }
            // Runs whether or not an event was sent. The activity receives the same tag index and
            // category, so it must apply the same spotlight offset.
            mFrameTVActivity.launchFrameTVSinglePhotoViewActivity(mViewType, position, mCategoryName, mTabPosition);
        }
    };

    /**
     * page is the tab index. It and the category select both the item list and the view type from
     * FrameTVContentsDataManager.
     */
    public FrameTVContentRecyclerViewChildAdapter(int page, String category, FrameTVActivity frameTVActivity) {
        mContext = BaseActivity.getActivity().getApplicationContext();
        mContentsLists = new ArrayList<FrameContentItem>();

        // The list is copied, not kept, so later changes made by the data manager show only after
        // updateContentLists refills it. A null result leaves the adapter empty.
        List<FrameContentItem> tmpList = FrameTVContentsDataManager.getContentItemList(page, category);
        if (tmpList != null)
            mContentsLists.addAll(tmpList);
        if (mContentsLists != null) {
            Log.d(TAG, "Page : " + page + " , category : " + category + ", size of lists : " + mContentsLists.size());
        }
        mTabPosition = page;
        mFrameTVActivity = frameTVActivity;
        mCategoryName = category;
        mViewType = FrameTVContentsDataManager.getViewType(page, mCategoryName);
        Log.d(TAG, "Page : " + mTabPosition + " , mCategory : " + mCategoryName + ", mViewType : " + mViewType);
        if (mViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {
            mMedia = FrameTVContentsDataManager.getmLocalPhotosMap(category);
        }
        // Only these three gallery categories subscribe to upload updates. The subscription is
        // dropped in onDetachedFromRecyclerView, so other categories never receive
        // updateContentsLists calls.
        if (mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME) ||
                mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME) ||
                mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)) {
            Log.d(TAG, "registerCUS");
            FrameTVContentsDataManager.registerContentsUploadSubscribtion(this);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType - " + viewType + ", mTabPosition - " + mTabPosition + ", mCategoryName - " + mCategoryName);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder;

        // Branches on the field rather than the viewType argument. Both are equal because
        // getItemViewType always returns mViewType.
        if (mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE) {
            viewHolder = new ViewHolderImage(
                    inflater.inflate(R.layout.frametv_category_item, parent, false));

        } else {
            viewHolder = new ViewPhotoHolderImage(
                    inflater.inflate(R.layout.frametv_category_photo_item, parent, false));
        }
        return viewHolder;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: position - " + position + ", mTabPosition - " + mTabPosition + ", mCategoryName - " + mCategoryName);
        if (mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE) {
            ViewHolderImage localViewHolder = (ViewHolderImage) holder;

            // Even for the spotlight category this reads the unshifted adapter position, so the
            // card's item and its promotion data can differ in index only by the decrement below.
            FrameContentItem contentItem = mContentsLists.get(position);

            localViewHolder.gradientView.setVisibility(View.VISIBLE);
            localViewHolder.artViewTitle.setVisibility(View.VISIBLE);
            // For accessories the first line shows the accessory item title. For other content the
            // first line shows the artist name and the second line below shows the title.
            if (mCategoryName.equals(FrameTVContentsDataManager.ACCESSORIES_CATEGORY_NAME)) {
                FrameServerAccessory accessory = (FrameServerAccessory) contentItem;
                localViewHolder.artViewTitle.setText(Utils.trimText(MAX_TITLE_ARTIST_TEXT_LEN, accessory.item_title));
            } else {
                localViewHolder.artViewTitle.setText(Utils.trimText(MAX_TITLE_ARTIST_TEXT_LEN, ((Content) contentItem).artist_name));
            }

            localViewHolder.artViewArtist.setVisibility(View.VISIBLE);
            // Accessory cards leave the second line's text untouched.
            if (!mCategoryName.equals(FrameTVContentsDataManager.ACCESSORIES_CATEGORY_NAME)) {
                localViewHolder.artViewArtist.setText(Utils.trimText(MAX_TITLE_ARTIST_TEXT_LEN, ((Content) contentItem).title));
            }

            Log.d(TAG, "onBindViewHolder - artwork height : " + ARTWORK_ONLY_PHOTO_HEIGHT +
                        ", photo height : " + DEVICE_PHOTOS_DEFAULT_HEIGHT + ", photo width : " + DEVICE_PHOTOS_DEFAULT_WIDTH);

               // Spotlight position 0 becomes -1 and gets no promotion lookup and no tag. For
               // position p of 1 or more, the promotion at index p is read and the tag becomes p -
               // 1.
               if (mCategoryName.equalsIgnoreCase(FrameTVContentsDataManager.SPOTLIGHT_CATEGORY_NAME)) {
                   --position;
                   if (position != FrameTVConstants.INT_MINUS_ONE) {
                       FrameServerPromotion promotionData = FrameTVContentsDataManager.getFrameServerPromotionData(position + FrameTVConstants.INT_ONE);

                       // Promotions whose link type is not "content" replace the first line with
                       // the collection string. A "category" link then overwrites that string with
                       // the linked category's name.
                       if (!promotionData.link_type.equalsIgnoreCase("content")) {
                           localViewHolder.artViewTitle.setText(Utils.trimText(MAX_TITLE_ARTIST_TEXT_LEN, mFrameTVActivity.getString(R.string.MAPP_SID_FRAMETV_COLLECTION)));

                           if (promotionData.link_type.equalsIgnoreCase("category")) {
                               String category = FrameTVContentsDataManager.getCategoryName(promotionData.getCategoryId(), 2);
                               localViewHolder.artViewTitle.setText(Utils.trimText(MAX_TITLE_ARTIST_TEXT_LEN, category));
                           }
                       }
                   }
               }

               if(position != FrameTVConstants.INT_MINUS_ONE) {
                   localViewHolder.imageView.setTag(String.valueOf(position));
               }
            // Items with this literal content id are drawn as text-only tiles with no image. All
            // other items get a click listener, a fixed adaptive image height and a loaded image.
            if (!contentItem.getContentId().equals("__pROMOTION__Tile_nAME")) {
                localViewHolder.imageView.setOnClickListener(mAdapterClickListener);

                localViewHolder.imageView.getLayoutParams().height = Utils.getAdaptiveHeightValue(ARTWORK_ONLY_PHOTO_HEIGHT);
                FrameTVImageLoader.loadTVImages(contentItem, localViewHolder.imageView);
            } else {
                // The image view is removed from its parent layout below. Marking the holder
                // non-recyclable keeps this altered holder from being rebound to a normal item
                // that needs the image.
                localViewHolder.setIsRecyclable(false);
                localViewHolder.imageViewSet.removeView(localViewHolder.imageView);

                // Raw top margins in pixels that push both text lines down into the space the
                // removed image leaves.
                int htArtView = 50;
                int htArtViewArtist = 25;
                ViewGroup.MarginLayoutParams paramTitle = (ViewGroup.MarginLayoutParams) localViewHolder.artViewTitle.getLayoutParams();
                paramTitle.topMargin = htArtView; // it moves texts down....
                ViewGroup.MarginLayoutParams paramArtist = (ViewGroup.MarginLayoutParams) localViewHolder.artViewArtist.getLayoutParams();
                paramArtist.topMargin = htArtViewArtist;

                localViewHolder.artViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                localViewHolder.artViewTitle.setTextColor(mContext.getResources().getColor(R.color.COLOR_666666));
                // The second line shows the title with the longer 50-character limit and is
                // scrolled as a single selected line.
                localViewHolder.artViewArtist.setText(Utils.trimText(MAX_TITLE_TEXT_LEN, ((Content) contentItem).title));
                localViewHolder.artViewArtist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                localViewHolder.artViewArtist.setTextColor(mContext.getResources().getColor(R.color.COLOR_000000));
                localViewHolder.artViewArtist.setSingleLine(true);
                localViewHolder.artViewArtist.setSelected(true);
            }

        } else {
            ViewPhotoHolderImage localViewHolder = (ViewPhotoHolderImage) holder;
            // Photo tiles use the adapter position unchanged as their tag, since only spotlight
            // cards are offset.
            localViewHolder.imageView.setTag(String.valueOf(position));
            localViewHolder.imageView.setOnClickListener(mAdapterClickListener);
            if (mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME) ||
                    mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)) {
                FrameContentItem frameContentItem = mContentsLists.get(position);
                // Width keeps the item's aspect ratio at the adaptive height. For example, a 4000
                // by 3000 item at an adaptive height of 486 gets a width of 4000 * 486 / 3000 =
                // 648.
                int width = (int) (frameContentItem.getWidth() * Utils.getAdaptiveHeightValue(DEVICE_PHOTOS_DEFAULT_HEIGHT) / frameContentItem.getHeight());
                localViewHolder.imageView.getLayoutParams().width = width;
                localViewHolder.imageView.getLayoutParams().height = Utils.getAdaptiveHeightValue(DEVICE_PHOTOS_DEFAULT_HEIGHT);

                // Gallery photos come from the content list. Every other photo category reads from
                // mMedia.
                FrameTVImageLoader.loadTVImages(mContentsLists.get(position), localViewHolder.imageView);
            } else {
                // The height here is the adaptive height, from which the width below is also
                // derived.
                localViewHolder.imageView.getLayoutParams().height = Utils.getAdaptiveHeightValue(DEVICE_PHOTOS_DEFAULT_HEIGHT);
                // The multiplication comes before the division, so a 1080 by 1920 photo at height
                // 486 gives 1080 * 486 / 1920 = 273 after truncation. The photo's size is read
                // from its path twice, once for each dimension.
                int width = Utils.getCameraPhotoOrientation(mMedia.get(position).getPath()).mWidth * Utils.getAdaptiveHeightValue(DEVICE_PHOTOS_DEFAULT_HEIGHT) /
                        Utils.getCameraPhotoOrientation(mMedia.get(position).getPath()).mHeight;
                localViewHolder.imageView.getLayoutParams().width = width;
                // Picasso is asked for the same width and height that the layout params now hold.
                FrameTVImageLoader.setImageWithPicasso(localViewHolder.imageView.getContext(), localViewHolder.imageView, width, Utils.getAdaptiveHeightValue(DEVICE_PHOTOS_DEFAULT_HEIGHT), mMedia.get(position));
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        Log.d(TAG, "onDetachedFromRecyclerView: unregisterCUS.");
        super.onDetachedFromRecyclerView(recyclerView);
        // Matches the registration in the constructor, so no more update callbacks reach this
        // adapter once it leaves its RecyclerView.
        FrameTVContentsDataManager.UnregisterContentsUploadSubscribtion(this);

        // Clearing these drops the references to the activity and the listener after detach. Any
        // holder bound later would receive a null click listener.
        mFrameTVActivity = null;
        mAdapterClickListener = null;

    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView imageView;
        // The holder class follows the adapter-wide view type, matching the choice made in
        // onCreateViewHolder.
        if (mViewType == FrameTVConstants.VIEW_TYPE_ARTWORK_IMAGE) {
            imageView = ((ViewHolderImage) holder).imageView;
        } else {
            imageView = ((ViewPhotoHolderImage) holder).imageView;
        }

        if (imageView != null) {
            // Clears the tag and listener so a reused view carries no stale index, and Glide.clear
            // cancels or releases any image request on the view.
            imageView.setTag(null);
            imageView.setOnClickListener(null);
            Glide.clear(imageView);
        }
    }

    @Override
    public int getItemCount() {
        // Phone-image views count media entries and all other view types count content items. A
        // null or empty source gives zero.
        if (mViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {
            if (mMedia != null && !mMedia.isEmpty()) {
                return mMedia.size();
            } else {
                return FrameTVConstants.INT_ZERO;
            }
        } else {
            if (mContentsLists != null && !mContentsLists.isEmpty()) {
                return mContentsLists.size();
            } else {
                return FrameTVConstants.INT_ZERO;
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Artwork card holder. Its constructor sizes the image container from the base photo
     * dimensions with a left margin and sets both text lines to an adaptive left margin of 45.
     */
    public class ViewHolderImage extends ViewHolder {
        public PercentRelativeLayout imageViewSet;
        public ImageView imageView;
        public TextView600 artViewTitle;
        public View gradientView;
        public TextView600 artViewArtist;

        public ViewHolderImage(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_eden_content);
            artViewTitle = (TextView600) view.findViewById(R.id.frametv_artview_title);
            gradientView = view.findViewById(R.id.v_eden_content_gradient);
            artViewArtist = (TextView600) view.findViewById(R.id.frametv_artview_artist);
            imageViewSet = (PercentRelativeLayout) view.findViewById(R.id.frametv_category_view_layout);
            // FrameLayout params, so the container takes the adaptive 633 by 486 base size no
            // matter what the inflated layout declares.
            FrameLayout.LayoutParams photoParam = new FrameLayout.LayoutParams(Utils.getAdaptiveWidthValue(DEVICE_PHOTOS_DEFAULT_WIDTH),
                    Utils.getAdaptiveHeightValue(DEVICE_PHOTOS_DEFAULT_HEIGHT));
            photoParam.setMargins(Utils.convertWidthPixelValue(R.dimen.dimen_7dp_w), FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            imageViewSet.setLayoutParams(photoParam);

            // sets title & artist with new margin values
            RelativeLayout.LayoutParams artViewArtistParam = (RelativeLayout.LayoutParams) artViewArtist.getLayoutParams();
            artViewArtistParam.setMargins(Utils.getAdaptiveWidthValue(45), FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            artViewArtist.setLayoutParams(artViewArtistParam);

            RelativeLayout.LayoutParams artViewTitleParam = (RelativeLayout.LayoutParams) artViewTitle.getLayoutParams();
            artViewTitleParam.setMargins(Utils.getAdaptiveWidthValue(45), FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            artViewTitle.setLayoutParams(artViewTitleParam);
        }
    }

    /**
     * Photo tile holder. Its container wraps its width, which bind sets per photo, and keeps the
     * fixed adaptive height.
     */
    public class ViewPhotoHolderImage extends ViewHolder {
        public ImageView imageView;
        public RelativeLayout imageViewSet;

        public ViewPhotoHolderImage(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.frametv_category_photo);
            imageViewSet = (RelativeLayout) view.findViewById(R.id.frametv_category_photo_set);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, Utils.getAdaptiveHeightValue(DEVICE_PHOTOS_DEFAULT_HEIGHT));
            params.setMargins(Utils.convertWidthPixelValue(R.dimen.dimen_7dp_w), FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            imageViewSet.setLayoutParams(params);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mViewType;
    }


    @Override
    public void updateContentsLists(int responseId, int page, String category, FrameTVResult result) {
        Log.d(TAG, "updateContentsLists - categoryId : " + category + ", mCategoryName : " + mCategoryName);
        if (page == mTabPosition && mCategoryName.equals(category)) {
            updateContentLists();
            notifyDataSetChanged();
        }
    }


    private void updateContentLists() {
        try {
            // The list is cleared before the new items are added, so if the reload throws, for
            // example on a null result, the adapter is left empty rather than stale.
            mContentsLists.clear();
            mContentsLists.addAll(FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName));
        } catch (Exception e) {
            Log.e(TAG, "updateContentLists: exception - " + e.getMessage());
        }
    }
}
