/*
 * Shows one page of the full-screen pager for either a phone photo or a TV content item, chosen by
 * the view type in its arguments. drawImages runs in onCreateView and again in onResume, and reads
 * the item by position from the adapter's static lists. A phone Media is centered with the matte
 * hidden. A content item gets the same matte rules as the artwork page, and shadowbox mattes go
 * through updateSelectedImage to fit the photo to the item's shape inside the matte. Taps on the
 * photo go to the hosting single-photo activity.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.smartview.multimedia.model.Media;

/**
 * This is a fragment class for framing Local photo Full screen view and this
 * class handles the UI events.
 */
public class FrameTVSinglePhotoDetailFragment extends Fragment {
    private final String TAG = "FrameTVSinglePhotoDetailFragment";

    private int mPosition;
    private ImageView imageView;
    private ImageView matteImage;
    private int mViewType;

    /**
     * Uses the same argument keys as the artwork page, which onCreateView reads back.
     */
    public static FrameTVSinglePhotoDetailFragment getInstance(int position, int viewType) {
        FrameTVSinglePhotoDetailFragment frameTVSinglePhotoDetailFragment = new FrameTVSinglePhotoDetailFragment();
        Bundle args = new Bundle();
        args.putInt("pos key", position);
        args.putInt("view type key", viewType);
        frameTVSinglePhotoDetailFragment.setArguments(args);
        return frameTVSinglePhotoDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.frametv_photo_detail, container, false);

        Bundle args = getArguments();
        mPosition = args.getInt("pos key", FrameTVConstants.DEFAULT_INDEX_VALUE);
        mViewType = args.getInt("view type key", FrameTVConstants.DEFAULT_INDEX_VALUE);
        imageView = (ImageView) v.findViewById(R.id.photo_detail_bottom);
        matteImage = (ImageView) v.findViewById(R.id.photo_detail_matte);

        // The cast requires the host to be FrameTVSinglePhotoViewActivity; any other host throws
        // ClassCastException on a tap.
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FrameTVSinglePhotoViewActivity) getActivity()).onClick(v);
            }
        });

        drawImages();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        drawImages();
    }

    private void drawImages() {
        // Fresh match-parent params, used only by the phone-photo and no-matte branches, where
        // they replace the layout's own params and center the photo.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        if (mViewType == FrameTVConstants.VIEW_TYPE_PHONE_IMAGE) {

            Media media = FrameTVArtWorkDetailAdapter.getSelectedMedia(mPosition);

            // Null only when the adapter's media list is unset; the page is then left as inflated.
            if (media == null) {
                Log.e(TAG, "drawImages: media is null");
                return;
            }

            matteImage.setVisibility(View.GONE);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(param);

            Utils.getCameraPhotoOrientation(media.getPath());

            FrameTVImageLoader.loadLocalCenterImage(media, imageView);

        } else {

            FrameContentItem mFrameContentItem = FrameTVArtWorkDetailAdapter.getFrameContentItem(mPosition);

            // Null only when the adapter's content list is unset.
            if (mFrameContentItem == null)
                return;
            String matteId = mFrameContentItem.getMatteID();

            RelativeLayout.LayoutParams matteImgParam = (RelativeLayout.LayoutParams) matteImage.getLayoutParams();

            // A matte is used only for a non-null id that does not start with "none". The matte is
            // centered at the fixed portrait size, or in landscape at the window's full pixel
            // size.
            if (null != matteId && !matteId.startsWith("none")) {
                matteImage.setImageDrawable(FrameTVMatteCreator.getMatte(matteId));
                matteImage.getLayoutParams().height = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;
                matteImage.getLayoutParams().width = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;

                ((RelativeLayout.LayoutParams) matteImage.getLayoutParams())
                        .addRule(RelativeLayout.CENTER_IN_PARENT);
                matteImage.setScaleType(ImageView.ScaleType.FIT_XY);
                DisplayMetrics metrics = new DisplayMetrics();
                Activity activity = getActivity();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Log.d("TAG", "LandScape - Width : " + metrics.widthPixels + ", Height : " + metrics.heightPixels);
                    matteImage.getLayoutParams().width = metrics.widthPixels;
                    matteImage.getLayoutParams().height = metrics.heightPixels;
                }

                // Shadowbox: the photo box is the portrait size times the reduce ratio, or in
                // landscape the matte's window size times that ratio. For example, a 1920×1080
                // window and ratio r give (int)(1920r)×(int)(1080r), which updateSelectedImage
                // then trims to the item's shape. An id that contains "shadowbox" without starting
                // with it reaches updateSelectedImage but gets no margins there.
                if (matteId.contains("shadowbox")) {
                    // 10% difference in photo and matte image size
                    imageView.getLayoutParams().height = (int) (FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO);
                    imageView.getLayoutParams().width = (int) (FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        imageView.getLayoutParams().height = (int) (matteImage.getLayoutParams().height * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO);
                        imageView.getLayoutParams().width = (int) (matteImage.getLayoutParams().width * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO);
                    }
                    // Passes a null Media, so only the content-item path of updateSelectedImage
                    // runs from here.
                    updateSelectedImage(matteId, imageView, mFrameContentItem, null, imageView.getLayoutParams().width,
                            imageView.getLayoutParams().height);
                    // The smaller photo is drawn above the matte.
                    imageView.bringToFront();
                } else {
                    // Other mattes: the photo matches the matte's size and is stretched, with the
                    // matte drawn above it.
                    imageView.getLayoutParams().height = matteImage.getLayoutParams().height;
                    imageView.getLayoutParams().width = matteImage.getLayoutParams().width;
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    matteImage.bringToFront();
                    FrameTVImageLoader.loadTVImages(mFrameContentItem, imageView);
                }
            } else {
                // No matte: the matte view leaves the layout and the photo is centered in
                // match-parent params.
                matteImage.setVisibility(View.GONE);
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageView.setLayoutParams(param);
                FrameTVImageLoader.loadTVImages(mFrameContentItem, imageView);
            }
        }
    }

    /**
     * Sizes the selected photo to fit the given layout size, keeping its
     * aspect ratio, and loads it into the view. With a shadowbox matte the
     * photo gets a top and bottom margin.
     *
     * @param shadowMatteId selected matte id
     * @param shadowImage   view showing the photo
     * @param mFContentItem frame content item, or null
     * @param item          local media, used when there is no content item
     * @param layoutWidth   available width
     * @param layoutHeight  available height
     */
    protected void updateSelectedImage(String shadowMatteId, ImageView shadowImage,
                                       FrameContentItem mFContentItem, Media item, int layoutWidth, int layoutHeight) {

        // Works on the view's own params object, so each size and margin write below changes the
        // view's params even before setLayoutParams is called.
        RelativeLayout.LayoutParams shadowLayoutParam;
        shadowLayoutParam = (RelativeLayout.LayoutParams) shadowImage.getLayoutParams();

        shadowLayoutParam.width = layoutWidth;
        // Every matte id loses one shadowWidth of height, a dimension resource converted to
        // pixels. Only ids starting with "shadowbox" also get shadowWidth margins above and below.
        int shadowWidth = Utils.convertHeightPixelValue(R.dimen.dimen_7dp_h);
        shadowLayoutParam.height = layoutHeight - shadowWidth;

        Log.d(TAG, "selected matte : " + shadowMatteId);

        if (shadowMatteId.startsWith("shadowbox")) {
            shadowLayoutParam.setMargins(FrameTVConstants.INT_ZERO, shadowWidth, FrameTVConstants.INT_ZERO,
                    shadowWidth);
        } else {
            // 100% photo size
            shadowLayoutParam.setMargins(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO,
                    FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
        }

        if (mFContentItem != null) {

            Log.d(TAG, "File Width : " + mFContentItem.getWidth() + " File Height : " + mFContentItem.getHeight());
            // Content item: only one side is shrunk, and neither side grows. A tall or square item
            // caps the width at height×(w/h), and a wide item caps the height at width×(h/w). For
            // example, a 900×700 box and a 3000×2000 item give newHeight 600 and a 900×600 box,
            // while a 900×500 box stays as it is.
            if (mFContentItem.getHeight() >= mFContentItem.getWidth()) {

                float ratio = (float) mFContentItem.getWidth() / mFContentItem.getHeight();
                int newWidth = (int) (shadowLayoutParam.height * ratio);
                if (shadowLayoutParam.width > newWidth) {
                    shadowLayoutParam.width = newWidth;
                }
            } else {

                float ratio = (float) mFContentItem.getHeight() / mFContentItem.getWidth();
                int newHeight = (int) (shadowLayoutParam.width * ratio);
                if (shadowLayoutParam.height > newHeight) {
                    shadowLayoutParam.height = newHeight;
                }
            }

            shadowImage.setLayoutParams(shadowLayoutParam);
            FrameTVImageLoader.loadTVImages(mFContentItem, shadowImage);

        } else if (item != null) {

            // Local media uses the rotation-aware image size. A portrait image under a shadowbox
            // matte sets the width from the height. Otherwise the height follows the width, capped
            // at the portrait height and, for shadowbox, reduced by the ratio after the cap. For
            // example, width 1000 and a 4000×3000 image give height 750 unless the cap is lower.
            Utils.ImageDimension targetImagedim = Utils.getTargetImageDimenWithRotation(item.getPath());
            if (shadowMatteId.startsWith("shadowbox")
                    && targetImagedim.mHeight > targetImagedim.mWidth) {

                float ratio = (float) targetImagedim.mWidth / targetImagedim.mHeight;
                shadowLayoutParam.width = (int) (shadowLayoutParam.height * ratio);

            } else {

                float ratio = (float) targetImagedim.mHeight / targetImagedim.mWidth;
                shadowLayoutParam.height = (int) (shadowLayoutParam.width * ratio);

                if (shadowLayoutParam.height > FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT) {

                    shadowLayoutParam.height = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;

                    if (shadowMatteId.startsWith("shadowbox")) {
                        shadowLayoutParam.height = (int) (shadowLayoutParam.height * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO);
                    }
                }
            }
            Log.d(TAG, "updateSelectedImage : media w : " + shadowLayoutParam.width
                    + ", h : " + shadowLayoutParam.height);
            shadowImage.setLayoutParams(shadowLayoutParam);
            // The image is requested at the final params size.
            FrameTVImageLoader.setImageWithPicasso(shadowImage.getContext(), shadowImage,
                    shadowLayoutParam.width, shadowLayoutParam.height, item);

            Log.d(TAG, "showing Media");
        } else {
            // Neither item: nothing loads, but the size and margin writes above have already
            // changed the view's params object.
            Log.d(TAG, "Woops both are null");
        }
    }
}
