package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.logging.Logger;

/**
 * Extension of the default {@link EditText} widget. This {@link RCEditText} adds
 * an {@link OnBackPressedListener} that is consulted before the IME handles a key event.
 */
public class RCEditText extends EditText {

    private static final Logger logger = Logger.getLogger(RCEditText.class.getName());
    private static final String CLASS_NAME = RCEditText.class.getSimpleName();

    public RCEditText(final Context context) {
        super(context);

    }

    public RCEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RCEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The listener is consulted only when the Back key is released. If it returns true, the
     * super call is skipped and the event is consumed.
     */
    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // Logged at FINER through java.util.logging, so it shows only if that level is enabled.
        logger.entering(CLASS_NAME, "onKeyPreIme", new Object[]{keyCode, event});

        if (onBackPressedListener != null && keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            return (onBackPressedListener.onBackPressed() || super.onKeyPreIme(keyCode, event));
        }
        return super.onKeyPreIme(keyCode, event);
    }

    private OnBackPressedListener onBackPressedListener;

    public void setOnBackPressedListener(final OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    public interface OnBackPressedListener {
        /**
         * Back button has been pressed.
         */
        boolean onBackPressed();
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // Stops scrolling parents from taking over touches that start on this field, for example
        // while the user selects text.
        getParent().requestDisallowInterceptTouchEvent(true) ;
        return super.onTouchEvent(event) ;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        isInEditMode();
    }
}
