/*
 * Connects the UpdateInfoActivity layout to the activity. The constructor looks up three views
 * into the activity's fields and hooks the head, nickname and submit rows to their click handlers
 * through debouncing listeners, which ignore rapid repeat taps. unbind reverses this by clearing
 * those fields and listeners, and it may run only once per binding.
 */
package com.pelsatra.reader.user;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;
import com.pelsatra.reader.view.RadiusImageView;

public class UpdateInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
  private UpdateInfoActivity target;

  /**
   * Kept so that unbind can detach their listeners.
   */
  private View headItemView;
  private View nickNameItemView;
  private View submitView;

  @UiThread
  public UpdateInfoActivity_ViewBinding(UpdateInfoActivity target) {
    // With no explicit root, views are looked up in the window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateInfoActivity_ViewBinding(final UpdateInfoActivity target, View source) {
    // The superclass binds its views first.
    super(target, source);

    this.target = target;

    // Required lookups fail with the given field or method description if the id is missing or the
    // view has the wrong type.
    target.tvUid = Utils.findRequiredViewAsType(source, R.id.tv_uid, "field 'tvUid'", TextView.class);
    target.mHead = Utils.findRequiredViewAsType(source, R.id.head, "field 'mHead'", RadiusImageView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'mNickName'", TextView.class);

    headItemView = Utils.findRequiredView(source, R.id.headItem, "method 'onHeadItemClick'");
    headItemView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHeadItemClick();
      }
    });
    nickNameItemView = Utils.findRequiredView(source, R.id.nickNameItem, "method 'onNickNameItemClick'");
    nickNameItemView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNickNameItemClick();
      }
    });
    submitView = Utils.findRequiredView(source, R.id.submit, "method 'onSubmitClick'");
    submitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmitClick();
      }
    });
  }

  @Override
  public void unbind() {
    UpdateInfoActivity target = this.target;
    // A second unbind throws, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvUid = null;
    target.mHead = null;
    target.mNickName = null;

    // Removing the listeners stops these views from keeping a reference to the activity.
    headItemView.setOnClickListener(null);
    headItemView = null;
    nickNameItemView.setOnClickListener(null);
    nickNameItemView = null;
    submitView.setOnClickListener(null);
    submitView = null;

    super.unbind();
  }
}
