/*
 * Makes a span apply a fixed Typeface both when text is measured and when it is drawn, so the
 * laid-out width and the drawn glyphs match.
 */
package com.pritanix.versyplus.custom;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan that draws with a given Typeface (such as a font from the assets) instead of a
 * family name. A bold or italic style set on the text by another span, which the new face lacks,
 * is kept by faking it.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface newType;

	public CustomTypefaceSpan(String family, Typeface type) {
		// The family name is kept only for the superclass; the face actually applied is always the
		// Typeface passed in.
		super(family);
		newType = type;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyCustomTypeFace(ds, newType);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyCustomTypeFace(paint, newType);
	}

	private static void applyCustomTypeFace(Paint paint, Typeface tf) {
		Typeface old = paint.getTypeface();
		int oldStyle = old == null ? 0 : old.getStyle();

		// Style bits the paint had that the new face does not provide.
		int fake = oldStyle & ~tf.getStyle();
		if ((fake & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}
		if ((fake & Typeface.ITALIC) != 0) {
			// A negative skew leans the glyphs to the right, imitating italic.
			paint.setTextSkewX(-0.25f);
		}

		paint.setTypeface(tf);
	}
}
