/*
 * Plain TextView subclass. Each constructor only passes its arguments to the TextView constructor
 * with the same signature and sets no typeface, so the text uses whatever font the layout
 * attributes or theme give.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewLight extends TextView {

    public TextViewLight(Context context) {
        super(context);
        if (!isInEditMode()) {
        }
    }

    public TextViewLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
        }
    }

    public TextViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
        }
    }

}
