/*
 * Builds each inflated view, then gives text views a typeface. A view comes from the first of
 * three sources to return non-null: the context if it is itself a factory, then the wrapped
 * factory, then creation by class name. The font path is searched in the view's own attributes,
 * its style, its text appearance and then the theme. TextFontHelper applies that path and falls
 * back to the configured default.
 */
package app.typeface;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

class FontFactory implements LayoutInflater.Factory {

    /**
     * May be null; then creation goes straight from the context to creation by name.
     */
    private final LayoutInflater.Factory delegate;
    private final int fontAttributeId;

    public FontFactory(final LayoutInflater.Factory origin, final int fontAttributeId) {
        this.delegate = origin;
        this.fontAttributeId = fontAttributeId;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View result = null;
        if (context instanceof LayoutInflater.Factory) {
            // Prioritize the context's factory (likely an Activity) above our delegate
            result = ((LayoutInflater.Factory) context).onCreateView(name, context, attrs);
        }
        if (delegate != null && result == null) {
            // Second, try the LayoutInflater.Factory that we're augmenting
            result = delegate.onCreateView(name, context, attrs);
        }
        if (result == null) {
            // Try creating the view by name
            result = createDefaultView(name, context, attrs);
        }
        if (result != null) {
            // Only if we've created a View, set the font
            applyFont(result, name, context, attrs);
        }
        return result;
    }

    private static final String[] widgetPrefixes = new String[]{
            "android.widget.",
            "android.webkit."
    };

    /**
     * Bare names such as "TextView" are tried as "android.widget.TextView", then
     * "android.webkit.TextView". Dotted names such as "com.example.MyView" are used as given, with
     * no prefix. Returns null if no form can be created.
     */
    protected View createDefaultView(String name, Context context, AttributeSet attrs) {
        View result;
        if (!name.contains(".")) {
            for (String aWidgetPrefix : widgetPrefixes) {
                result = createViewWithPrefix(name, aWidgetPrefix, context, attrs);
                if (result != null) {
                    return result;
                }
            }

            return null;
        }

        result = createViewWithPrefix(name, null, context, attrs);
        return result;
    }

    /**
     * Any exception from createView, such as no class under this prefix, gives null so the caller
     * can try the next prefix.
     */
    protected View createViewWithPrefix(String name, String prefix, Context context,
            AttributeSet attrs) {
        View result = null;
        try {
            result = LayoutInflater.from(context).createView(name, prefix, attrs);
        } catch (Exception e) {
            // Suppress exception, not all View names are that easy to match
        }

        return result;
    }

    protected void applyFont(final View view, final String name, final Context context,
            final AttributeSet attrs) {
        // Only TextView and its subclasses get a font; other views pass through unchanged.
        if (view instanceof TextView) {
            String fontPath = TextFontHelper.readFontAttribute(context, attrs, fontAttributeId);
            if (TextUtils.isEmpty(fontPath)) {
                fontPath = TextFontHelper.readStyleAttribute(context, attrs, fontAttributeId);
            }
            if (TextUtils.isEmpty(fontPath)) {
                fontPath = TextFontHelper.readTextAppearanceAttribute(context, attrs, fontAttributeId);
            }
            if (TextUtils.isEmpty(fontPath)) {
                // Try retrieving from theme as a last resort
                int[] textAppearanceAttrs = getTextAppearanceAttrs(view);
                // Index 1 is set only for action bar title and subtitle views, which need a nested
                // lookup: first the action bar style, then the text style inside it.
                if (textAppearanceAttrs[1] != -1) {
                    fontPath = TextFontHelper.readThemeStyleAttribute(context, textAppearanceAttrs[0],
                            textAppearanceAttrs[1], fontAttributeId);
                } else {
                    fontPath = TextFontHelper.readThemeAttribute(context, textAppearanceAttrs[0],
                            fontAttributeId);
                }
            }
            // For these views deferred makes applyToView also span the current text and watch
            // later edits, so text set after inflation keeps the typeface.
            final boolean deferred = hasResourceName(view, "action_bar_title") ||
                    hasResourceName(view, "action_bar_subtitle");
            TextFontHelper.applyConfigWithFallback(context, (TextView) view,
                    FontConfig.getInstance(), fontPath, deferred);
        }
    }

    private static final Map viewStyles = new ViewFontMap();

    /**
     * Returns {theme attribute, nested style attribute}, where -1 means unset. Action bar titles
     * give {actionBarStyle, titleTextStyle}. Any other view gives {its entry in viewStyles, looked
     * up by its exact class, or else textAppearance, -1}.
     */
    protected static int[] getTextAppearanceAttrs(final View textView) {
        int[] array = new int[]{-1, -1};

        if (hasResourceName(textView, "action_bar_title")) {
            array[0] = android.R.attr.actionBarStyle;
            array[1] = android.R.attr.titleTextStyle;
        } else if (hasResourceName(textView, "action_bar_subtitle")) {
            array[0] = android.R.attr.actionBarStyle;
            array[1] = android.R.attr.subtitleTextStyle;
        }

        if (array[0] == -1) {
            int textStyle = viewStyles.containsKey(textView.getClass())
                    ? (Integer) viewStyles.get(textView.getClass())
                    : android.R.attr.textAppearance;
            array[0] = textStyle;
        }

        return array;
    }

    /**
     * Views without an id never match. Only the entry name is compared, ignoring case, so
     * "Action_Bar_Title" also matches.
     */
    protected static boolean hasResourceName(final View view, final String name) {
        if (view.getId() == View.NO_ID) {
            return false;
        }

        String fullResourceName = view.getResources().getResourceEntryName(view.getId());
        return fullResourceName.equalsIgnoreCase(name);
    }
}
