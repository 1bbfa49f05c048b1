/*
 * Wires BookGridColumn4VH's title, func and recyclerView fields to views in the inflated row and
 * routes debounced taps on func to its func method; unbind reverses all of it exactly once.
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

public class BookGridColumn4VH_ViewBinding implements Unbinder {
  private BookGridColumn4VH target;

  /**
   * Kept so unbind can remove the listener it installed.
   */
  private View clickView;

  @UiThread
  public BookGridColumn4VH_ViewBinding(final BookGridColumn4VH target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    View clickSource;
    // Looked up once and used both for the field and as the click source; a missing view makes the
    // lookup throw.
    clickSource = Utils.findRequiredView(source, R.id.func, "field 'func' and method 'func'");
    target.func = Utils.castView(clickSource, R.id.func, "field 'func'", TextView.class);
    this.clickView = clickSource;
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
    BookGridColumn4VH target = this.target;
    // A second unbind fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.func = null;
    target.recyclerView = null;

    clickView.setOnClickListener(null);
    clickView = null;
  }
}
