/*
 * EditText that lets an optional listener handle the release of the back key before the input
 * method sees it. It also stops its parent from intercepting touches on the field. When the view
 * is inflated from XML outside the layout editor, it gets the light typeface from ResourceUtils.
 */
package com.samsung.smartview.ui.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.samsung.smartview.util.ResourceUtils;

import java.util.logging.Logger;

public class RCEditText extends EditText {
	private static final String CLASS_NAME = RCEditText.class.getSimpleName();

	private static final Logger logger = Logger.getLogger(RCEditText.class.getName());

	public interface OnBackPressedListener {
		public boolean onBackPressed();
	}

	/**
	 * While this is null, every back key takes the default pre-IME path.
	 */
	private OnBackPressedListener onBackPressedListener;

	public RCEditText(Context context) {
		super(context);
	}

	public RCEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RCEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		logger.entering(CLASS_NAME, "onKeyPreIme", new Object[] { keyCode, event });

		boolean result;

		// Only ACTION_UP reaches the listener, so the matching key-down always goes through the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onBackPressedListener != null) {
			// The listener sees the back key's release before the IME does. If it returns true, the event is
			// consumed and the default handling is skipped; if it returns false, the default
			// handling still runs.
			result = onBackPressedListener.onBackPressed() || super.onKeyPreIme(keyCode, event);

		} else {
			result = super.onKeyPreIme(keyCode, event);
		}

		return result;
	}

	public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
		this.onBackPressedListener = onBackPressedListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The parent is told on every touch event not to steal the gesture, so a scrolling
		// container cannot take over drags that start in the field. This call needs the view to be
		// attached to a parent.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// onFinishInflate runs only for XML inflation, so instances built in code keep the default
		// typeface.
		if (!isInEditMode()) {
			setTypeface(ResourceUtils.getLightTypeFace());
		}
	}
}
