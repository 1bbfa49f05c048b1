/*
 * Fills the seven view fields of a FinderInfoAdapter.ThreeImgViewHolder from its row layout and
 * clears them again. The constructor looks up the title, type, author and rank_p views, then three
 * covers, by id under source; unbind detaches the target and nulls all seven fields, and it may
 * run once per binding.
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

public class FinderInfoAdapter$ThreeImgViewHolder_ViewBinding implements Unbinder {
  private FinderInfoAdapter.ThreeImgViewHolder target;

  @UiThread
  public FinderInfoAdapter$ThreeImgViewHolder_ViewBinding(
      FinderInfoAdapter.ThreeImgViewHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mType = Utils.findRequiredViewAsType(source, R.id.type, "field 'mType'", ImageView.class);
    target.mAuthor = Utils.findRequiredViewAsType(source, R.id.author, "field 'mAuthor'", TextView.class);
    target.mRankP = Utils.findRequiredViewAsType(source, R.id.rank_p, "field 'mRankP'", TextView.class);
    // cover1, cover2 and cover3 map in order onto mCover1 to mCover3, which the adapter fills from
    // images 0, 1 and 2; a missing id fails with an error naming the quoted field.
    target.mCover1 = Utils.findRequiredViewAsType(source, R.id.cover1, "field 'mCover1'", RadiusImageView.class);
    target.mCover2 = Utils.findRequiredViewAsType(source, R.id.cover2, "field 'mCover2'", RadiusImageView.class);
    target.mCover3 = Utils.findRequiredViewAsType(source, R.id.cover3, "field 'mCover3'", RadiusImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FinderInfoAdapter.ThreeImgViewHolder target = this.target;
    // A repeated unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mType = null;
    target.mAuthor = null;
    target.mRankP = null;
    target.mCover1 = null;
    target.mCover2 = null;
    target.mCover3 = null;
  }
}
