/*
 * Fills the five view fields of a FinderInfoAdapter.LeftImgViewHolder from its row layout and
 * empties them again. The constructor finds title, type, author, rank_p and cover by id under
 * source and assigns them to the holder; unbind drops its held target before nulling the same
 * fields.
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
import com.pelsatra.reader.view.RadiusImageView;

public class FinderInfoAdapter$LeftImgViewHolder_ViewBinding implements Unbinder {
  private FinderInfoAdapter.LeftImgViewHolder target;

  @UiThread
  public FinderInfoAdapter$LeftImgViewHolder_ViewBinding(FinderInfoAdapter.LeftImgViewHolder target,
      View source) {
    this.target = target;

    // A missing id, or a view of another class, stops binding with an error that names the quoted
    // field.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mType = Utils.findRequiredViewAsType(source, R.id.type, "field 'mType'", ImageView.class);
    target.mAuthor = Utils.findRequiredViewAsType(source, R.id.author, "field 'mAuthor'", TextView.class);
    target.mRankP = Utils.findRequiredViewAsType(source, R.id.rank_p, "field 'mRankP'", TextView.class);
    target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", RadiusImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FinderInfoAdapter.LeftImgViewHolder target = this.target;
    // Only one unbind per binding: a repeat call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mType = null;
    target.mAuthor = null;
    target.mRankP = null;
    target.mCover = null;
  }
}
