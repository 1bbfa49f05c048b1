/*
 * Connects the two-column child tile holder to its layout. The constructor fills cover, title and
 * the RadiusTextView sort badge from the item view, and unbind nulls all three once.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;

public class BookGridColumn2ChildVH_ViewBinding implements Unbinder {
  private BookGridColumn2ChildVH target;

  @UiThread
  public BookGridColumn2ChildVH_ViewBinding(BookGridColumn2ChildVH target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // As with the other required lookups, this throws if the sort view is missing or is not a
    // RadiusTextView, so the 2x2 child layout must provide it.
    target.sort = Utils.findRequiredViewAsType(source, R.id.sort, "field 'sort'", RadiusTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookGridColumn2ChildVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first means a second unbind fails the check above instead of clearing fields
    // again.
    this.target = null;

    target.cover = null;
    target.title = null;
    target.sort = null;
  }
}
