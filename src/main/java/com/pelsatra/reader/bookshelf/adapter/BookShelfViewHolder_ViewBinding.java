/*
 * Binds and unbinds the four view fields of a BookShelfViewHolder. The constructor looks up each
 * id in the source view and fails if a view is missing or has the wrong type. unbind sets the
 * fields back to null.
 */
package com.pelsatra.reader.bookshelf.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusCheckBox;
import com.pelsatra.reader.R;

public class BookShelfViewHolder_ViewBinding implements Unbinder {
  private BookShelfViewHolder target;

  @UiThread
  public BookShelfViewHolder_ViewBinding(BookShelfViewHolder target, View source) {
    this.target = target;

    target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
    target.mUpdate = Utils.findRequiredViewAsType(source, R.id.update, "field 'mUpdate'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.CheckBox, "field 'mCheckBox'", RadiusCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookShelfViewHolder target = this.target;
    // unbind may run only once; a second call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCover = null;
    target.mUpdate = null;
    target.mTitle = null;
    target.mCheckBox = null;
  }
}
