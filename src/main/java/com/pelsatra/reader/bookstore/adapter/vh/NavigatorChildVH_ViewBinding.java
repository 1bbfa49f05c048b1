/*
 * Binds the icon, label and row views of a NavigatorChildVH by id from its inflated layout, and
 * clears them again on unbind. It sets no click listeners, because the holder attaches its own
 * listener to the row after binding.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;

public class NavigatorChildVH_ViewBinding implements Unbinder {
    private NavigatorChildVH target;

    @UiThread
    public NavigatorChildVH_ViewBinding(NavigatorChildVH target, View source) {
        this.target = target;

        // Each lookup is required, so a layout without one of these ids makes construction fail
        // instead of leaving a null field.
        target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
        target.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", TextView.class);
        target.item = Utils.findRequiredViewAsType(source, R.id.ll_item, "field 'item'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NavigatorChildVH target = this.target;
        // Calling unbind twice throws, because target is cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIcon = null;
        target.mText = null;
        target.item = null;
    }
}
