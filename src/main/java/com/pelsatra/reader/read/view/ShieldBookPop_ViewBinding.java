/*
 * Wires a ShieldBookPop to its inflated content. The constructor assigns mJump and mRecyclerView
 * by id and attaches click listeners to the collect and close views that call collect and close.
 * It keeps those two views so unbind can detach their listeners. A lookup fails when an id is
 * missing or the view's type does not match. unbind clears the fields and listeners and throws if
 * called a second time.
 */
package com.pelsatra.reader.read.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;

public class ShieldBookPop_ViewBinding implements Unbinder {
  private ShieldBookPop target;

  private View viewCollect;

  private View viewClose;

  @UiThread
  public ShieldBookPop_ViewBinding(final ShieldBookPop target, View source) {
    this.target = target;

    View view;
    target.mJump = Utils.findRequiredViewAsType(source, R.id.rt_jump_shield, "field 'mJump'", RadiusTextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_shield, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.rv_collect_shield, "method 'collect'");
    viewCollect = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap on collect does not run
    // collect twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.collect();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close_shield, "method 'close'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShieldBookPop target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mJump = null;
    target.mRecyclerView = null;

    // Detaching the listeners stops later clicks from calling into the popup after unbind.
    viewCollect.setOnClickListener(null);
    viewCollect = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
