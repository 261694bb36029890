/*
 * Spreads the visible children of a RelativeLayout across one row with equal gaps before, between
 * and after them, so the group sits evenly inside the padding. After RelativeLayout measures,
 * children that are not VISIBLE are removed for good. A single child is centred, and each child of
 * a larger group gets a left margin built from the widths before it.
 */
package com.samsung.smartview.ui.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class LineRelativeLayout extends RelativeLayout {

	public LineRelativeLayout(Context context) {
		super(context);
	}

	public LineRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// remove invisible children
		removeInvisibleChildren();

		int count, leftMargin, childWidth, width;

		// width without padding
		width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		count = getChildCount();

		// center if there is one child
		if (count == 1) {

			View view = getChildAt(0);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if (count > 1) {

			// sum of children width
			int childSumWidth = 0;
			for (int i = 0; i < count; i++) {

				View child = getChildAt(i);
				childSumWidth += child.getMeasuredWidth();
			}

			// calculate common padding
			int space = width - childSumWidth;
			// The gaps come at both ends as well as between children, so there are count + 1 of
			// them. For example, width 300 with three 50-wide children leaves 150, and 150/4
			// truncates to a margin of 37.
			int margin = (int) ((double) space / (count + 1));

			// sum of preceding children width
			leftMargin = 0;

			for (int i = 0; i < count; i++) {

				View child = getChildAt(i);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
				childWidth = child.getMeasuredWidth();
				// The margin for child i is the preceding widths plus i + 1 gaps. With the numbers
				// above that gives 37, 124 and 211, so the last child ends at 261 and truncation
				// leaves 39 on the right.
				params.setMargins(leftMargin + margin * (i + 1), 0, 0, 0);
				leftMargin += childWidth;
			}
		}
	}

	/**
	 * Removal covers INVISIBLE as well as GONE, so those children no longer take part in later
	 * measures unless they are re-added.
	 */
	private void removeInvisibleChildren() {
		int count;

		count = getChildCount();
		// iterate backwards so removals do not shift unchecked children
		for (int i = count - 1; i >= 0; i--) {

			if ((getChildAt(i) != null) && (getChildAt(i).getVisibility() != View.VISIBLE)) {
				removeViewAt(i);
			}
		}
	}
}
