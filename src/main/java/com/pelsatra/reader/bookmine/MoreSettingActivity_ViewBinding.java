/*
 * Binds MoreSettingActivity's cache-size label and four clickable rows. Each row's debouncing
 * listener forwards to target.onViewClicked, whose @OnClick list names the same four ids. Views
 * are stored in fields so unbind can detach their listeners, and unbind must be called at most
 * once.
 */
package com.pelsatra.reader.bookmine;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;

public class MoreSettingActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MoreSettingActivity target;

  private View openPushView;

  private View cleanDiskView;

  private View reviseUserView;

  private View aboutUsView;

  @UiThread
  public MoreSettingActivity_ViewBinding(MoreSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreSettingActivity_ViewBinding(final MoreSettingActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tvCacheCount = Utils.findRequiredViewAsType(source, R.id.tv_cache_count, "field 'tvCacheCount'", TextView.class);
    // All four rows share onViewClicked, which tells them apart by view id; a repeat tap that
    // arrives before the listener re-enables itself is dropped.
    view = Utils.findRequiredView(source, R.id.rl_open_push, "method 'onViewClicked'");
    openPushView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_clean_disk, "method 'onViewClicked'");
    cleanDiskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_revise_user, "method 'onViewClicked'");
    reviseUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_about_us, "method 'onViewClicked'");
    aboutUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Clears the target first, so a second call throws on the guard. It then removes the four
   * listeners and finally calls the base unbind.
   */
  @Override
  public void unbind() {
    MoreSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCacheCount = null;

    openPushView.setOnClickListener(null);
    openPushView = null;
    cleanDiskView.setOnClickListener(null);
    cleanDiskView = null;
    reviseUserView.setOnClickListener(null);
    reviseUserView = null;
    aboutUsView.setOnClickListener(null);
    aboutUsView = null;

    super.unbind();
  }
}
