// Stand-in for RadiusView (com.library.radiusview.RadiusLinearLayout): a LinearLayout whose rounded look comes from its layout background; the callers use only the LinearLayout behaviour.
package com.library.radiusview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RadiusLinearLayout extends LinearLayout {

    public RadiusLinearLayout(Context context) {
        super(context);
    }

    public RadiusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
