// Stand-in for RadiusView (com.library.radiusview.RadiusFrameLayout): a FrameLayout whose rounded look comes from its layout background; the callers use only the FrameLayout behaviour.
package com.library.radiusview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RadiusFrameLayout extends FrameLayout {

    public RadiusFrameLayout(Context context) {
        super(context);
    }

    public RadiusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiusFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
