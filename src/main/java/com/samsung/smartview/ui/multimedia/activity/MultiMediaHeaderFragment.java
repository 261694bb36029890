/*
 * Base for animated header fragments that inflate the header_photo layout and slide up to six
 * image views in or out. onAttach records the activity, builds one shared cubic-Bezier
 * interpolator and then calls the abstract setDelay, by which time the four offset arrays already
 * exist. Each swipe helper applies one animation resource to all six views, with per-view start
 * offsets taken from the matching array, through startViewAnimation. A start animation requested
 * with setOnStartAnimation runs once, at the next onStart.
 */
package com.samsung.smartview.ui.multimedia.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.samsung.smartviewad.R;

public abstract class MultiMediaHeaderFragment extends Fragment {
    
    /**
     * Set in onAttach; startViewAnimation does nothing while it is null, for example before the
     * fragment is attached.
     */
    protected Activity mActivity;
    protected View mView;
    
    /**
     * Not assigned in this class; the swipe helpers take their views as parameters instead of
     * reading these fields.
     */
    protected View mImageView1;
    protected View mImageView2;
    protected View mImageView3;
    protected View mImageView4;
    protected View mImageView5;
    protected View mImageView6;

    /**
     * Written by setSwipeDirection and not read in this class; it is protected so subclasses can
     * use it.
     */
    protected boolean mIsLeftSwipe;
    
    /**
     * Start offsets in milliseconds for the four moves; index i is used for the i-th view argument
     * of the matching helper, and unset entries stay 0, meaning no delay.
     */
    protected int[] mMovingInLeft;
    protected int[] mMovingInRight;
    protected int[] mMovingOutLeft;
    protected int[] mMovingOutRight;

    private Interpolator mInterpolator;
    
    private boolean mIsStartAnimationEnabled;
    
    /**
     * The arrays are allocated here, before onAttach calls setDelay, so setDelay can write into
     * them.
     */
    public MultiMediaHeaderFragment() {
        mMovingInLeft = new int[8];
        mMovingInRight = new int[8];
        mMovingOutLeft = new int[8];
        mMovingOutRight = new int[8];    }
 
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        mActivity = activity;
        // Cubic Bezier from (0,0) to (1,1) with control points (0.3373,0) and (0,1): a slow start,
        // a steep middle and a gentle finish, shared by every animation this fragment starts.
        mInterpolator = PathInterpolatorCompat.create(0.3373f, 0f, 0f, 1f);
        // Runs on every attach, after mActivity and the interpolator are set.
        setDelay();
    }
    
    public abstract void setDelay();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mView =  inflater.inflate(R.layout.header_photo, container, false);

        return mView;
    }    

    @Override
    public void onStart() {
        super.onStart();
        
        // One-shot: the flag is cleared after running, so a later onStart does not replay the
        // animation unless setOnStartAnimation(true) is called again.
        if (mIsStartAnimationEnabled) {
            onStartAnimation();
            mIsStartAnimationEnabled = false;
        }
    }
    
    public void setSwipeDirection(boolean isLeftSwipe) {
        mIsLeftSwipe = isLeftSwipe;
    }
    
    public void setOnStartAnimation(boolean enbale) {
        mIsStartAnimationEnabled = enbale;
    }
    
    protected abstract void onStartAnimation();
    
    public abstract void onStopAnimation();
    
    public abstract int getEmptyListText();
    
    /**
     * A fresh Animation is loaded per call because each view needs its own start offset; for
     * example, a delay of 120 makes the view begin moving 120 ms after this call. A null view or a
     * missing activity skips the call silently.
     */
    protected void startViewAnimation(View view, int animId, int delay) {
        if ((mActivity != null) && (view != null)) {
            Animation animation = AnimationUtils.loadAnimation(mActivity, animId);
            animation.setInterpolator(mInterpolator);
            animation.setStartOffset(delay);

            view.startAnimation(animation);
        }
    }
    
    /**
     * Left-swipe entry: image1 through image6 use the moving_in_left resource with offsets
     * mMovingInLeft[0] through [5] respectively.
     */
    protected void startAnimationOnLeftSwipe(View image1, View image2, View image3,
            View image4, View image5, View image6) {

        startViewAnimation(image1, R.anim.animation_homescreen_header_moving_in_left, mMovingInLeft[0]);
        startViewAnimation(image2, R.anim.animation_homescreen_header_moving_in_left, mMovingInLeft[1]);
        startViewAnimation(image3, R.anim.animation_homescreen_header_moving_in_left, mMovingInLeft[2]);
        startViewAnimation(image4, R.anim.animation_homescreen_header_moving_in_left, mMovingInLeft[3]);
        startViewAnimation(image5, R.anim.animation_homescreen_header_moving_in_left, mMovingInLeft[4]);
        startViewAnimation(image6, R.anim.animation_homescreen_header_moving_in_left, mMovingInLeft[5]);
    }

    /**
     * Left-swipe exit mirrors the entry, using the moving_out_left resource and the mMovingOutLeft
     * offsets.
     */
    protected void stopAnimationOnLeftSwipe(View image1, View image2, View image3,
            View image4, View image5, View image6) {

        startViewAnimation(image1, R.anim.animation_homescreen_header_moving_out_left, mMovingOutLeft[0]);
        startViewAnimation(image2, R.anim.animation_homescreen_header_moving_out_left, mMovingOutLeft[1]);
        startViewAnimation(image3, R.anim.animation_homescreen_header_moving_out_left, mMovingOutLeft[2]);
        startViewAnimation(image4, R.anim.animation_homescreen_header_moving_out_left, mMovingOutLeft[3]);
        startViewAnimation(image5, R.anim.animation_homescreen_header_moving_out_left, mMovingOutLeft[4]);
        startViewAnimation(image6, R.anim.animation_homescreen_header_moving_out_left, mMovingOutLeft[5]);
    }

    protected void startAnimationOnRightSwipe(View image1, View image2, View image3,
            View image4, View image5, View image6) {

        startViewAnimation(image1, R.anim.animation_homescreen_header_moving_in_right, mMovingInRight[0]);
        startViewAnimation(image2, R.anim.animation_homescreen_header_moving_in_right, mMovingInRight[1]);
        startViewAnimation(image3, R.anim.animation_homescreen_header_moving_in_right, mMovingInRight[2]);
        startViewAnimation(image4, R.anim.animation_homescreen_header_moving_in_right, mMovingInRight[3]);
        startViewAnimation(image5, R.anim.animation_homescreen_header_moving_in_right, mMovingInRight[4]);
        startViewAnimation(image6, R.anim.animation_homescreen_header_moving_in_right, mMovingInRight[5]);
    }

    /**
     * Right-swipe exit uses the moving_out_right resource; with all offsets left at 0, the six
     * views would leave together.
     */
    protected void stopAnimationOnRightSwipe(View image1, View image2, View image3,
            View image4, View image5, View image6) {

        startViewAnimation(image1, R.anim.animation_homescreen_header_moving_out_right, mMovingOutRight[0]);
        startViewAnimation(image2, R.anim.animation_homescreen_header_moving_out_right, mMovingOutRight[1]);
        startViewAnimation(image3, R.anim.animation_homescreen_header_moving_out_right, mMovingOutRight[2]);
        startViewAnimation(image4, R.anim.animation_homescreen_header_moving_out_right, mMovingOutRight[3]);
        startViewAnimation(image5, R.anim.animation_homescreen_header_moving_out_right, mMovingOutRight[4]);
        startViewAnimation(image6, R.anim.animation_homescreen_header_moving_out_right, mMovingOutRight[5]);
    }

    public abstract String getTagName();
    
}
