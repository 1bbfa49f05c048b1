/*
 * Fills BaseActivity's view fields from the base frame and clears them on unbind.
 * BaseActivity.onCreate calls ButterKnife.bind only after adding the content layout, so the views
 * searched here already exist.
 */
package com.pelsatra.reader.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;
import com.pelsatra.reader.view.TitleBar;

/**
 * Binds the views of the base frame (activity_base): title bar, loading and error overlays and the
 * retry button. Subclass bindings call this constructor first and unbind() last.
 */
public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    // The window's decor view is the search root, because setContentView has already put the base
    // frame into it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // Every lookup is required: a missing id throws with the field name in its message, so
    // activity_base must keep all six ids.
    target.mRootView = Utils.findRequiredView(source, R.id.BaseRoot, "field 'mRootView'");
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.BaseTitleBar, "field 'mTitleBar'", TitleBar.class);
    target.mContentView = Utils.findRequiredView(source, R.id.BaseContent, "field 'mContentView'");
    target.mLoadingView = Utils.findRequiredView(source, R.id.BaseLoading, "field 'mLoadingView'");
    target.mErrorView = Utils.findRequiredView(source, R.id.BaseError, "field 'mErrorView'");
    target.mRetryView = Utils.findRequiredView(source, R.id.BaseRetry, "field 'mRetryView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, BaseActivity's null checks (showTitleBar, the overlays) simply skip the cleared
    // views.
    target.mRootView = null;
    target.mTitleBar = null;
    target.mContentView = null;
    target.mLoadingView = null;
    target.mErrorView = null;
    target.mRetryView = null;
  }
}
