/*
 * Reads a font asset path for a text view from several sources and applies the typeface it names.
 * Each read method returns null when the font attribute id is -1 or nothing is found, so callers
 * can try them in turn. applyConfigWithFallback then loads the path through TypefaceCache and, if
 * that gives no typeface, applies the default path from FontConfig. Each TypedArray obtained here
 * is recycled in a finally block.
 */
package app.typeface;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Methods for applying typefaces, or reading a font path attribute from the theme or view.
 */
public final class TextFontHelper {

    /**
     * Null or empty text is returned as is. Other text is wrapped in a SpannableString if needed,
     * and one span covers 0 to length; being exclusive at both ends, it does not grow over text
     * inserted at either edge.
     */
    public static CharSequence applySpan(CharSequence str, Typeface typeface) {
        if (str == null || str.length() <= 0) {
            return str;
        }
        if (!(str instanceof Spannable)) {
            str = new SpannableString(str);
        }
        ((Spannable) str).setSpan(TypefaceCache.getTypefaceSpan(typeface), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    public static boolean applyToView(TextView view, Typeface typeface, boolean deferred) {
        if (view != null && typeface != null) {
            // ORs the flags in, so paint flags already set stay set.
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            view.setTypeface(typeface);
            if (deferred) {
                view.setText(applySpan(view.getText(), typeface), TextView.BufferType.SPANNABLE);
                view.addTextChangedListener(new TypefaceWatcher(typeface));
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false when no typeface could be loaded, since loadTypeface returns null for a path
     * that failed; that false is what triggers the fallback in applyConfigWithFallback.
     */
    static boolean applyFromAsset(Context context, TextView view, String fontPath, boolean deferred) {
        if (view == null || context == null) {
            return false;
        }
        AssetManager assets = context.getAssets();
        Typeface typeface = TypefaceCache.loadTypeface(assets, fontPath);
        return applyToView(view, typeface, deferred);
    }

    static void applyConfig(Context context, TextView view, FontConfig config, boolean deferred) {
        if (context != null && view != null && config != null && config.hasFontPath()) {
            applyFromAsset(context, view, config.getFontPath(), deferred);
        }
    }

    /**
     * Example: fontPath "fonts/missing.ttf" fails to load, applyFromAsset returns false, and the
     * config's default path is applied instead. An empty fontPath goes straight to the default.
     * With no default path, the view is left unchanged.
     */
    static void applyConfigWithFallback(Context context, TextView view, FontConfig config, String fontPath, boolean deferred) {
        if (context == null || view == null || config == null) {
            return;
        }
        if (!TextUtils.isEmpty(fontPath)) {
            if (applyFromAsset(context, view, fontPath, deferred)) {
                return;
            }
        }
        // Fallback to default font...
        applyConfig(context, view, config, deferred);
    }

    /**
     * Reads the font attribute straight from the view's XML, finding it by the attribute's entry
     * name. A resource reference (id > 0) is resolved to its string; otherwise the literal
     * attribute text is returned. If the entry name cannot be found, returns null.
     */
    static String readFontAttribute(Context context, AttributeSet attrs, int fontAttributeId) {
        String fontPath = null;
        if (fontAttributeId == -1) {
            return fontPath;
        }
        String attributeName;
        try {
            attributeName = context.getResources().getResourceEntryName(fontAttributeId);
        } catch (Resources.NotFoundException ignored) {
            return fontPath;
        }
        int attributeResourceId = attrs.getAttributeResourceValue(null, attributeName, -1);
        // We've found the resource id, get the string it points to.
        if (attributeResourceId > 0) {
            fontPath = context.getString(attributeResourceId);
        } else {
            fontPath = attrs.getAttributeValue(null, attributeName);
        }
        return fontPath;
    }

    /**
     * Resolves the attribute through obtainStyledAttributes, which also consults the view's style
     * and the theme. An empty string is turned into null.
     */
    static String readStyleAttribute(Context ctx, AttributeSet attrs, int fontAttributeId) {
        String fontPath = null;
        if (fontAttributeId == -1) {
            return fontPath;
        }
        // We didn't find a direct attribute defined on the view, so try to get it from its theme.
        TypedArray attributeArray = ctx.obtainStyledAttributes(attrs, new int[]{fontAttributeId});
        if (attributeArray != null) {
            try {
                String value = attributeArray.getString(0);
                if (!TextUtils.isEmpty(value)) {
                    fontPath = value;
                }
            } catch (Exception ignored) {
            } finally {
                attributeArray.recycle();
            }
        }
        return fontPath;
    }

    /**
     * Two steps: find the textAppearance resource set on the view, then read the font attribute
     * from that style. Any exception while reading gives null.
     */
    static String readTextAppearanceAttribute(Context ctx, AttributeSet attrs, int fontAttributeId) {
        if (fontAttributeId == -1) {
            return null;
        }
        String fontPath = null;
        // Try to find the text-appearance in the attribute set.
        int textAppearanceId = -1;
        TypedArray array = ctx.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.textAppearance});
        if (array != null) {
            try {
                textAppearanceId = array.getResourceId(0, -1);
            } catch (Exception ignored) {
                return null;
            } finally {
                array.recycle();
            }
        }
        array = ctx.obtainStyledAttributes(textAppearanceId, new int[]{fontAttributeId});
        if (array != null) {
            try {
                fontPath = array.getString(0);
            } catch (Exception ignored) {
                return null;
            } finally {
                array.recycle();
            }
        }
        return fontPath;
    }

    /**
     * resolveAttribute with resolveRefs true follows the theme attribute, such as textAppearance,
     * to the style resource it points at; the font attribute is then read from that style.
     */
    static String readThemeAttribute(Context ctx, int resId, int fontAttributeId) {
        String fontPath = null;
        if (resId == -1 || fontAttributeId == -1) {
            return fontPath;
        }
        Resources.Theme theme = ctx.getTheme();
        TypedValue value = new TypedValue();
        theme.resolveAttribute(resId, value, true);
        TypedArray array = theme.obtainStyledAttributes(value.resourceId,
                new int[]{fontAttributeId});
        try {
            fontPath = array.getString(0);
        } catch (Exception ignored) {
        } finally {
            array.recycle();
        }
        return fontPath;
    }

    /**
     * Three levels: a theme attribute such as actionBarStyle leads to a style; a nested attribute
     * in it such as titleTextStyle leads to a text style; the font attribute is read from that
     * text style. If the nested attribute is absent, the last read is skipped and null returned.
     */
    static String readThemeStyleAttribute(Context ctx, int resId, int styleId, int fontAttributeId) {
        String fontPath = null;
        if (resId == -1 || fontAttributeId == -1) {
            return fontPath;
        }
        Resources.Theme theme = ctx.getTheme();
        TypedValue value = new TypedValue();
        theme.resolveAttribute(resId, value, true);
        TypedArray array = theme.obtainStyledAttributes(value.resourceId, new int[]{styleId});
        int attributeValue = -1;
        try {
            attributeValue = array.getResourceId(0, -1);
        } catch (Exception ignored) {
        } finally {
            array.recycle();
        }
        if (attributeValue != -1) {
            array = ctx.obtainStyledAttributes(attributeValue, new int[]{fontAttributeId});
            if (array != null) {
                try {
                    fontPath = array.getString(0);
                } catch (Exception ignored) {
                } finally {
                    array.recycle();
                }
            }
        }
        return fontPath;
    }
}
