/*
 * Connects a ShieldAdapter row holder to its views. The constructor looks up the cover, check box
 * and title by id inside the row view and assigns them to the holder's fields, failing if a view
 * is absent or of the wrong type. unbind clears them again. The holder reference is kept until
 * unbind, which may be called only once.
 */
package com.pelsatra.reader.read.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusCheckBox;
import com.pelsatra.reader.R;
import com.pelsatra.reader.view.RadiusImageView;

public class ShieldAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private ShieldAdapter.MyViewHolder target;

  @UiThread
  public ShieldAdapter$MyViewHolder_ViewBinding(ShieldAdapter.MyViewHolder target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", RadiusImageView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.CheckBox, "field 'checkBox'", RadiusCheckBox.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShieldAdapter.MyViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.checkBox = null;
    target.title = null;
  }
}
