/*
 * Draws the image as a plain ImageView and, while selectShadow is set, strokes a translucent black
 * frame on top; the dark backing is fixed at construction as a background color.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * The image of an Eden tab or tile. A selected tile gets a shadow frame; a tab image can also
 * get a dark backing behind a transparent icon.
 */
public class EdenTileImageView extends ImageView {

    private static final float SHADOW_WIDTH = 6f;

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean selectShadow;

    public EdenTileImageView(Context context, boolean selectShadow) {
        this(context, selectShadow, false);
    }

    public EdenTileImageView(Context context, boolean selectShadow, boolean darkBacking) {
        super(context);
        this.selectShadow = selectShadow;
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(SHADOW_WIDTH);
        // Alpha 96 of 255, so the frame is black at about 38% opacity.
        shadowPaint.setColor(Color.argb(96, 0, 0, 0));
        if (darkBacking) {
            setBackgroundColor(Color.argb(64, 0, 0, 0));
        }
    }

    public void setSelectShadow(boolean selectShadow) {
        // Invalidates only on a real change, so onDraw runs again to add or drop the frame.
        if (this.selectShadow != selectShadow) {
            this.selectShadow = selectShadow;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectShadow) {
            // A stroke is centred on its path, so insetting the rect by half the width keeps the
            // whole frame inside the view: for a 100 by 100 view the rect runs from 3 to 97 and
            // the 6-pixel stroke covers 0 to 100.
            float half = SHADOW_WIDTH / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, shadowPaint);
        }
    }
}
