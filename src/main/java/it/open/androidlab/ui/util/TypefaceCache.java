/*
 * Loads a font asset by path and keeps it in one static map shared by all callers, so each path is
 * read from assets at most once while it loads successfully; a lock on the map makes the check and
 * the insert one step.
 */
package it.open.androidlab.ui.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loaded fonts are kept in a {@link Map} so each asset is read only once.
 */
public class TypefaceCache {

    private static final Map<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface loadTypeface(final Context context, final String font) {
        final String cacheKey = font;
        final Typeface tTypeface;
        synchronized (TypefaceCache.typefaceCache) {
            if (!TypefaceCache.typefaceCache.containsKey(cacheKey)) {
                try {
                    tTypeface = Typeface.createFromAsset(context.getAssets(), font);
                    TypefaceCache.typefaceCache.put(cacheKey, tTypeface);
                } catch (final Exception exception) {
                    // A failed load returns null and stores nothing, so a later call with the same
                    // path tries the asset again.
                    return null;
                }
            }
            return TypefaceCache.typefaceCache.get(cacheKey);
        }
    }
}
