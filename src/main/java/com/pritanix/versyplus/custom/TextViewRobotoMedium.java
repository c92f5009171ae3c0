/*
 * A TextView that sets its typeface to the font FontCache returns for fonts/Roboto-Medium.ttf from
 * each of its three constructors, so the font is applied whether the view is built in code or
 * inflated from XML.
 */
package com.pritanix.versyplus.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pritanix.versyplus.misc.FontCache;

public class TextViewRobotoMedium extends TextView {

	public TextViewRobotoMedium(Context context) {
		super(context);
		setRobotoMediumFont(context);
	}

	public TextViewRobotoMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRobotoMediumFont(context);
	}

	public TextViewRobotoMedium(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setRobotoMediumFont(context);
	}

	private void setRobotoMediumFont(Context context) {
		final Typeface robotoMedium = FontCache.getTypeface(context, "fonts/Roboto-Medium.ttf");
		// This runs after super(), so it replaces any typeface that XML attributes or a style set.
		setTypeface(robotoMedium);
	}
}
