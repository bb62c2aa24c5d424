/*
 * Caches typefaces by asset path and spans by typeface, so each font file is created once and each
 * typeface shares one span. Each map is guarded by its own lock, so calls from different threads
 * do not create duplicates.
 */
package app.typeface;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

public final class TypefaceCache {

    private static final HashMap typefaceByPath = new HashMap();
    private static final HashMap spanByTypeface = new HashMap();

    public static Typeface loadTypeface(AssetManager assets, String fontPath) {
        synchronized (typefaceByPath) {
            if (!typefaceByPath.containsKey(fontPath)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(assets, fontPath);
                    typefaceByPath.put(fontPath, typeface);
                    return typeface;
                } catch (Exception e) {
                    Log.w("Calligraphy", "Can't create asset from " + fontPath + ". Make sure you have passed in the correct path and file name.", e);
                    // Caching null records the failure, so a bad path is logged once and later
                    // calls return null without trying again.
                    typefaceByPath.put(fontPath, null);
                    return null;
                }
            }
            return (Typeface) typefaceByPath.get(fontPath);
        }
    }

    public static TypefaceSpan getTypefaceSpan(Typeface typeface) {
        if (typeface == null) return null;
        synchronized (spanByTypeface) {
            if (!spanByTypeface.containsKey(typeface)) {
                TypefaceSpan typefaceSpan = new TypefaceSpan(typeface);
                spanByTypeface.put(typeface, typefaceSpan);
                return typefaceSpan;
            }
            return (TypefaceSpan) spanByTypeface.get(typeface);
        }
    }
}
