/*
 * Shows the finished collage bitmap under its matte drawable while the preview plays on the TV,
 * and tells FrameTVCollageActivity when it ends. The screen opens in a preparing state, with a
 * spinner, a "preparing" line and a hidden Cancel button. startCollageProgressTimer switches it to
 * the previewing line, shows Cancel and starts mCollagePreviewTimer. The timer drains mProgress on
 * each tick. Its onFinish, or Cancel pressed outside the preparing state, calls previewStopped on
 * the activity.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.TextView400;

public class FrameTVCollagePreviewFragment extends Fragment {

    private static final String BITMAP_TAG = "bitmap";

    private static final String MATTE = "matte";

    private static final String TAG = FrameTVCollagePreviewFragment.class.getSimpleName();

    private Bitmap finalCollageBitmap;

    private String matte;

    /**
     * Value for the progress bar to appear fully filled; mProgress is
     * reduced from this value as the preview runs
     */
    private final int INIT_PROGRESS_BAR_VALUE = 100;

    private ProgressBar mProgressBar;

    private ProgressBar mCircleProgressbar;

    private int mProgress = INIT_PROGRESS_BAR_VALUE;

    private TextView400 mPreviewLine1;

    private Button mCancel;

    /**
     * The bitmap is stored as a Parcelable argument beside the matte name.
     */
    public static FrameTVCollagePreviewFragment getInstance(Bitmap mainBitmap, String matte1) {
        FrameTVCollagePreviewFragment frameTVCollagePreviewFragment = new FrameTVCollagePreviewFragment();
        Bundle b = new Bundle();
        b.putParcelable(BITMAP_TAG, mainBitmap);
        b.putString(MATTE, matte1);
        frameTVCollagePreviewFragment.setArguments(b);
        return frameTVCollagePreviewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View rootView = inflater.inflate(R.layout.frametv_collage_preview, container, false);

        Bundle b = getArguments();

        finalCollageBitmap = b.getParcelable(BITMAP_TAG);
        matte = b.getString(MATTE);
        Log.d(TAG, "matte selected for preview: " + matte);

        ImageView previewImage = (ImageView) rootView.findViewById(R.id.preview);
        previewImage.setImageBitmap(finalCollageBitmap);

        ImageView previewMatte = (ImageView) rootView.findViewById(R.id.preview_matte);
        // The matte name chooses the drawable laid over the collage image.
        previewMatte.setImageDrawable(FrameTVMatteCreator.getMatte(matte));

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.frametv_artwork_progress_bar);
        mCircleProgressbar = (ProgressBar) rootView.findViewById(R.id.frametv_matte_preview_progressbar);

        mPreviewLine1 = (TextView400) rootView.findViewById(R.id.preview_string_1);
        mPreviewLine1.setText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT);

        mCancel = (Button) rootView.findViewById(R.id.frametv_collage_preview_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does nothing while the preparing text is still shown.
                if (!isPreviewPreparing()) {
                    cancelCollageProgressTimer();
                    ((FrameTVCollageActivity)getActivity()).previewStopped();
                }
            }
        });
        mCancel.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Detects the preparing state by comparing the shown text with the preparing string, so it is
     * false once startCollageProgressTimer or a tick has set the previewing text, or when the view
     * is not shown.
     */
    public boolean isPreviewPreparing() {
        if (mPreviewLine1 != null && mPreviewLine1.isShown()) {
            if (mPreviewLine1.getText().equals(getActivity().getString(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the timer and leaves the bar at the current mProgress; mProgress is not reset, so a
     * later start goes on from this value.
     */
    public void cancelCollageProgressTimer() {
        mCollagePreviewTimer.cancel();
        mProgressBar.setProgress(mProgress);
    }

    /**
     * Uses view fields that onCreateView fills, so it must not be called before the view exists.
     */
    public void startCollageProgressTimer() {
        mCircleProgressbar.setVisibility(View.GONE);
        mCancel.setVisibility(View.VISIBLE);
        mPreviewLine1.setText(R.string.MAPP_SID_FRAMETV_PREVIEWING_IMAGE_ON_THE_FRAME);
        mCollagePreviewTimer.start();
    }

    /**
     * Created together with the fragment and run only through startCollageProgressTimer; each tick
     * lowers the bar by 3 from 100.
     */
    protected CountDownTimer mCollagePreviewTimer = new CountDownTimer(FrameTVConstants.SEC_30, FrameTVConstants.SEC_910_msec) {
        public void onTick(long l) {
            try {
                // Keeps the bar from going negative: shown values run 100, 97, … 4, then 1 becomes
                // 0; after that mProgress goes to -3, which the next tick clamps back to 0.
                if (mProgress < 3) {
                    mProgress = 0;
                }
                Log.d(TAG, "... still previewing image on TV - progress : " + mProgress + ",  l " + l);

                // The first tick shows the bar if it is hidden and sets the previewing text again.
                if (mProgressBar != null && !mProgressBar.isShown()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    if (mPreviewLine1 != null) {
                        mPreviewLine1.setText(getResources().getText(R.string.MAPP_SID_FRAMETV_PREVIEWING_IMAGE_ON_THE_FRAME));
                    }
                }
                mProgressBar.setProgress(mProgress);
                mProgress -= 3;
            } catch (Exception e) {
                Log.e(TAG, "onTick: " + e.getMessage());
            }
        }

        public void onFinish() {
            Log.d(TAG, "preview over on TV");
            mProgressBar.setVisibility(View.GONE);
            // Setting 0 and then mProgress leaves the bar at the remaining mProgress value.
            mProgressBar.setProgress(FrameTVConstants.INT_ZERO);
            mProgressBar.setProgress(mProgress);
            // getActivity is null once the fragment is detached, so previewStopped is only called
            // on an attached activity.
            if (getActivity() != null) {
                ((FrameTVCollageActivity)getActivity()).previewStopped();
            }
        }
    };
}
