/*
 * CheckBox that reads up to four compound drawables from the resize_drawable styleable and scales
 * them all to one width and height taken from the same attributes. In that array, indices 0 to 3
 * are the left, top, right and bottom drawables, and indices 4 and 5 are the width and height. The
 * one-argument constructor skips this setup, so only views built with attributes get drawables.
 * The regular typeface is applied after XML inflation.
 */
package com.samsung.smartview.ui.components.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

public class ResizeableCheckBox extends CheckBox {

	public ResizeableCheckBox(Context context) {
		super(context);
	}

	public ResizeableCheckBox(Context context, AttributeSet attrs) {
		// Delegating with defStyle 0 routes attribute-based creation through the drawable setup.
		this(context, attrs, 0);
	}
	
	public ResizeableCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDrawable(context, attrs);
	}

	private void setDrawable(Context context, AttributeSet attrs) {
		
		TypedArray typedArrayDrawable = context.obtainStyledAttributes(attrs, R.styleable.resize_drawable);
		Drawable drawableLeft = typedArrayDrawable.getDrawable(0);
		Drawable drawableTop = typedArrayDrawable.getDrawable(1);
		Drawable drawableRight = typedArrayDrawable.getDrawable(2);
		Drawable drawableBottom = typedArrayDrawable.getDrawable(3);
		// A missing dimension defaults to 0, and the check in setBounds rejects that value.
		int width = typedArrayDrawable.getDimensionPixelOffset(4, 0);
		int height = typedArrayDrawable.getDimensionPixelOffset(5, 0);
		// Bounds must be set before setCompoundDrawables, because that call uses each drawable's
		// current bounds rather than its intrinsic size.
		setBounds(drawableLeft, drawableTop, drawableRight, drawableBottom, width, height);
		
		
		// set compound drawables
		setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
		// The TypedArray goes back to the system pool here, so it must not be read after this
		// line.
		typedArrayDrawable.recycle();
	}
	
	private void setBounds(Drawable drawableLeft, Drawable drawableTop, Drawable drawableRight, Drawable drawableBottom, int width, int height) {
		// set bounds
		if (drawableLeft != null || drawableTop != null || drawableRight != null || drawableBottom != null) {

			// If any side has a drawable, both sizes must be non-zero or inflation fails. When no
			// drawable is given, the sizes are not checked and all four sides stay empty.
			if (width == 0 || height == 0) {
				throw new IllegalArgumentException("There are no drawable width || height. Check HoldableButton definition in xml");
			}

			if (drawableLeft != null) {
				drawableLeft.setBounds(0, 0, width, height);
			}

			if (drawableTop != null) {
				drawableTop.setBounds(0, 0, width, height);
			}

			if (drawableRight != null) {
				drawableRight.setBounds(0, 0, width, height);
			}

			if (drawableBottom != null) {
				drawableBottom.setBounds(0, 0, width, height);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setTypeface(ResourceUtils.getRegularTypeFace());
	}
}
