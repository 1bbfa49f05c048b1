/*
 * Fills the five fields of a reading-history row holder from its row view; each lookup throws if
 * the id is missing or the class differs. unbind nulls them and works once, since a second call
 * finds target already null.
 */
package com.pelsatra.reader.bookshelf.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;

/**
 * Fills the five holder fields from the row view and nulls them again on unbind.
 */
public class ReadHistoryVH_ViewBinding implements Unbinder {
  private ReadHistoryVH target;

  @UiThread
  public ReadHistoryVH_ViewBinding(ReadHistoryVH target, View source) {
    this.target = target;

    target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    // mShelf is kept as a plain View, so its class is not checked.
    target.mShelf = Utils.findRequiredView(source, R.id.shelf, "field 'mShelf'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadHistoryVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind throws.
    this.target = null;

    target.mCover = null;
    target.mTitle = null;
    target.mProgress = null;
    target.mDate = null;
    target.mShelf = null;
  }
}
