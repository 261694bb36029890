package com.samsung.smartview.remotecontrol.touchpad;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A touch pointer drawn by {@link NavigationView}: a shape at a position. The setters are the
 * properties the pointer animations change ("x", "y", "width", "height", "alpha").
 */
public class ShapeHolder {

    private float x = 0;

    private float y = 0;

    private final ShapeDrawable shape;

    public ShapeHolder(ShapeDrawable shape) {
        this.shape = shape;
    }

    public ShapeDrawable getShape() {
        return shape;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return shape.getShape().getWidth();
    }

    public void setWidth(float width) {
        Shape s = shape.getShape();
        s.resize(width, s.getHeight());
    }

    public float getHeight() {
        return shape.getShape().getHeight();
    }

    public void setHeight(float height) {
        Shape s = shape.getShape();
        s.resize(s.getWidth(), height);
    }

    public float getAlpha() {
        return shape.getPaint().getAlpha() / 255f;
    }

    public void setAlpha(float alpha) {
        shape.getPaint().setAlpha((int) (alpha * 255f + .5f));
    }
}
