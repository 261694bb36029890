/*
 * Shows one artwork page of the full-screen pager. The position and view type come from the
 * arguments bundle, and the content item is looked up by position in the adapter's static list.
 * drawImages sizes a matte overlay and the photo view for the current orientation, then loads the
 * TV image. It runs in onCreateView and again in onResume, so the sizes are re-applied each time
 * the page resumes. A tap on the photo opens the artwork browse view at this position or is passed
 * to the single-photo activity, depending on which activity hosts the page.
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

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;

/**
 * This is a fragment class for framing artwork Full screen view and this
 * class handles the UI events.
 */
public class FrameTVArtWorkDetailFragment extends Fragment {

    private int mPosition;
    private ImageView imageView;
    private ImageView matteImage;
    private int mViewType;

    /**
     * Position and view type travel in the arguments bundle under the same keys that onCreateView
     * reads back.
     */
    public static FrameTVArtWorkDetailFragment getInstance(int position, int viewType) {

        FrameTVArtWorkDetailFragment frameTVArtWorkDetailFragment = new FrameTVArtWorkDetailFragment();
        Bundle args = new Bundle();
        args.putInt("pos key", position);
        args.putInt("view type key", viewType);
        frameTVArtWorkDetailFragment.setArguments(args);
        return frameTVArtWorkDetailFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        drawImages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.frametv_artwork_detail, container, false);

        Bundle args = getArguments();
        mPosition = args.getInt("pos key", FrameTVConstants.DEFAULT_INDEX_VALUE);
        mViewType = args.getInt("view type key", FrameTVConstants.DEFAULT_INDEX_VALUE);
        imageView = (ImageView) v.findViewById(R.id.photo_detail_bottom);
        matteImage = (ImageView) v.findViewById(R.id.photo_detail_matte);

        // Runs before the click listener is set. The adapter's content list must hold an item at
        // mPosition, since the item is used directly.
        drawImages();

        imageView.setClickable(true);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other host activity ignores the tap.
                if (getActivity() instanceof FrameTVArtWorkDetailViewActivity) {
                    FrameTVArtWorkDetailViewActivity.launchArtworkBrowseView(mPosition);
                } else if (getActivity() instanceof FrameTVSinglePhotoViewActivity) {
                    ((FrameTVSinglePhotoViewActivity) getActivity()).onClick(v);
                }
            }
        });
        return v;
    }

    /**
     * This method used for draw matting images.
     */
    private void drawImages() {
        FrameContentItem mFrameContentItem = FrameTVArtWorkDetailAdapter.getFrameContentItem(mPosition);
        String matteId = mFrameContentItem.getMatteID();

        matteImage.setScaleType(ImageView.ScaleType.FIT_XY);

        int viewWidth = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;
        int viewHeight = Utils.getRealDeviceWidthHeight().mHeight;
        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = getActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // In landscape the matte takes the window's pixel size read here; in portrait the fixed
        // portrait constants are used instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("TAG", "LandScape - Width : " + metrics.widthPixels + ", Height : " + metrics.heightPixels);
            viewHeight = metrics.heightPixels;
            viewWidth = metrics.widthPixels;
        }

        // A matte is drawn only for a non-null id that does not start with "none"; for example
        // "none", or any id with that prefix, takes the no-matte branch.
        if (null != matteId && !matteId.startsWith("none")) {

            matteImage.setImageDrawable(FrameTVMatteCreator.getMatte(matteId));
            matteImage.getLayoutParams().height = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;
            matteImage.getLayoutParams().width = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                matteImage.getLayoutParams().height = viewHeight;
                matteImage.getLayoutParams().width = viewWidth;
            }
            // The photo starts at the matte's size; the branch below then either shrinks it or
            // keeps the matte on top.
            imageView.getLayoutParams().height = matteImage.getLayoutParams().height;
            imageView.getLayoutParams().width = matteImage.getLayoutParams().width;
            // Shadowbox: the photo is scaled by the reduce ratio, cropped to fill and drawn above
            // the matte, e.g. a 1920×1080 matte and ratio r give a photo of
            // (int)(1920r)×(int)(1080r). Other mattes are drawn over a photo stretched to the same
            // size.
            if (matteId.contains("shadowbox")) {
                // 10% difference in photo and matte image size
                imageView.getLayoutParams().height = (int) (matteImage.getLayoutParams().height * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO);
                imageView.getLayoutParams().width = (int) (matteImage.getLayoutParams().width * FrameTVConstants.SHADOWBOX_MATTE_REDUCE_RATIO);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.bringToFront();
            } else {
                matteImage.bringToFront();
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } else {
            // No matte: the photo takes the fixed portrait size and the matte view is removed from
            // layout with GONE.
            imageView.getLayoutParams().width = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;
            imageView.getLayoutParams().height = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                matteImage.getLayoutParams().height = viewHeight;
                matteImage.getLayoutParams().width = viewWidth;
            }
            matteImage.setVisibility(View.GONE);
        }

        // Loading comes last so the image goes into the view after its size is set.
        FrameTVImageLoader.loadTVImages(mFrameContentItem, imageView);
    }
}
