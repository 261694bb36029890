/*
 * Button subclass whose three standard constructors only pass their arguments on to Button and set
 * no typeface.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RegularFontButton extends Button {

    public RegularFontButton(Context context) {
        super(context);
    }

    public RegularFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isInEditMode();
    }

    public RegularFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        isInEditMode();
    }
}
