/*
 * Routes clicks on the rl_phone and rl_wx views to PhoneWxActivity.onViewClicked, which tells them
 * apart by view id. It fills no fields and keeps the two views only so unbind can detach their
 * listeners.
 */
package com.pelsatra.reader.bookmine;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;

public class PhoneWxActivity_ViewBinding extends BaseActivity_ViewBinding {
    private PhoneWxActivity target;

    private View phoneView;
    private View wxView;

    @UiThread
    public PhoneWxActivity_ViewBinding(PhoneWxActivity target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PhoneWxActivity_ViewBinding(final PhoneWxActivity target, View source) {
        super(target,source);

        this.target = target;

        View view = Utils.findRequiredView(source, R.id.rl_phone, "method 'onViewClicked'");
        phoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Passes the clicked view on so the switch in onViewClicked can read its id.
                target.onViewClicked(clickedView);
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.rl_wx, "method 'onViewClicked'");
        wxView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, as target is already null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        phoneView.setOnClickListener(null);
        phoneView = null;
        wxView.setOnClickListener(null);
        wxView = null;

        super.unbind();
    }
}
