/*
 * TextView that applies the bundled Roboto Medium font, loaded once and cached by ResourceUtils,
 * in each of its constructors. The step is skipped in the layout editor's preview, where the asset
 * load and ResourceUtils.context are not needed.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView widget with medium text. Uses the Roboto font.
 */
public class TextViewRobotoMedium extends TextView {

    /**
     * Repeated in all three constructors, so instances built in code or inflated from XML share
     * one Typeface object.
     */
    public TextViewRobotoMedium(Context context) {
        super(context);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.getRobotoMediumTypeFace());
        }
    }

    public TextViewRobotoMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.getRobotoMediumTypeFace());
        }
    }

    public TextViewRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.getRobotoMediumTypeFace());
        }
    }

}
