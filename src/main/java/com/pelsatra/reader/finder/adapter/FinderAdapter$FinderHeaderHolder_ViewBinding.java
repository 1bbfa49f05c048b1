/*
 * ButterKnife binder for the banner row. The constructor fills the holder's banner field from the
 * row's view, and unbind clears it again. unbind may run only once per binder; a second call
 * throws.
 */
package com.pelsatra.reader.finder.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;
import com.pelsatra.reader.view.AutoRollViewPager;

/**
 * Binds the banner of FinderHeaderHolder. The lookup is required.
 */
public class FinderAdapter$FinderHeaderHolder_ViewBinding implements Unbinder {
  private FinderAdapter.FinderHeaderHolder target;

  @UiThread
  public FinderAdapter$FinderHeaderHolder_ViewBinding(FinderAdapter.FinderHeaderHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if R.id.bannerView is absent from source or is not an
    // AutoRollViewPager. A layout without the banner therefore fails here, when the holder is
    // bound.
    target.mAutoRollBanner = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'mAutoRollBanner'", AutoRollViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FinderAdapter.FinderHeaderHolder target = this.target;
    // The first unbind nulled target, so a repeated call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAutoRollBanner = null;
  }
}
