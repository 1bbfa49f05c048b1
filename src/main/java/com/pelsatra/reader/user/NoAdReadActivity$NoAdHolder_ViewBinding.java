package com.pelsatra.reader.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusLinearLayout;
import com.pelsatra.reader.R;

/**
 * Binds one ad-free plan cell: the selectable frame, price and days labels.
 */
public class NoAdReadActivity$NoAdHolder_ViewBinding implements Unbinder {
  private NoAdReadActivity.NoAdHolder target;

  @UiThread
  public NoAdReadActivity$NoAdHolder_ViewBinding(NoAdReadActivity.NoAdHolder target, View source) {
    this.target = target;

    target.mFrame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'mFrame'", RadiusLinearLayout.class);
    target.mMoney = Utils.findRequiredViewAsType(source, R.id.money, "field 'mMoney'", TextView.class);
    target.mFreeDay = Utils.findRequiredViewAsType(source, R.id.freeDay, "field 'mFreeDay'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoAdReadActivity.NoAdHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrame = null;
    target.mMoney = null;
    target.mFreeDay = null;
  }
}
