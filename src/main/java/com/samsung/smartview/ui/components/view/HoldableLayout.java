/*
 * A RelativeLayout that reports taps and press-and-hold gestures to its CompanionActivity, with
 * the same timing as the holdable button. A tap goes to onSingleTouch; when the hold attribute is
 * set, a press lasting 800 ms starts onHoldTouch calls that repeat every 250 ms, and releasing
 * after at least 800 ms sends onHoldTouchRelease. Only the two-argument constructor installs these
 * listeners.
 */
package com.samsung.smartview.ui.components.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartviewad.R;

public class HoldableLayout extends RelativeLayout {
    private final static int START_DELAY = 800;
    private final static int DELAY = 250;
    /**
     * One runnable instance is reused so that removeCallbacks can cancel exactly the loop it
     * started.
     */
    private final Runnable runnable = new HoldTouchRunnable();

    private CompanionActivity activity;
    private Handler mHandler = new Handler();
    private long mActionDownTime;

    public HoldableLayout(Context context) {
        super(context);
    }

    public HoldableLayout(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        // Without a CompanionActivity context the layout gets no click or touch listeners.
        if (context instanceof CompanionActivity) {
            activity = (CompanionActivity) context;
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    activity.onSingleTouch(view);
                }
            });
            final TypedArray typedArrayTouch = context.obtainStyledAttributes(attributeSet, R.styleable.button_touch);
            final String methodNameForHoldTouch = typedArrayTouch.getString(1);
            // The hold listener is added only when this attribute is present; its string value is
            // otherwise ignored.
            if (methodNameForHoldTouch != null) {
                this.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(final View view, final MotionEvent motionEvent) {
                        return onHoldTouch(view, motionEvent);
                    }
                });
            }
            typedArrayTouch.recycle();
        }
    }

    public HoldableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every non-null drawable receives the same width by height bounds anchored at the origin.
     */
    private void setBounds(final Drawable aLeftDrawable, final Drawable aTopDrawable, final Drawable aRightDrawable, final Drawable aBottomDrawable, final int aWidth, final int aHeight){
        if (aLeftDrawable != null) {
            aLeftDrawable.setBounds(0, 0, aWidth, aHeight);
        }
        if (aTopDrawable != null) {
            aTopDrawable.setBounds(0, 0, aWidth, aHeight);
        }
        if (aRightDrawable != null) {
            aRightDrawable.setBounds(0, 0, aWidth, aHeight);
        }
        if (aBottomDrawable != null) {
            aBottomDrawable.setBounds(0, 0, aWidth, aHeight);
        }
    }

    public boolean onHoldTouch(final View view, final MotionEvent motionEvent) {
       switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Cancelling first keeps a second down event from stacking another repeating
                // callback.
                mHandler.removeCallbacks(runnable);
                mActionDownTime = System.currentTimeMillis();
                mHandler.postDelayed(runnable, START_DELAY);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                mHandler.removeCallbacks(runnable);
                // A release after at least 800 ms sends onHoldTouchRelease, for example after a
                // 900 ms press.
                if (System.currentTimeMillis() - mActionDownTime >= START_DELAY) {
                    activity.onHoldTouchRelease(HoldableLayout.this);
                }
                break;
            }
       }
       // Not consuming the event lets the layout's normal touch handling, and so its click
       // listener, still run.
       return false;
    }

    /**
     * The runnable reposts itself after each hold callback, so holds repeat every 250 ms until
     * removed on release or cancel.
     */
    private class HoldTouchRunnable implements Runnable {
        @Override
        public void run() {
            activity.onHoldTouch(HoldableLayout.this);
            mHandler.postDelayed(this, DELAY);
       }
    }
}
