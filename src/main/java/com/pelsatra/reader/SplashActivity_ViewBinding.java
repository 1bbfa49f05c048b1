/*
 * Binds the splash screen's ad container to SplashActivity.mAdContainer on top of the base
 * activity bindings. On unbind it clears that field before delegating to the base class, and a
 * second unbind throws IllegalStateException.
 */
package com.pelsatra.reader;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.pelsatra.reader.common.BaseActivity_ViewBinding;

public class SplashActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    // The base bindings are made first, while unbind below clears this class's field before
    // calling super.unbind.
    super(target, source);

    this.target = target;

    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.AdContainer, "field 'mAdContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdContainer = null;

    super.unbind();
  }
}
