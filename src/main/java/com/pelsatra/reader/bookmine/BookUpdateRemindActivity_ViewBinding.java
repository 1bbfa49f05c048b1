/*
 * Connects BookUpdateRemindActivity to its layout. The constructor lets the base class bind first,
 * then looks up the RecyclerView by id and assigns it to the activity's field. unbind clears that
 * field before the base unbind, and calling unbind a second time throws IllegalStateException.
 */
package com.pelsatra.reader.bookmine;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;

public class BookUpdateRemindActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BookUpdateRemindActivity target;

  @UiThread
  public BookUpdateRemindActivity_ViewBinding(BookUpdateRemindActivity target) {
    // With only an activity given, the window's decor view is the root searched for views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookUpdateRemindActivity_ViewBinding(BookUpdateRemindActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BookUpdateRemindActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
