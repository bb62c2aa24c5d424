package app.typeface;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

/**
 * Provides a custom layout inflater for configured font paths.
 */
public class InflaterContextWrapper extends ContextWrapper {

    // Cached attribute resource ID
    private final int attributeId = FontConfig.getInstance().getAttributeId();

    // Cached inflater
    private LayoutInflater inflater;

    /**
     * attributeId is taken from FontConfig when the wrapper is created, so FontConfig.initialize
     * must already have run.
     */
    public InflaterContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            // One inflater per wrapper, created on first request. It wraps the base context's
            // inflater. Every other service name passes through to the base.
            if (inflater == null) {
                inflater = new FontLayoutInflater(LayoutInflater
                        .from(getBaseContext()), this, attributeId);
            }
            return inflater;
        }
        // Fall through to super
        return super.getSystemService(name);
    }

}
