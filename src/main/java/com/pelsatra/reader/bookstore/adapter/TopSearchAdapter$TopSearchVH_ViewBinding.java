/*
 * Connects the top search row's view holder to its layout. The constructor looks up the required
 * search frame and stores it on the holder, and unbind clears it again.
 */
package com.pelsatra.reader.bookstore.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;

public class TopSearchAdapter$TopSearchVH_ViewBinding implements Unbinder {
  private TopSearchAdapter.TopSearchVH target;

  @UiThread
  public TopSearchAdapter$TopSearchVH_ViewBinding(TopSearchAdapter.TopSearchVH target, View source) {
    this.target = target;

    target.mSearch = Utils.findRequiredViewAsType(source, R.id.fm_search, "field 'mSearch'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopSearchAdapter.TopSearchVH target = this.target;
    // After the first unbind, target is already null, so a second call throws; each binding can be
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearch = null;
  }
}
