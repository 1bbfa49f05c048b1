// Stand-in for RadiusView (com.library.radiusview.RadiusTextView): a TextView with a rounded, recolourable background and state text colours.
package com.library.radiusview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RadiusTextView extends TextView {

    private final RadiusTextDelegate delegate;

    public RadiusTextView(Context context) {
        super(context);
        delegate = new RadiusTextDelegate(this);
    }

    public RadiusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RadiusTextDelegate(this);
    }

    public RadiusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate = new RadiusTextDelegate(this);
    }

    public RadiusTextDelegate getDelegate() {
        return delegate;
    }

    /** Fills the rounded background with {@code color}, keeping its corners and stroke. */
    public void setBackgroundColorStyle(int color) {
        delegate.setBackgroundColor(color).init();
    }

    /** Text colour shown while the view is selected. */
    public void setTextSelectedColorStyle(int color) {
        delegate.setTextSelectedColor(color).init();
    }
}
