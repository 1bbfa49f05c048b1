/*
 * Connects OnePlusColumn4VH to its layout when ButterKnife.bind runs in the holder. It looks up
 * the title, the more link, the featured-slot views and the grid by id, and assigns each to the
 * matching holder field. It also routes more-link clicks to the holder's func method. unbind nulls
 * every field it set, detaches the click listener and drops its own references; a second call
 * throws.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;

public class OnePlusColumn4VH_ViewBinding implements Unbinder {
    private OnePlusColumn4VH target;

    private View funcView;

    @UiThread
    public OnePlusColumn4VH_ViewBinding(final OnePlusColumn4VH target, View source) {
        this.target = target;

        View view;
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // The more link is looked up once and used for both the field and the click listener. The
        // description string names both uses and is the text reported if the id is missing.
        view = Utils.findRequiredView(source, R.id.func, "field 'func' and method 'func'");
        target.func = Utils.castView(view, R.id.func, "field 'func'", TextView.class);
        funcView = view;
        // Debounced: repeat taps that arrive before the first is handled are dropped, so one tap
        // opens one screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.func();
            }
        });
        // onePlus is bound as a plain View, since the holder only attaches a click listener to it.
        target.onePlus = Utils.findRequiredView(source, R.id.onePlus, "field 'onePlus'");
        target.plusCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'plusCover'", ImageView.class);
        target.plusName = Utils.findRequiredViewAsType(source, R.id.name, "field 'plusName'", TextView.class);
        target.plusDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'plusDesc'", TextView.class);
        // bookInfo is taken as a ViewGroup, and the holder only toggles its visibility as a whole.
        target.plusBookInfo = Utils.findRequiredViewAsType(source, R.id.bookInfo, "field 'plusBookInfo'", ViewGroup.class);
        target.plusRankH = Utils.findRequiredViewAsType(source, R.id.rank_h, "field 'plusRankH'", TextView.class);
        target.plusSort = Utils.findRequiredViewAsType(source, R.id.sort, "field 'plusSort'", RadiusTextView.class);
        target.plusFinish = Utils.findRequiredViewAsType(source, R.id.finish, "field 'plusFinish'", RadiusTextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OnePlusColumn4VH target = this.target;
        // Guards against a second unbind. target is cleared before the fields, so any later call
        // trips this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.func = null;
        target.onePlus = null;
        target.plusCover = null;
        target.plusName = null;
        target.plusDesc = null;
        target.plusBookInfo = null;
        target.plusRankH = null;
        target.plusSort = null;
        target.plusFinish = null;
        target.recyclerView = null;

        // Uses the kept funcView, because target.func was nulled just above.
        funcView.setOnClickListener(null);
        funcView = null;
    }
}
