/*
 * Lays out the visible children of a RelativeLayout in one horizontal row, with the first child at
 * the left padding edge, the last child at the right, and equal gaps between them. onMeasure lets
 * RelativeLayout measure first and then permanently removes every child that is not VISIBLE. It
 * then adds a centering rule to a lone child, or rewrites the left margin of every child after the
 * first.
 */
package com.samsung.smartview.ui.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class LineLayout extends RelativeLayout {

	public LineLayout(Context context) {
		super(context);
	}

	public LineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// remove invisible children
		removeInvisibleChildren();

		// width without padding
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int count = getChildCount();
		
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
			// The gaps fall only between children, so there are count - 1 of them. For example,
			// width 300 with three 50-wide children leaves space 150 and a margin of 75. A
			// negative space, where the children are wider than the row, gives negative margins.
			int margin = (int) ((double) space / (count - 1));

			// first child with no margin
			int leftMargin = getChildAt(0).getMeasuredWidth();
			for (int i = 1; i < count; i++) {
				View child = getChildAt(i);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
				leftMargin += margin;
				params.setMargins(leftMargin, 0, 0, 0);
				leftMargin += child.getMeasuredWidth();
			}
		}
	}

	/**
	 * Both INVISIBLE and GONE children are detached rather than hidden, so making them visible
	 * later needs them to be added back.
	 */
	private void removeInvisibleChildren() {
		int count = getChildCount();
		// iterate backwards so removals do not shift unchecked children
		for (int i = count - 1; i >= 0; i--) {
			if ((getChildAt(i) != null) && (getChildAt(i).getVisibility() != View.VISIBLE)) {
				removeViewAt(i);
			}
		}
	}
}
