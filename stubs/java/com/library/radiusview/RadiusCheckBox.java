// Stand-in for RadiusView (com.library.radiusview.RadiusCheckBox): a CheckBox whose rounded look comes from its layout background; the callers use only the CheckBox behaviour.
package com.library.radiusview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class RadiusCheckBox extends CheckBox {

    public RadiusCheckBox(Context context) {
        super(context);
    }

    public RadiusCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiusCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
