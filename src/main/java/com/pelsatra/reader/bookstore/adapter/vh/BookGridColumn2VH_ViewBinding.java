/*
 * Connects the two-column section holder to its layout. The constructor binds the title, the
 * "more" link and the grid, and routes link clicks to the holder's func. unbind nulls the fields
 * and detaches that listener, once only.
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

public class BookGridColumn2VH_ViewBinding implements Unbinder {
  private BookGridColumn2VH target;

  private View funcView;

  @UiThread
  public BookGridColumn2VH_ViewBinding(final BookGridColumn2VH target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    View view;
    // The link view is looked up once and serves both as the func field and as the click source.
    // It is kept in funcView so unbind can remove the listener later.
    view = Utils.findRequiredView(source, R.id.func, "field 'func' and method 'func'");
    target.func = Utils.castView(view, R.id.func, "field 'func'", TextView.class);
    funcView = view;
    // ButterKnife's debouncing listener ignores a click that follows too soon after another, then
    // calls the holder's func.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.func();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookGridColumn2VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.func = null;
    target.recyclerView = null;

    // The anonymous listener captures target, so clearing it from the view releases the holder
    // along with the other references.
    funcView.setOnClickListener(null);
    funcView = null;
  }
}
