/*
 * Keeps one process-wide font setting: a default asset font path and the id of the view attribute
 * that names a font. initialize replaces it; getInstance builds an empty one (no path, attribute
 * id -1) if initialize was never called.
 */
package app.typeface;

import android.text.TextUtils;

/**
 * Holds the default font path and font attribute id.
 */
public class FontConfig {

    public static void initialize(String fontPath, int attributeId) {
        instance = new FontConfig(fontPath, attributeId);
    }

    static FontConfig getInstance() {
        if (instance == null) {
            // No config at all; provide some default
            instance = new FontConfig();
        }
        return instance;
    }

    private static FontConfig instance;

    private final String fontPath;
    private final boolean hasFontPath;
    private final int attributeId;

    private FontConfig() {
        this(null, -1);
    }

    private FontConfig(final String fontPath, final int attributeId) {
        this.fontPath = fontPath;
        // Worked out once, so a null or empty path both read as no default font.
        this.hasFontPath = !TextUtils.isEmpty(fontPath);
        this.attributeId = attributeId;
    }

    String getFontPath() {
        return fontPath;
    }

    boolean hasFontPath() {
        return hasFontPath;
    }

    public int getAttributeId() {
        return attributeId;
    }
}
