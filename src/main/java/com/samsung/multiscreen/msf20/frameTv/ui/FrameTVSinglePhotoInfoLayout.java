/*
 * A RelativeLayout whose children receive touches only while the intercept flag is off. The flag
 * is off by default and is switched by setInterceptTouch.
 */
package com.samsung.multiscreen.msf20.frameTv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class FrameTVSinglePhotoInfoLayout extends RelativeLayout {
    private boolean mInterceptTouch = false;

    public FrameTVSinglePhotoInfoLayout(Context context) {
        super(context);
    }

    public FrameTVSinglePhotoInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameTVSinglePhotoInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FrameTVSinglePhotoInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true routes the gesture to this layout's own onTouchEvent instead of its children.
     * Returning false leaves child touch handling untouched.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mInterceptTouch;
    }

    public void setInterceptTouch(boolean intercept) {
        mInterceptTouch = intercept;
    }
}
