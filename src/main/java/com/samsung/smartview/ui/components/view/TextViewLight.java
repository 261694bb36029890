/*
 * TextView that applies the light typeface from ResourceUtils in every constructor, except in the
 * layout editor preview. Because the font is set in the constructors, views created in code get it
 * as well as ones inflated from XML.
 */
package com.samsung.smartview.ui.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.samsung.smartview.util.ResourceUtils;

public class TextViewLight extends TextView {

	public TextViewLight(Context context) {
		super(context);
		if (!isInEditMode()) {
			setTypeface(ResourceUtils.getLightTypeFace());
		}
	}

	public TextViewLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (!isInEditMode()) {
			setTypeface(ResourceUtils.getLightTypeFace());
		}
	}

	public TextViewLight(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			setTypeface(ResourceUtils.getLightTypeFace());
		}
	}

}
