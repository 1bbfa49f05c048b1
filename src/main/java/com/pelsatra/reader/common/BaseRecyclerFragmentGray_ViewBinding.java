/*
 * Fills and clears the list fields of BaseRecyclerFragmentGray. The constructor binds the base
 * frame's views through super first, then the refresh layout and the list; unbind clears its own
 * fields before handing over to the base binding, the reverse of the binding order.
 */
package com.pelsatra.reader.common;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.pelsatra.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Binds the refresh layout and the list of BaseRecyclerFragmentGray on top of the base frame's
 * views.
 */
public class BaseRecyclerFragmentGray_ViewBinding extends BaseFragment_ViewBinding {
  private BaseRecyclerFragmentGray target;

  @UiThread
  public BaseRecyclerFragmentGray_ViewBinding(BaseRecyclerFragmentGray target, View source) {
    super(target, source);

    this.target = target;

    // These run inside ButterKnife.bind in onCreateView, so when onBaseViewsBound runs later both
    // fields are already set and its own lookups are skipped.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.RefreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BaseRecyclerFragmentGray target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;

    super.unbind();
  }
}
