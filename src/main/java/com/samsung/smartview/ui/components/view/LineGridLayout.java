/*
 * A RelativeLayout that spreads its children along one row by setting each child's left margin
 * after measuring. The mode attribute picks one of two layouts and falls back to bound when it is
 * empty; any other value leaves the margins untouched. Bound places the first and last items at
 * the edges with equal gaps between them, while centered also leaves equal gaps at both ends. A
 * non-zero item count sizes the row from the first child's width times that count instead of from
 * every child's width.
 */
package com.samsung.smartview.ui.components.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.samsung.smartviewad.R;

public class LineGridLayout extends RelativeLayout {

    private final static String CENTERED = "centered";

    private final static String BOUND = "bound";

    /**
     * Zero means the children's own widths are summed; a non-zero value assumes that many items as
     * wide as the first child.
     */
    private final int mItemsCount;

    private String mMethod;

    public LineGridLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.lineGridLayout);

        mMethod = typedArray.getString(0);
        if (mMethod == null || mMethod.isEmpty()) {
            mMethod = BOUND;
        }
        mItemsCount = typedArray.getInt(1, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Margins are computed from the sizes just measured, so this must come after the
        // superclass measure.
        drawLayout();
    }

    private void drawLayout() {
        final int count = getChildCount();
        // Usable width inside the horizontal padding.
        final int w = getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
        if (mMethod.equalsIgnoreCase(CENTERED)) {
            drawCenteredLayout(count, w);
        } else if(mMethod.equalsIgnoreCase(BOUND)) {
            drawBoundLayout(count, w);
        }
    }

    private void drawBoundLayout(int viewFullCount, int layoutWidth) {
        // With zero or one child nothing is spaced, since the gap divides by the count minus one.
        if(viewFullCount > 1) {
            int itemsFullWidth = 0;
            int differenceWidth = 0;
            int paddingLeft = 0;
            if(viewFullCount == mItemsCount || mItemsCount != 0) {
                final int childWidth = getChildAt(0).getMeasuredWidth();
                itemsFullWidth = childWidth * mItemsCount;
            } else {
                for (int i = 0; i < viewFullCount; i++) {
                    final View child = getChildAt(i);
                    itemsFullWidth += child.getMeasuredWidth();
                }
            }
            differenceWidth = layoutWidth - itemsFullWidth;

            if(viewFullCount == mItemsCount || mItemsCount != 0) {
                // Example: 4 items of width 100 in 500 px leave 100 px, giving a gap of 100 / 3 =
                // 33; a count of 1 gives a gap of 0 instead of dividing by zero.
                paddingLeft = mItemsCount == 1 ? 0 : differenceWidth / (mItemsCount - 1);
            } else {
                // Example: three children 100 px wide in 500 px leave 200 px, giving a 100 px gap.
                paddingLeft = differenceWidth / (viewFullCount - 1);
            }
            int sum = 0;
            for (int i = 0; i < viewFullCount; i++) {
                final View child = getChildAt(i);
                final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                // Margin for child i is i gaps plus the widths before it; with 100 px children and
                // 100 px gaps that gives 0, 200 and 400.
                layoutParams.setMargins(paddingLeft * i + sum, 0, 0, 0);
                if(viewFullCount == mItemsCount || mItemsCount != 0) {
                    sum += getChildAt(0).getMeasuredWidth();
                } else {
                    sum += child.getMeasuredWidth();
                }
            }
        }
    }

    private void drawCenteredLayout(int viewFullCount, int layoutWidth) {
        int itemsFullWidth = 0;
        int paddingLeft = 0;
        int differenceWidth = 0;
        // Summing actual widths applies when no item count is set or it equals the child count.
        if(viewFullCount == mItemsCount || mItemsCount == 0) {
            for (int i = 0; i < viewFullCount; i++) {
                final View child = getChildAt(i);
                itemsFullWidth += child.getMeasuredWidth();
            }
        } else {
            final int childWidth = getChildAt(0).getMeasuredWidth();
            itemsFullWidth = childWidth * mItemsCount;
        }
        differenceWidth = layoutWidth - itemsFullWidth;

        if(viewFullCount == mItemsCount || mItemsCount == 0) {
            // The count plus one gaps include both ends; for example, two 100 px children in 500
            // px leave 300 px, giving 100 px each.
            paddingLeft = differenceWidth / (viewFullCount + 1);
        } else {
            // Example: 4 items as wide as a 100 px first child in 500 px leave 100 px, so each of
            // the 5 gaps is 20 px.
            paddingLeft = differenceWidth / (mItemsCount + 1);
        }

        int sum = 0;
        for (int i = 0; i < viewFullCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            // Child i sits after i + 1 gaps plus the widths before it; in the 500 px example above
            // that gives margins of 100 and 300.
            layoutParams.setMargins(paddingLeft * (i + 1) + sum, 0, 0, 0);
            sum += child.getMeasuredWidth();
        }
    }
}
