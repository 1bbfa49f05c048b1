/*
 * Attaches HorizontalScrollChildVH's cover and title fields to the matching views of the inflated
 * cell, and clears them again on unbind.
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

public class HorizontalScrollChildVH_ViewBinding implements Unbinder {
  private HorizontalScrollChildVH target;

  @UiThread
  public HorizontalScrollChildVH_ViewBinding(HorizontalScrollChildVH target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HorizontalScrollChildVH target = this.target;
    // Guards against unbinding twice; the second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.title = null;
  }
}
