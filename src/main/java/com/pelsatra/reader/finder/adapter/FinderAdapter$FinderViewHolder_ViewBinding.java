/*
 * Fills a feed row's cover, title and desc fields from its view when the holder is built. unbind
 * nulls them again, so the holder stops keeping the views; it may be called only once.
 */
package com.pelsatra.reader.finder.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;

/**
 * Binds FinderViewHolder's cover, title and desc. Every lookup is required.
 */
public class FinderAdapter$FinderViewHolder_ViewBinding implements Unbinder {
  private FinderAdapter.FinderViewHolder target;

  @UiThread
  public FinderAdapter$FinderViewHolder_ViewBinding(FinderAdapter.FinderViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from source or the view has another type. The quoted
    // field name is what that error message names.
    target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FinderAdapter.FinderViewHolder target = this.target;
    // Set to null by the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCover = null;
    target.mTitle = null;
    target.mDesc = null;
  }
}
