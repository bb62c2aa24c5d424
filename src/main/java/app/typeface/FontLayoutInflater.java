/*
 * LayoutInflater that puts a FontFactory in front of whatever factory it inherits. Clones made by
 * cloneInContext do the same, so views inflated in any derived context also get fonts.
 */
package app.typeface;

import android.content.Context;
import android.view.LayoutInflater;

class FontLayoutInflater extends LayoutInflater {

    private final int attributeId;

    protected FontLayoutInflater(final LayoutInflater original, final Context newContext,
            final int attributeId) {
        super(original, newContext);
        this.attributeId = attributeId;
        installFactory();
    }

    private void installFactory() {
        // Skip replacing the factory if we've already installed the custom one (happens when
        //  internally calling cloneInContext)
        if (!(getFactory() instanceof FontFactory)) {
            this.setFactory(new FontFactory(getFactory(), attributeId));
        }
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new FontLayoutInflater(this, newContext, attributeId);
    }
}
