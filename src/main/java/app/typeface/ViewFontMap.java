/*
 * Fills a raw HashMap at construction with seven widget classes, each keyed to the theme attribute
 * id of that widget's default style, so a lookup by class gives the attribute.
 */
package app.typeface;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;

/**
 * Widget class to the theme attribute of its default style.
 */
class ViewFontMap extends HashMap {
    /**
     * Keys are Class objects, which compare by identity, so only the exact class matches; a
     * subclass of TextView, for example, finds no entry.
     */
    ViewFontMap() {
        put(TextView.class, android.R.attr.textViewStyle);
        put(Button.class, android.R.attr.buttonStyle);
        put(EditText.class, android.R.attr.editTextStyle);
        put(AutoCompleteTextView.class, android.R.attr.autoCompleteTextViewStyle);
        put(CheckBox.class, android.R.attr.checkboxStyle);
        put(RadioButton.class, android.R.attr.radioButtonStyle);
        put(ToggleButton.class, android.R.attr.buttonStyleToggle);
    }
}
