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
 * Binds the header row of the topic page: the head image, the description text and the layout
 * that holds it. Every lookup is required.
 */
public class FinderDetailAdapter$DetailItemHeadHolder_ViewBinding implements Unbinder {
  private FinderDetailAdapter.DetailItemHeadHolder target;

  @UiThread
  public FinderDetailAdapter$DetailItemHeadHolder_ViewBinding(FinderDetailAdapter.DetailItemHeadHolder target, View source) {
    this.target = target;

    target.mHeadImageView = Utils.findRequiredViewAsType(source, R.id.HeadImageView, "field 'mHeadImageView'", ImageView.class);
    target.mHeadDesc = Utils.findRequiredViewAsType(source, R.id.HeadDesc, "field 'mHeadDesc'", TextView.class);
    // The layout is held as a plain View, so no cast is needed.
    target.mDescLayout = Utils.findRequiredView(source, R.id.DescLayout, "field 'mDescLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FinderDetailAdapter.DetailItemHeadHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeadImageView = null;
    target.mHeadDesc = null;
    target.mDescLayout = null;
  }
}
