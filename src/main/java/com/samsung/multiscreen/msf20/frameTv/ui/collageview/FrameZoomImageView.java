/*
 * The constructor switches the view to matrix scaling and attaches a pinch listener. initMatrix
 * computes the base cover scale once a drawable and a size are both known, and it runs again after
 * either changes. onTouchEvent sends every event to the pinch detector first and applies
 * single-finger drags itself. Every zoom or drag passes through fixBounds before the matrix is
 * applied. setZoom copies the relative zoom and the proportional offset from another view, so a
 * crop made in one size can be reused at another.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for cropping a photo into a collage or matte slot: the image starts scaled to cover the
 * view (centre crop), can be pinch-zoomed (up to MAX_ZOOM times) and dragged, and never leaves a gap
 * at an edge. getM() is the image matrix (scale at [0]/[4], translation at [2]/[5]) that the crop
 * uses.
 */
public class FrameZoomImageView extends ImageView {

    /**
     * Measured relative to mBaseScale, not in absolute pixels.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array shared by getScale, setZoom and fixBounds, so any value in it is read straight
     * after the getValues that fills it.
     */
    private final float[] mValues = new float[9];
    private ScaleGestureDetector mScaleDetector;
    /**
     * Set by initMatrix to the smallest scale that covers the view, and it stays 1 until then.
     */
    private float mBaseScale = 1f;
    private float mLastX;
    private float mLastY;
    /**
     * Set only by a one-finger drag (a pinch leaves it unchanged) and cleared by initMatrix.
     */
    private boolean mTouched = false;
    /**
     * Prevents initMatrix from resetting a zoom the user has already made; it is cleared whenever
     * the image or the size changes.
     */
    private boolean mInitialized = false;

    public FrameZoomImageView(Context context) {
        this(context, null);
    }

    public FrameZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The requested scale is clamped to the range from base to MAX_ZOOM times base.
                // For example, with base 0.5, current 1.8 and factor 1.5, the request of 2.7 is
                // clamped to 2.0.
                float target = Math.max(mBaseScale, Math.min(scale * factor, mBaseScale * MAX_ZOOM));
                // The applied factor is recomputed from the clamped target, so the scale lands
                // exactly on the limit: 2.0 / 1.8 ≈ 1.11 in that example.
                factor = target / scale;
                // Scaling about the pinch focus keeps the point between the fingers still.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Zooming out can open a gap at an edge, and fixBounds shifts the image to close
                // it.
                fixBounds();
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public Matrix getM() {
        return mMatrix;
    }

    public boolean isTouched() {
        return mTouched;
    }

    public boolean isZoomed() {
        // The 1% margin keeps float rounding after a pinch back to base from counting as a zoom.
        return getScale() > mBaseScale * 1.01f;
    }

    /**
     * Takes over the zoom and position of another view showing the same image, scaled to this
     * view's size.
     */
    public void setZoom(FrameZoomImageView other) {
        if (other == null || other.getWidth() == 0 || getWidth() == 0) {
            return;
        }
        // Forces a fresh base scale and centring for this view's own size before the other view's
        // state is applied.
        mInitialized = false;
        initMatrix();
        // The zoom is taken relative to each view's own base scale, so it means the same thing at
        // both sizes.
        float relativeZoom = other.getScale() / other.mBaseScale;
        other.mMatrix.getValues(mValues);
        // The translation is stored as a fraction of the other view's size. For example, -200 in a
        // 400-wide view gives -0.5, which becomes -400 in an 800-wide view.
        float fx = mValues[Matrix.MTRANS_X] / other.getWidth();
        float fy = mValues[Matrix.MTRANS_Y] / other.getHeight();
        // The scale is applied about the origin, because the translation is overwritten
        // immediately afterwards.
        mMatrix.postScale(relativeZoom, relativeZoom);
        mMatrix.getValues(mValues);
        mValues[Matrix.MTRANS_X] = fx * getWidth();
        mValues[Matrix.MTRANS_Y] = fy * getHeight();
        mMatrix.setValues(mValues);
        // Clamping after the proportional move keeps the copied position inside this view's
        // bounds.
        fixBounds();
        setImageMatrix(mMatrix);
        mTouched = other.mTouched;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image has its own size, so the base scale is computed again.
        mInitialized = false;
        initMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mInitialized = false;
        initMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector sees every event before the drag handling does.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag applies only outside a pinch and with a single pointer, so two-finger
                // moves do not also pan the image.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    fixBounds();
                    setImageMatrix(mMatrix);
                    mTouched = true;
                }
                // The last position is updated even when no drag was applied, so the first drag
                // after a pinch does not jump.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        // Consuming every event keeps the whole gesture, including the move events, coming to this
        // view.
        return true;
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // Only X is read, because every scale this class applies is uniform.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Scales the image to cover the view and centres it.
     */
    private void initMatrix() {
        Drawable d = getDrawable();
        // Returns until both a drawable and a laid-out size exist; setImageDrawable and
        // onSizeChanged call this again when either changes.
        if (mInitialized || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Taking the larger ratio makes the image cover the view. A 600x400 image in a 300x300
        // view gets max(0.5, 0.75) = 0.75, so it is drawn at 450x300.
        mBaseScale = Math.max(getWidth() / dw, getHeight() / dh);
        mMatrix.reset();
        mMatrix.postScale(mBaseScale, mBaseScale);
        // The overflow is split evenly between the two sides: (300 − 450) / 2 = −75 in x and 0 in
        // y for that example.
        mMatrix.postTranslate((getWidth() - dw * mBaseScale) / 2f, (getHeight() - dh * mBaseScale) / 2f);
        setImageMatrix(mMatrix);
        mInitialized = true;
        mTouched = false;
    }

    /**
     * Keeps the image covering the whole view.
     */
    private void fixBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        mMatrix.getValues(mValues);
        float w = d.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
        float h = d.getIntrinsicHeight() * mValues[Matrix.MSCALE_Y];
        // Keeps the x offset between view width minus image width and 0. For a 450-wide image in a
        // 300-wide view the range is −150 to 0, so an offset of 20 becomes 0 and −200 becomes
        // −150.
        float x = Math.min(0, Math.max(mValues[Matrix.MTRANS_X], getWidth() - w));
        float y = Math.min(0, Math.max(mValues[Matrix.MTRANS_Y], getHeight() - h));
        mValues[Matrix.MTRANS_X] = x;
        mValues[Matrix.MTRANS_Y] = y;
        mMatrix.setValues(mValues);
    }
}
