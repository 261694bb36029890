package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose height follows its width at a fixed aspect (height / width), so a grid
 * cell keeps the shape of the picture it shows.
 */
public class ConstantAspectImageView extends ImageView {

    private float aspect = 1f;

    public ConstantAspectImageView(Context context) {
        super(context);
    }

    public ConstantAspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstantAspectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param aspect height divided by width
     */
    public void setAspect(float aspect) {
        if (aspect > 0 && aspect != this.aspect) {
            this.aspect = aspect;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, (int) (width * aspect));
    }
}
