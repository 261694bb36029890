package com.samsung.multiscreen.msf20.multiscreen.gamepad.joystick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An analog stick: a base circle and a handle that follows the finger, held inside the base. Each
 * move reports the handle offset from the centre (right and down positive) with the base radius as
 * the axis maximum; lifting the finger re-centres the handle and reports a release.
 */
public class JoystickView extends View {
    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private JoystickMovedListener listener;
    private float handleX;
    private float handleY;

    public JoystickView(Context context) {
        this(context, null);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint.setColor(0xff444444);
        handlePaint.setColor(0xffbbbbbb);
    }

    public void setOnJostickMovedListener(JoystickMovedListener listener) {
        this.listener = listener;
    }

    private int getRadius() {
        return Math.min(getWidth(), getHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, getRadius(), basePaint);
        canvas.drawCircle(cx + handleX, cy + handleY, getRadius() / 3f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int radius = getRadius();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                double distance = Math.sqrt(dx * dx + dy * dy);
                // The handle stays on the base circle when the finger goes past it.
                if (distance > radius) {
                    dx = (float) (dx * radius / distance);
                    dy = (float) (dy * radius / distance);
                }
                handleX = dx;
                handleY = dy;
                if (listener != null) {
                    listener.OnMoved(Math.round(dx), Math.round(dy), radius);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleX = 0;
                handleY = 0;
                if (listener != null) {
                    listener.OnMoved(0, 0, radius);
                    listener.OnReleased();
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
