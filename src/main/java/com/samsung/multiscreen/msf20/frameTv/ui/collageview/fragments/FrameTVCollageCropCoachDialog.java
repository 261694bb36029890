/*
 * Shows a frameless coach dialog over a transparent window. It previews the bitmap given to
 * newInstance and, in the matte flow, lays the selected matte drawable over or under it. Callers
 * must call setMatteFeatureFlag, setSelectedMatte and setMediaInfo before the view is created,
 * because onCreateView reads those fields to choose the layer order and scale type. onResume
 * applies the scale type again. Pressing the button records in the application singleton that the
 * collage or matte crop coach has been shown, then dismisses the dialog.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.smartview.multimedia.model.Media;

public class FrameTVCollageCropCoachDialog extends DialogFragment {

    private static final String IMAGE_KEY = "image";
    private static final String FEATURE_KEY = "image";
    private ImageView mImageView;
    private Media mMedia;
    private String mMatte;
    private String mMatteId;
    private boolean mIsMatteFeature = false;

    /**
     * Only the bitmap goes into the arguments bundle, under IMAGE_KEY, and only when it is
     * non-null. The matte mode comes from setMatteFeatureFlag instead.
     */
    public static FrameTVCollageCropCoachDialog newInstance(Bitmap bitmap, boolean isMatte) {
        FrameTVCollageCropCoachDialog fragment = new FrameTVCollageCropCoachDialog();
        Bundle bundle = new Bundle();
        if (bitmap != null) {
            bundle.putParcelable(IMAGE_KEY, bitmap);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus the full-screen platform theme lets the coach layout cover the whole
        // window.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    public void setMatteFeatureFlag(boolean flag) {
        mIsMatteFeature = flag;
    }

    public void setSelectedMatte(String Id) {
        mMatteId = Id;
    }

    public void setMediaInfo(Media media) {
        mMedia = media;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This test differs from the one in onCreateView: it does not exclude "none". So a matte
        // id of "none" in the matte flow still gets FIT_XY when the dialog resumes.
        if (mIsMatteFeature && mMatteId != null && !mMatteId.startsWith("shadowbox")) {
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The coach layout is sized for portrait, so the host activity is locked to portrait while
        // the view is built.
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.activity_collage_crop_coach, null);
        Bitmap bitmap = null;
        // The key is missing when newInstance got a null bitmap. In that case the image view keeps
        // its layout size and shows nothing.
        if (getArguments().containsKey(IMAGE_KEY)) {
            bitmap = getArguments().getParcelable(IMAGE_KEY);
        }

        // Scale the overall layout
        View coachLayout = view.findViewById(R.id.coach_layout);
        RelativeLayout.LayoutParams coachParams = (RelativeLayout.LayoutParams) coachLayout.getLayoutParams();
        // The root layout is 1400 by 1400 adaptive units with a 50-unit margin on every side, each
        // converted by Utils for the current screen.
        coachParams.height = Utils.getAdaptiveHeightValue(1400);
        coachParams.width = Utils.getAdaptiveWidthValue(1400);
        coachParams.setMargins(Utils.getAdaptiveWidthValue(50),
                Utils.getAdaptiveHeightValue(50), Utils.getAdaptiveWidthValue(50), Utils.getAdaptiveHeightValue(50));
        coachLayout.setLayoutParams(coachParams);

        // A transparent window background means only the inflated layout draws. Nothing of the
        // default dialog background shows around it.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        view.findViewById(R.id.button_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one of the two application flags is set, chosen by mIsMatteFeature, so
                // the matte and collage crop coaches are tracked separately.
                if (!mIsMatteFeature) {
                    SmartViewApplication.getInstance().setHasShownCollageCropCoach(true);
                } else {
                    SmartViewApplication.getInstance().setHasShownMatteCropCoach(true);
                }
                dismiss();
            }
        });
        mImageView = (ImageView) view.findViewById(R.id.coach_image);
        if (bitmap != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            params.height = Utils.getAdaptiveHeightValue(760);
            params.width = Utils.getAdaptiveHeightValue(1200);
            mImageView.setLayoutParams(params);
            mImageView.setImageBitmap(bitmap);
        }

        Log.d("FrameTVCollageCropCoachDialog", "mIsMatteFeature : " + mIsMatteFeature);
        ImageView mCoachMatteView = (ImageView) view.findViewById(R.id.coach_image_matte);
        mCoachMatteView.setVisibility(View.GONE);
        // The matte overlay is shown only in the matte flow, with a non-null id that is not "none"
        // in any letter case. Otherwise the matte view stays GONE.
        if ((mIsMatteFeature) && (mMatteId != null) && (!mMatteId.equalsIgnoreCase("none"))) {
            // For shadowbox mattes the photo is raised above the matte. If the media's real
            // dimensions, with rotation taken into account, reach the 4K constants in both height
            // and width, the photo is centre-cropped. For any other matte, the matte goes on top
            // and the photo is stretched with FIT_XY.
            if (mMatteId.startsWith("shadowbox")) {
                if (mMedia != null) {
                    Utils.ImageDimension picDim = Utils.getTargetImageRealDimenWithRotation(mMedia.getPath());
                    boolean isHighResImage = picDim.mHeight >= FrameTVConstants.HEIGHT_4K && picDim.mWidth >= FrameTVConstants.WIDTH_4K;
                    if (isHighResImage) {
                        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
                mImageView.bringToFront();
            } else {
                mCoachMatteView.bringToFront();
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCoachMatteView.getLayoutParams();
            params.height = Utils.getAdaptiveHeightValue(850);
            params.width = Utils.getAdaptiveHeightValue(1250);
            mCoachMatteView.setLayoutParams(params);
            mCoachMatteView.setVisibility(View.VISIBLE);

            // The drawable from getMatte is mutated, and a new drawable is then built from its
            // constant state. The overlay therefore holds its own drawable instance, not the
            // object getMatte returned.
            mCoachMatteView.setImageDrawable(FrameTVMatteCreator.getMatte(mMatteId).mutate().getConstantState().newDrawable());
        }

        return view;
    }
}
