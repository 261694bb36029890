/*
 * A button that reports taps and press-and-hold gestures to its CompanionActivity and sizes its
 * compound drawables from XML attributes. A tap goes to onSingleTouch; when the hold attribute is
 * present, a press lasting 800 ms starts onHoldTouch calls that repeat every 250 ms, and a release
 * after at least 800 ms triggers onHoldTouchRelease. Only the two-argument constructor, used by
 * XML inflation, wires these listeners and drawables.
 */
package com.samsung.smartview.ui.components.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartviewad.R;

public class HoldableButton extends LightFontButton {
    /**
     * Milliseconds before the first hold callback and the minimum press time for a release
     * callback.
     */
    private final static int START_DELAY = 800;
    /**
     * Milliseconds between repeated hold callbacks once the hold has started.
     */
    private final static int DELAY = 250;
    private final Runnable runnable = new HoldTouchRunnable();

    private CompanionActivity activity;
    /**
     * Created on the constructing thread, normally the UI thread, so the hold callbacks run there
     * as well.
     */
    private Handler mHandler = new Handler();
    private long mActionDownTime;

    public HoldableButton(Context context) {
        super(context);
    }

    public HoldableButton(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        // Listeners are installed only when the inflating context is the CompanionActivity itself,
        // since both callbacks are delivered to it.
        if (context instanceof CompanionActivity) {
            activity = (CompanionActivity) context;
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    activity.onSingleTouch(view);
                }
            });
            final TypedArray typedArrayTouch = context.obtainStyledAttributes(attributeSet, R.styleable.button_touch);
            // Only whether this attribute is set matters; its string value is not used any
            // further.
            final String methodNameForHoldTouch = typedArrayTouch.getString(1);
            if (methodNameForHoldTouch != null) {
                this.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return onHoldTouch(view, motionEvent);
                    }
                });
            }
            typedArrayTouch.recycle();
        }
        final TypedArray typedArrayDrawable = context.obtainStyledAttributes(attributeSet, R.styleable.resize_drawable);
        final Drawable drawableLeft = typedArrayDrawable.getDrawable(0);
        final Drawable drawableTop = typedArrayDrawable.getDrawable(1);
        final Drawable drawableRight = typedArrayDrawable.getDrawable(2);
        final Drawable drawableBottom = typedArrayDrawable.getDrawable(3);
        final int width = typedArrayDrawable.getDimensionPixelOffset(4, 0);
        final int height = typedArrayDrawable.getDimensionPixelOffset(5, 0);
        // True when at least one of the four drawable attributes is set.
        final boolean anyCompureDrawable = !(drawableLeft == null && drawableTop == null && drawableRight == null && drawableBottom == null);
        // Fails inflation when a drawable is given without a non-zero size, since the bounds below
        // would otherwise be zero.
        if (anyCompureDrawable && (width == 0 || height == 0)) {
            throw new IllegalArgumentException("There are no drawable width || height. Check HoldableButton definition in xml");
        }
        setBounds(drawableLeft, drawableTop, drawableRight, drawableBottom, width, height);
        // setCompoundDrawables draws with each drawable's existing bounds, which is why setBounds
        // runs first.
        this.setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
        typedArrayDrawable.recycle();
    }

    public HoldableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every non-null drawable gets the same width by height box anchored at the origin.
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

    public boolean onHoldTouch(View view, MotionEvent motionEvent) {
       switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any pending hold callback first, so a fresh press cannot leave two
                // repeating loops running.
                mHandler.removeCallbacks(runnable);
                mActionDownTime = System.currentTimeMillis();
                mHandler.postDelayed(runnable, START_DELAY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mHandler.removeCallbacks(runnable);
                // Example: released 1000 ms after the down event gives 1000 >= 800, so the release
                // is reported; at 500 ms it is treated as a tap only.
                if (System.currentTimeMillis() - mActionDownTime >= START_DELAY) {
                    activity.onHoldTouchRelease(this);
                }
                break;
       }
       // Returning false leaves the event to the view's own touch handling, so the click listener
       // can still see the press.
       return false;
    }

    /**
     * Each run reports a hold and reschedules itself, so a 1300 ms press yields calls at about
     * 800, 1050 and 1300 ms until ACTION_UP or ACTION_CANCEL removes it.
     */
    private class HoldTouchRunnable implements Runnable {
        @Override
        public void run() {
            activity.onHoldTouch(HoldableButton.this);
            mHandler.postDelayed(this, DELAY);
       }
    }
}
