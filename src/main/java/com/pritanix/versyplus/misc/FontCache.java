/*
 * Keeps one Typeface per asset path in a static table that lives as long as the process, loading a
 * font from the assets only the first time its path is asked for.
 */
package com.pritanix.versyplus.misc;

import android.content.Context;
import android.graphics.Typeface;

import com.pritanix.versyplus.common.log.L;

import java.util.Hashtable;

/**
 * Typefaces from the assets, each read once and then shared: every Typeface.createFromAsset call
 * would load the font file again.
 */
public class FontCache {

    /**
     * Keyed by asset path.
     */
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    private FontCache() { /* empty */ }

    /**
     * name is the asset path, such as "fonts/Roboto-Regular.ttf". Returns null when the font cannot
     * be read, and the caller's view then keeps its default typeface.
     */
    public static Typeface getTypeface(Context context, String name) {
        Typeface typeface = fontCache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                L.e("App-Versy", "FontCache.getTypeface - unable to load font: " + name, e);
                // Failed loads are not stored, so a missing font is tried again on every call.
                return null;
            }
            fontCache.put(name, typeface);
        }
        return typeface;
    }
}
