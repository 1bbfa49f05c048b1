/*
 * Fills and later clears the four view fields of a FinderInfoAdapter.TextViewHolder, the row
 * holder without a cover image. The constructor looks each view up by id under source and assigns
 * it; unbind nulls the held target first, then the four fields.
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

public class FinderInfoAdapter$TextViewHolder_ViewBinding implements Unbinder {
  private FinderInfoAdapter.TextViewHolder target;

  @UiThread
  public FinderInfoAdapter$TextViewHolder_ViewBinding(FinderInfoAdapter.TextViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup fails with an error naming the quoted field if the id is absent or the
    // view has another class.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mType = Utils.findRequiredViewAsType(source, R.id.type, "field 'mType'", ImageView.class);
    target.mAuthor = Utils.findRequiredViewAsType(source, R.id.author, "field 'mAuthor'", TextView.class);
    target.mRankP = Utils.findRequiredViewAsType(source, R.id.rank_p, "field 'mRankP'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FinderInfoAdapter.TextViewHolder target = this.target;
    // Calling unbind twice throws here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mType = null;
    target.mAuthor = null;
    target.mRankP = null;
  }
}
