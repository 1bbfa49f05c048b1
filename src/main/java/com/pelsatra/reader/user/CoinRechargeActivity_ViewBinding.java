package com.pelsatra.reader.user;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;

/**
 * Binds CoinRechargeActivity's rule grid, balance label and the two pay buttons.
 */
public class CoinRechargeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private CoinRechargeActivity target;

  private View wxView;

  private View aliView;

  @UiThread
  public CoinRechargeActivity_ViewBinding(CoinRechargeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CoinRechargeActivity_ViewBinding(final CoinRechargeActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mBanlance = Utils.findRequiredViewAsType(source, R.id.mybanlance, "field 'mBanlance'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.Wx, "method 'Wx'");
    wxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Wx();
      }
    });
    view = Utils.findRequiredView(source, R.id.Ali, "method 'ali'");
    aliView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ali();
      }
    });
  }

  @Override
  public void unbind() {
    CoinRechargeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBanlance = null;

    wxView.setOnClickListener(null);
    wxView = null;
    aliView.setOnClickListener(null);
    aliView = null;

    super.unbind();
  }
}
