/*
 * A Button that gets the regular typeface from ResourceUtils in each of its three constructors, so
 * a button built from code or from a layout ends with the same font.
 */
package com.samsung.smartview.ui.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.samsung.smartview.util.ResourceUtils;

/**
 * Button in the regular typeface. It is skipped in the layout editor preview.
 */
public class RegularFontButton extends Button {

    public RegularFontButton(Context context) {
        super(context);
        // The check runs after super has built the button. In the editor preview the typeface call
        // is skipped and the Button's default font stays.
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.getRegularTypeFace());
        }
    }

    public RegularFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.getRegularTypeFace());
        }
    }

    public RegularFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.getRegularTypeFace());
        }
    }
}
