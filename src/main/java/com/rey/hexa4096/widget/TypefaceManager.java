/*
 * Keeps one lazily created instance that loads Typefaces from the app's assets by file path and
 * caches them, so each font file is read once. setContext must be called before any getTypeface,
 * because loading uses the stored Context's assets. If loading throws, the error is swallowed,
 * null is returned and nothing is cached, so the next call tries again.
 */
package com.rey.hexa4096.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceManager {

    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile TypefaceManager instance;

    public static TypefaceManager getInstance() {
        if (instance == null) {
            synchronized (TypefaceManager.class) {
                if (instance == null) {
                    instance = new TypefaceManager();
                }
            }
        }
        return instance;
    }

    private Context mContext;

    private HashMap<String, Typeface> mFontCache = new HashMap<String, Typeface>();

    public static void setContext(Context context) {
        getInstance()._setContext(context);
    }

    public static Typeface getTypeface(String filePath) {
        return getInstance()._getTypeface(filePath);
    }

    private void _setContext(Context context) {
        this.mContext = context;
    }

    public Typeface _getTypeface(String filePath) {
        Typeface tf = null;

        synchronized (mFontCache) {
            try {
                // Check if the font is already in the cache
                if (!mFontCache.containsKey(filePath)) {
                    // Create new font and add it to cache
                    tf = Typeface.createFromAsset(mContext.getAssets(), filePath);
                    mFontCache.put(filePath, tf);
                } else {
                    // Get font from cache
                    tf = mFontCache.get(filePath);
                }
            } catch (Exception ex) {}
        }

        return tf;
    }

}
