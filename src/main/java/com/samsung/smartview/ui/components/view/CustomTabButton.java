/*
 * A toggle button used as a tab that applies the shared regular typeface after inflation and
 * cannot be unchecked by clicking, so a selected tab stays selected until other code changes its
 * state.
 */
package com.samsung.smartview.ui.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.samsung.smartview.util.ResourceUtils;

public class CustomTabButton extends ToggleButton {

    public CustomTabButton(Context context) {
        super(context);
    }

    public CustomTabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setTypeface(ResourceUtils.getRegularTypeFace());
    }

    @Override
    public boolean performClick() {
        /* If it is checked we dont perform click again */
        if (isChecked()) {
            // Reports the click as handled without calling the superclass, so the checked state
            // does not flip back and no click listener runs.
            return true;
        } else {
            return super.performClick();
        }
    }
}
