/*
 * Clips this layout's drawing to a circle whose radius is derived from the device density. The
 * clip is set after super.onDraw, so it limits only what is drawn afterwards on the same canvas.
 */
package com.samsung.smartview.ui.partymode.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {

    private static final int CIRCLE_DIAMETER_IN_DP = 140;
    private Context context;

    /**
     * The context must be an Activity, because onDraw casts it to one and the cast fails with a
     * ClassCastException otherwise.
     */
    public CustomRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("DrawAllocation")
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        int deviceDensity = ResolutionUtils.getInstance().getDeviceDensity((Activity) context);
        // Integer math. If getDeviceDensity returns 3, the radius is 3 * 140 / 2 = 210, so the
        // circle is centred at (210, 210) and covers a 420-pixel square from the top-left corner.
        int radius = deviceDensity * CIRCLE_DIAMETER_IN_DP / 2;

        final Path circle = new Path();
        circle.addCircle(radius, radius, radius, Path.Direction.CW);
        canvas.clipPath(circle);
    }
}
