package com.samsung.multiscreen.msf20.frameTv.ui.settingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * SeekBar whose track is drawn as coloured sections (e.g. the colour temperature scale), one per
 * ProgressItem, left to right, each as wide as its percentage of the track.
 */
public class CustomSeekBar extends SeekBar {

    private List<ProgressItem> mProgressItemsList = new ArrayList<>();
    private final Paint mPaint = new Paint();
    private final Rect mRect = new Rect();

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initData(List<ProgressItem> progressItemsList) {
        mProgressItemsList = progressItemsList;
        invalidate();
    }

    /**
     * Colours the section at index with selectedColor and every other section with normalColor
     * (colour resources), e.g. to mark the chosen step of the motion timer.
     */
    public void highlightSelectedItem(int index, int selectedColor, int normalColor) {
        for (int i = 0; i < mProgressItemsList.size(); i++) {
            mProgressItemsList.get(i).color = (i == index) ? selectedColor : normalColor;
        }
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (mProgressItemsList != null && !mProgressItemsList.isEmpty()) {
            int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int top = getPaddingTop();
            int bottom = getHeight() - getPaddingBottom();
            float left = getPaddingLeft();
            for (ProgressItem item : mProgressItemsList) {
                float right = left + trackWidth * item.progressItemPercentage / 100f;
                mPaint.setColor(ContextCompat.getColor(getContext(), item.color));
                mRect.set((int) left, top, (int) right, bottom);
                canvas.drawRect(mRect, mPaint);
                left = right;
            }
        }
        super.onDraw(canvas);
    }
}
