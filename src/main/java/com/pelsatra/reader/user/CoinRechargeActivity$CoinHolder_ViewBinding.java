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
 * Binds one recharge rule cell: coin and price labels and the selectable frame.
 */
public class CoinRechargeActivity$CoinHolder_ViewBinding implements Unbinder {
  private CoinRechargeActivity.CoinHolder target;

  @UiThread
  public CoinRechargeActivity$CoinHolder_ViewBinding(CoinRechargeActivity.CoinHolder target, View source) {
    this.target = target;

    target.mCoin = Utils.findRequiredViewAsType(source, R.id.coin, "field 'mCoin'", TextView.class);
    target.mMoney = Utils.findRequiredViewAsType(source, R.id.money, "field 'mMoney'", TextView.class);
    target.mFrame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'mFrame'", RadiusLinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoinRechargeActivity.CoinHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoin = null;
    target.mMoney = null;
    target.mFrame = null;
  }
}
