/*
 * Connects the ranked 1x4 book tile holder to its layout. The constructor fills the cover, title,
 * rank and text fields from the item view, and unbind clears all four exactly once.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;

public class BookGridChildVH1X4_ViewBinding implements Unbinder {
    private BookGridChildVH1X4 target;

    @UiThread
    public BookGridChildVH1X4_ViewBinding(BookGridChildVH1X4 target, View source) {
        this.target = target;

        // Each lookup is a required one. If an id is missing or the view has a different type, it
        // throws, so the 1x4 layout must contain all four views.
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.rank_h = Utils.findRequiredViewAsType(source, R.id.rank_h, "field 'rank_h'", TextView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookGridChildVH1X4 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is nulled before the fields are cleared, so a repeated unbind hits the check
        // above and throws instead of running twice.
        this.target = null;

        target.cover = null;
        target.title = null;
        target.rank_h = null;
        target.textView =null;
    }
}
