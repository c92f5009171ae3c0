/*
 * A TextView that sets its typeface to the font FontCache returns for fonts/Roboto-Regular.ttf
 * from each of its three constructors, so the font is applied whether the view is built in code or
 * inflated from XML.
 */
package com.pritanix.versyplus.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pritanix.versyplus.misc.FontCache;

public class TextViewRobotoRegular extends TextView {

	public TextViewRobotoRegular(Context context) {
		super(context);
		setRobotoRegularFont(context);
	}

	public TextViewRobotoRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRobotoRegularFont(context);
	}

	public TextViewRobotoRegular(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setRobotoRegularFont(context);
	}

	private void setRobotoRegularFont(Context context) {
		final Typeface robotoRegular = FontCache.getTypeface(context, "fonts/Roboto-Regular.ttf");
		// This runs after super(), so it replaces any typeface that XML attributes or a style set.
		setTypeface(robotoRegular);
	}
}
