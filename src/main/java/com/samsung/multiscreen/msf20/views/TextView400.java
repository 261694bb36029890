/*
 * TextView that applies the 400-weight SamsungOne font from ResourceUtils in each of its
 * constructors. The step is skipped in the layout editor's preview, so the preview needs neither
 * the font asset nor ResourceUtils.context.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Regular (400) text view.
 */
public class TextView400 extends TextView {

    /**
     * Every constructor repeats this step, so views created in code or inflated from XML get the
     * same cached font.
     */
    public TextView400(Context context) {
        super(context);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.get400TypeFace());
        }
    }

    public TextView400(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.get400TypeFace());
        }
    }

    public TextView400(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.get400TypeFace());
        }
    }

}
