/*
 * Connects MixedHorizontalScrollVH to its layout. ButterKnife.bind in the holder builds this
 * object, which looks up the title, the more link and the recycler view by id. It assigns them to
 * the holder's fields and routes more-link clicks to the holder's func method. unbind reverses
 * every assignment and may be called only once.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;

public class MixedHorizontalScrollVH_ViewBinding implements Unbinder {
    private MixedHorizontalScrollVH target;

    private View funcView;

    @UiThread
    public MixedHorizontalScrollVH_ViewBinding(final MixedHorizontalScrollVH target, View source) {
        this.target = target;

        View view;
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.func, "field 'func' and method 'func'");
        target.func = Utils.castView(view, R.id.func, "field 'func'", TextView.class);
        funcView = view;
        // The debouncing listener drops repeat clicks that arrive before the first has been
        // handled, so one tap starts one activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.func();
            }
        });
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MixedHorizontalScrollVH target = this.target;
        // A second unbind fails here, because target was cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.func = null;
        target.recyclerView = null;

        // funcView is kept so the listener can still be removed here after the holder's func field
        // has been nulled.
        funcView.setOnClickListener(null);
        funcView = null;
    }
}
