/*
 * Binds NavigatorVH's recycler view by id when ButterKnife.bind runs in the holder's constructor,
 * and nulls it on unbind.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;

public class NavigatorVH_ViewBinding implements Unbinder {
    private NavigatorVH target;

    @UiThread
    public NavigatorVH_ViewBinding(NavigatorVH target, View source) {
        this.target = target;

        // This is a required lookup, so construction fails if the layout has no view with this id.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NavigatorVH target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
