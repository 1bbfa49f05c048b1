/*
 * Fills the six view fields of a recommendation row holder from its row view and clears them again
 * on unbind. Every lookup throws if the id is missing or the view has another class, and unbind
 * works once; a second call throws because target is already null.
 */
package com.pelsatra.reader.bookdetail.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;

/**
 * Binds DetailViewHolder's views by id. Every lookup is required.
 */
public class DetailRecAdapter$DetailViewHolder_ViewBinding implements Unbinder {
  private DetailRecAdapter.DetailViewHolder target;

  @UiThread
  public DetailRecAdapter$DetailViewHolder_ViewBinding(DetailRecAdapter.DetailViewHolder target, View source) {
    this.target = target;

    target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDesc'", TextView.class);
    // The status layout is kept as a plain View, so its class is not checked.
    target.mBookStatusLayout = Utils.findRequiredView(source, R.id.bookStatusLayout, "field 'mBookStatusLayout'");
    target.mSort = Utils.findRequiredViewAsType(source, R.id.sort, "field 'mSort'", RadiusTextView.class);
    target.mFinish = Utils.findRequiredViewAsType(source, R.id.finish, "field 'mFinish'", RadiusTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailRecAdapter.DetailViewHolder target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCover = null;
    target.mTitle = null;
    target.mDesc = null;
    target.mBookStatusLayout = null;
    target.mSort = null;
    target.mFinish = null;
  }
}
