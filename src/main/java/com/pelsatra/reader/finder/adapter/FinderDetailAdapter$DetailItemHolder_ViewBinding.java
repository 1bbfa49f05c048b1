/*
 * Binds the five views of a FinderDetailAdapter.DetailItemHolder by id from its item view, and
 * clears them again on unbind. Each lookup throws if the view is missing or has the wrong type, so
 * the layout must contain all five ids with matching view classes.
 */
package com.pelsatra.reader.finder.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;

public class FinderDetailAdapter$DetailItemHolder_ViewBinding implements Unbinder {
    private FinderDetailAdapter.DetailItemHolder target;

    @UiThread
    public FinderDetailAdapter$DetailItemHolder_ViewBinding(FinderDetailAdapter.DetailItemHolder target,
                                                            View source) {
        this.target = target;

        target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDesc'", TextView.class);
        target.mSort = Utils.findRequiredViewAsType(source, R.id.sort, "field 'mSort'",
                RadiusTextView.class);
        target.mFinish = Utils.findRequiredViewAsType(source, R.id.finish, "field 'mFinish'",
                RadiusTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind finds target already null and throws instead of silently succeeding.
        FinderDetailAdapter.DetailItemHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fields drops the holder's references to the views, so they can be collected
        // along with the item layout.
        target.mCover = null;
        target.mTitle = null;
        target.mDesc = null;
        target.mSort = null;
        target.mFinish = null;
    }
}
