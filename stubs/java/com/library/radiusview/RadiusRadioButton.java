// Stand-in for RadiusView (com.library.radiusview.RadiusRadioButton): a RadioButton whose rounded look comes from its layout background; the callers use only the RadioButton behaviour.
package com.library.radiusview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadiusRadioButton extends RadioButton {

    public RadiusRadioButton(Context context) {
        super(context);
    }

    public RadiusRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiusRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
