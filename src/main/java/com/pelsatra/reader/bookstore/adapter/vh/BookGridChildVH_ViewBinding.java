/*
 * Connects the plain book tile holder to its layout. The constructor looks up the required cover
 * and title views and assigns them to the holder, and unbind clears them.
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

public class BookGridChildVH_ViewBinding implements Unbinder {
  private BookGridChildVH target;

  @UiThread
  public BookGridChildVH_ViewBinding(BookGridChildVH target, View source) {
    this.target = target;

    // Both lookups throw if the id is absent or the view has another type, so the grid item layout
    // must define both cover and title.
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookGridChildVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw "Bindings already cleared." rather than
    // clearing twice.
    this.target = null;

    target.cover = null;
    target.title = null;
  }
}
