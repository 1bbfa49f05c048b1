// Stand-in for RadiusView (com.library.radiusview.RadiusEditText): an EditText whose rounded look comes from its layout background; the callers use only the EditText behaviour.
package com.library.radiusview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class RadiusEditText extends EditText {

    public RadiusEditText(Context context) {
        super(context);
    }

    public RadiusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
