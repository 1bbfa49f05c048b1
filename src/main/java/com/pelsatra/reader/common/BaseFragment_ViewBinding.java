package com.pelsatra.reader.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;

/**
 * Binds the views of the fragment base frame (fragment_base): error view, loading overlay and the
 * retry button. Subclass bindings call this constructor first and unbind() last.
 */
public class BaseFragment_ViewBinding implements Unbinder {
  private BaseFragment target;

  @UiThread
  public BaseFragment_ViewBinding(BaseFragment target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredView(source, R.id.BaseError, "field 'mEmptyView'");
    target.mLoadingView = Utils.findRequiredView(source, R.id.BaseLoading, "field 'mLoadingView'");
    target.mRetryView = Utils.findRequiredView(source, R.id.BaseRetry, "field 'mRetryView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mLoadingView = null;
    target.mRetryView = null;
  }
}
