/*
 * Keeps one typeface on edited text: after each change the Editable and the stored typeface go to
 * TextFontHelper.applySpan, while the two earlier callbacks do nothing.
 */
package app.typeface;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-applies the typeface span whenever the watched text changes.
 */
public class TypefaceWatcher implements TextWatcher {
    private final Typeface typeface;

    public TypefaceWatcher(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called after the edit is committed, when Android allows the Editable to be changed.
        TextFontHelper.applySpan(s, typeface);
    }
}
