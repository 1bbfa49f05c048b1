/*
 * Connects HorizontalScrollVH's title, func and recyclerView fields to the inflated views and
 * forwards debounced func taps to the holder's func method; unbind undoes the wiring once.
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

public class HorizontalScrollVH_ViewBinding implements Unbinder {
  private HorizontalScrollVH target;

  /**
   * Remembered so unbind can detach the click listener.
   */
  private View clickView;

  @UiThread
  public HorizontalScrollVH_ViewBinding(final HorizontalScrollVH target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    View clickSource;
    clickSource = Utils.findRequiredView(source, R.id.func, "field 'func' and method 'func'");
    target.func = Utils.castView(clickSource, R.id.func, "field 'func'", TextView.class);
    this.clickView = clickSource;
    // The debouncing listener drops taps that come in quick succession, so a rapid double tap does
    // not open the page twice.
    clickSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.func();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HorizontalScrollVH target = this.target;
    // Throws on a second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.func = null;
    target.recyclerView = null;

    clickView.setOnClickListener(null);
    clickView = null;
  }
}
