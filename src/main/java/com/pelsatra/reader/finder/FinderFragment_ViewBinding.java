/*
 * Connects FinderFragment's annotated fields and click methods to the views of a given root. The
 * constructor looks up each view by id and fails if any is missing. It wires the choose and search
 * views to FinderFragment.choose() and search() through debouncing click listeners. unbind
 * releases all of it exactly once.
 */
package com.pelsatra.reader.finder;

import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseFragment_ViewBinding;

public class FinderFragment_ViewBinding extends BaseFragment_ViewBinding {
    private FinderFragment target;

    /**
     * The clickable views are kept so unbind can remove their listeners after the fragment's own
     * fields are cleared.
     */
    private View chooseView;
    private View searchView;

    @UiThread
    public FinderFragment_ViewBinding(final FinderFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has a different type; the
        // text names the field in that error.
        target.layout = Utils.findRequiredViewAsType(source, R.id.aaa, "field 'layout'", ConstraintLayout.class);

        View mChooseView = Utils.findRequiredView(source, R.id.choose, "field 'tvChoose' and method 'choose'");
        target.tvChoose = Utils.castView(mChooseView, R.id.choose, "field 'tvChoose'", TextView.class);
        chooseView = mChooseView;
        // The debouncing listener ignores repeated clicks that arrive together, so the popup is
        // not opened twice by one tap.
        mChooseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.choose();
            }
        });

        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.RefreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_finder, "field 'mRecyclerView'", RecyclerView.class);

        View mSearchView = Utils.findRequiredView(source, R.id.search, "method 'search'");
        searchView = mSearchView;
        mSearchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.search();
            }
        });
    }

    @Override
    public void unbind() {
        FinderFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of running again.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layout = null;
        target.tvChoose = null;
        target.mRefreshLayout = null;
        target.mRecyclerView = null;

        chooseView.setOnClickListener(null);
        chooseView = null;
        searchView.setOnClickListener(null);
        searchView = null;

        // The base class is unbound last, after this class's own fields and listeners are
        // released.
        super.unbind();
    }
}
