/*
 * RelativeLayout that spreads its children along one row by setting each child's left margin after
 * every measure pass. The method attribute picks centered, which puts equal gaps before, between
 * and after the items, or bound, the default when unset or empty, which pushes the first and last
 * items against the padded edges with equal gaps between them. A non-zero itemsCount makes the
 * spacing assume that many items, each as wide as the first child.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;

public class LineGridLayout extends RelativeLayout {

    private static final String CENTERED = "centered";
    private static final String BOUND = "bound";

    private String mMethod;
    private final int mItemsCount;

    public LineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lineGridLayout);
        mMethod = a.getString(R.styleable.lineGridLayout_method);
        if (mMethod == null || mMethod.isEmpty()) {
            mMethod = BOUND;
        }
        // 0 means the children's own widths are summed instead of assuming a fixed count.
        mItemsCount = a.getInt(R.styleable.lineGridLayout_itemsCount, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs after super.onMeasure so that this layout's and each child's measured widths are
        // known.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        drawLayout();
    }

    private void drawLayout() {
        int childCount = getChildCount();
        // paddings holds the inner width: the measured width minus left and right padding.
        int paddings = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        // Any other method value matches neither branch, and margins are left as they are.
        if (mMethod.equalsIgnoreCase(CENTERED)) {
            drawCenteredLayout(childCount, paddings);

        } else if (mMethod.equalsIgnoreCase(BOUND)) {
            drawBoundLayout(childCount, paddings);

        }
    }

    private void drawBoundLayout(int childCount, int paddings) {
        // With zero or one child there are no gaps to spread, and this check also keeps the
        // childCount - 1 divisor from being zero.
        if (childCount <= 1) {
            return;
        }

        int totalWidth = 0;
        // childCount is at least 2 here, so this test reduces to itemsCount being 0.
        if (childCount != mItemsCount && mItemsCount == 0) {
            for (int i = 0; i < childCount; i++) {
                totalWidth += getChildAt(i).getMeasuredWidth();
            }
        } else {
            //All children have the same width
            totalWidth = getChildAt(0).getMeasuredWidth() * mItemsCount;
        }

        int space = (paddings - totalWidth);

        int margin = 0;
        if (childCount != mItemsCount && mItemsCount == 0) {
            // Example: inner width 300 and three 60-wide children give space 120 and margin 60, so
            // the left margins are 0, 120 and 240 and the last child ends at 300.
            margin = space / (childCount - 1);
        } else if (mItemsCount != 1) {
            // The itemsCount != 1 guard keeps the divisor from being zero; with itemsCount 1 the
            // margin stays 0.
            margin = space / (mItemsCount - 1);
        }

        int move = 0;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            ((LayoutParams) view.getLayoutParams()).setMargins(move + (i * margin), 0, 0, 0);

            // With a fixed itemsCount, move advances by the first child's width for every item.
            if (childCount == mItemsCount || mItemsCount != 0){
                view = getChildAt(0);
            }

            move += view.getMeasuredWidth();
        }
    }

    private void drawCenteredLayout(int childCount, int paddings) {
        int totalWidth = 0;
        // When itemsCount is 0 or equals childCount, the real widths are summed instead.
        if (childCount != mItemsCount && mItemsCount != 0) {
            //All children have the same width
            totalWidth = getChildAt(0).getMeasuredWidth() * mItemsCount;
        } else {
            for (int i = 0; i < childCount; i++) {
                totalWidth += getChildAt(i).getMeasuredWidth();
            }
        }

        int space = (paddings - totalWidth);

        int margin = 0;
        if (childCount != mItemsCount && mItemsCount == 0) {
            // Example: inner width 300 and three 60-wide children give space 120 and margin 30, so
            // the left margins are 30, 120 and 210, leaving 30 after the last child.
            margin = space / (childCount + 1);
        } else {
            margin = space / (mItemsCount + 1);
        }

        int move = 0;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            ((LayoutParams) view.getLayoutParams()).setMargins(move + ((i + 1) * margin), 0, 0, 0);

            move += view.getMeasuredWidth();
        }
    }
}
