/*
 * CheckBox whose left compound drawable comes from the svCheckBox_button styleable and is sized to
 * that styleable's width and height. Only the two-argument constructor reads these attributes; the
 * other constructors leave the default drawables. The light typeface is set after XML inflation,
 * except in the layout editor.
 */
package com.samsung.smartview.ui.components.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewad.R;

public class SVCheckBox extends CheckBox {

	public SVCheckBox(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		TypedArray typedArrayDrawable = context.obtainStyledAttributes(attributeSet, R.styleable.svCheckBox_button);
		Drawable button = typedArrayDrawable.getDrawable(0);
		int width =  typedArrayDrawable.getDimensionPixelOffset(1, 0);
		int height =  typedArrayDrawable.getDimensionPixelOffset(2, 0);
	
		
		// A missing drawable or a zero or absent size throws during inflation, so XML using this
		// view must supply all three attributes.
		if ((button == null) || (width == 0) || (height == 0)) {
			throw new IllegalArgumentException("There are no drawable || width || height. Check SVCheckBox definition in xml");
		}

		// Bounds are set first because setCompoundDrawables draws the drawable at its existing
		// bounds.
		button.setBounds(0, 0, width, height);
		
		
		setCompoundDrawables(button, null, null, null);
		typedArrayDrawable.recycle();
	}

	public SVCheckBox(Context context) {
		super(context);
	}

	public SVCheckBox(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			setTypeface(ResourceUtils.getLightTypeFace());
		}
	}
}
