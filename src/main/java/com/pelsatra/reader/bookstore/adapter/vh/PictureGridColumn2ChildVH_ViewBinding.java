/*
 * Binds PictureGridColumn2ChildVH's cover image by id when the holder calls ButterKnife.bind, and
 * clears it on unbind.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;

public class PictureGridColumn2ChildVH_ViewBinding implements Unbinder {
    private PictureGridColumn2ChildVH target;

    @UiThread
    public PictureGridColumn2ChildVH_ViewBinding(PictureGridColumn2ChildVH target, View source) {
        this.target = target;

        // This is a required lookup typed as ImageView, so a missing id or a view of another type
        // makes construction fail.
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PictureGridColumn2ChildVH target = this.target;
        // Unbinding twice throws, because target is nulled the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cover = null;
    }
}
