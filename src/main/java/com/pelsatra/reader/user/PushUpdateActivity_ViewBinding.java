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
 * Binds PushUpdateActivity's open-all / close-all toggles and the list.
 */
public class PushUpdateActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PushUpdateActivity target;

  private View openAllView;

  private View closeAllView;

  @UiThread
  public PushUpdateActivity_ViewBinding(PushUpdateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PushUpdateActivity_ViewBinding(final PushUpdateActivity target, View source) {
    super(target, source);

    this.target = target;

    View view = Utils.findRequiredView(source, R.id.openAll, "field 'mOpenAll' and method 'onOpenAllClick'");
    target.mOpenAll = Utils.castView(view, R.id.openAll, "field 'mOpenAll'", TextView.class);
    openAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenAllClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.closeAll, "field 'mCloseAll' and method 'onCloseAllClick'");
    target.mCloseAll = Utils.castView(view, R.id.closeAll, "field 'mCloseAll'", TextView.class);
    closeAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseAllClick();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PushUpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOpenAll = null;
    target.mCloseAll = null;
    target.mRecyclerView = null;

    openAllView.setOnClickListener(null);
    openAllView = null;
    closeAllView.setOnClickListener(null);
    closeAllView = null;

    super.unbind();
  }
}
