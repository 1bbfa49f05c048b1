/*
 * Connects a ReadEndActivity's view fields to the views in its layout and later detaches them. The
 * constructor looks up three required views under a root view and stores them, typed, in the
 * activity's fields. unbind clears those fields and then passes control to the base binding. The
 * constructor must run before unbind, and unbind can succeed only once.
 */
package com.pelsatra.reader.read;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;

public class ReadEndActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ReadEndActivity target;

  @UiThread
  public ReadEndActivity_ViewBinding(ReadEndActivity target) {
    // Uses the window's decor view as the root, so the lookups search the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadEndActivity_ViewBinding(ReadEndActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mFinish = Utils.findRequiredViewAsType(source, R.id.textView, "field 'mFinish'", TextView.class);
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.AdContainer, "field 'mAdContainer'", FrameLayout.class);
    target.mRecommendContainer = Utils.findRequiredViewAsType(source, R.id.recommendContainer, "field 'mRecommendContainer'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ReadEndActivity target = this.target;
    // The first call nulls target, so any later call fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFinish = null;
    target.mAdContainer = null;
    target.mRecommendContainer = null;

    super.unbind();
  }
}
