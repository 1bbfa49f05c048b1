/*
 * Connects PhoneBindActivity to its layout by finding five views by id, assigning them to the
 * activity's fields and routing clicks on the send-code and bind views to SendCode and Bind. The
 * two clickable views are kept so unbind can detach their listeners, and a null target marks the
 * binding as already cleared.
 */
package com.pelsatra.reader.bookmine;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;
import com.pelsatra.reader.view.PowerEditText;

public class PhoneBindActivity_ViewBinding extends BaseActivity_ViewBinding {
    private PhoneBindActivity target;

    private View sendCodeView;
    private View bindView;

    @UiThread
    public PhoneBindActivity_ViewBinding(PhoneBindActivity target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PhoneBindActivity_ViewBinding(final PhoneBindActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has another type; the
        // quoted text names the field in that error.
        target.mPhone = Utils.findRequiredViewAsType(source, R.id.Phone, "field 'mPhone'", PowerEditText.class);
        target.mCode = Utils.findRequiredViewAsType(source, R.id.Code, "field 'mCode'", EditText.class);
        // SendCode and Bind are found once and then cast, because each view serves both a field
        // and a click method.
        View view = Utils.findRequiredView(source, R.id.SendCode, "field 'mSendCode' and method 'SendCode'");
        target.mSendCode = Utils.castView(view, R.id.SendCode, "field 'mSendCode'", TextView.class);
        sendCodeView = view;
        // The debouncing listener drops rapid repeat clicks, so a quick double tap calls SendCode
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.SendCode();
            }
        });
        target.mCountDown = Utils.findRequiredViewAsType(source, R.id.CountDown, "field 'mCountDown'", TextView.class);
        View view2 = Utils.findRequiredView(source, R.id.Bind, "field 'mBind' and method 'Bind'");
        target.mBind = Utils.castView(view2, R.id.Bind, "field 'mBind'", TextView.class);
        bindView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.Bind();
            }
        });
    }

    @Override
    public void unbind() {
        PhoneBindActivity target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mPhone = null;
        target.mCode = null;
        target.mSendCode = null;
        target.mCountDown = null;
        target.mBind = null;

        // Detaching the listeners stops the views from holding the anonymous listeners, which
        // reference the activity.
        sendCodeView.setOnClickListener(null);
        sendCodeView = null;
        bindView.setOnClickListener(null);
        bindView = null;

        super.unbind();
    }
}
