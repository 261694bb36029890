/*
 * A checkable text view that applies the shared regular typeface after inflation and sizes its
 * left, top, right and bottom compound drawables to one width and height taken from XML
 * attributes. Both attribute-based constructors go through the three-argument one, which reads the
 * drawables, validates and sets their bounds, and attaches them; the context-only constructor
 * skips this setup.
 */
package com.samsung.smartview.ui.components.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

public class ImageTextView extends CheckedTextView {

    public ImageTextView(Context context) {
        super(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        // Delegating with defStyle 0 ensures the drawable setup runs for inflation from XML as
        // well.
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDrawable(context, attrs);
    }

    private void setDrawable(Context context, AttributeSet attrs) {
        final TypedArray typedArrayDrawable = context
                .obtainStyledAttributes(attrs, R.styleable.resize_drawable);

        final Drawable drawableLeft = typedArrayDrawable
                .getDrawable(0);

        final Drawable drawableTop = typedArrayDrawable
                .getDrawable(1);

        final Drawable drawableRight = typedArrayDrawable
                .getDrawable(2);

        final Drawable drawableBottom = typedArrayDrawable
                .getDrawable(3);

        // Attribute indexes 4 and 5 hold the size; a missing value yields 0, which the validation
        // below rejects when any drawable is set.
        final int width = typedArrayDrawable.getDimensionPixelOffset(
                4, 0);
        final int height = typedArrayDrawable.getDimensionPixelOffset(
                5, 0);

        setBounds(drawableLeft, drawableTop, drawableRight, drawableBottom,
                width, height);

        // setCompoundDrawables uses the bounds set just above rather than each drawable's
        // intrinsic size.
        this.setCompoundDrawables(drawableLeft, drawableTop, drawableRight,
                drawableBottom);

        typedArrayDrawable.recycle();
    }

    private void setBounds(final Drawable drawableLeft,
            final Drawable drawableTop, final Drawable drawableRight,
            final Drawable drawableBottom, final int width, final int height) {

        final boolean anyCompoundDrawables = !(drawableLeft == null
                && drawableTop == null && drawableRight == null && drawableBottom == null);

        // The check runs before any bounds are set, so a bad definition fails inflation without
        // partially sizing the drawables.
        if (anyCompoundDrawables && (width == 0 || height == 0)) {
            throw new IllegalArgumentException(
                    "There are no drawable width || height. Check HoldableButton definition in xml");
        }

        if (drawableLeft != null) {
            drawableLeft.setBounds(0, 0, width, height);
        }

        if (drawableTop != null) {
            drawableTop.setBounds(0, 0, width, height);
        }

        if (drawableRight != null) {
            drawableRight.setBounds(0, 0, width, height);
        }

        if (drawableBottom != null) {
            drawableBottom.setBounds(0, 0, width, height);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setTypeface(ResourceUtils.getRegularTypeFace());
    }
}
