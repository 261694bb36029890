/*
 * Button that applies the typeface from ResourceUtils.get600TypeFace() in each of its three
 * constructors. The typeface is skipped when isInEditMode() is true, so the layout preview renders
 * with the default font.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class Button600 extends Button {

    public Button600(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skip the custom font in the layout editor
        if (!isInEditMode()) {
            Typeface typeface = ResourceUtils.get600TypeFace();
            setTypeface(typeface);
        }
    }

    public Button600(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skip the custom font in the layout editor
        if (!isInEditMode()) {
            Typeface typeface = ResourceUtils.get600TypeFace();
            setTypeface(typeface);
        }
    }

    /**
     * Used when the button is built in code; it keeps the same edit-mode guard as the XML
     * constructors.
     */
    public Button600(Context context) {
        super(context);
        if (!isInEditMode()) {
            Typeface typeface = ResourceUtils.get600TypeFace();
            setTypeface(typeface);
        }
    }

}
