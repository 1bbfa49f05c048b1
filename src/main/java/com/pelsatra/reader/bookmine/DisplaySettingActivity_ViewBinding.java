/*
 * Binds DisplaySettingActivity's views. The checkbox is looked up by id, cast to RadiusCheckBox
 * and stored in the activity. It and the close ad row each get a DebouncingOnClickListener that
 * forwards to onViewClicked. Both views are kept in fields so unbind can remove their listeners
 * and drop them.
 */
package com.pelsatra.reader.bookmine;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusCheckBox;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;

public class DisplaySettingActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DisplaySettingActivity target;

  /**
   * Kept so unbind can clear its listener; the same view is also stored in target.checkBox.
   */
  private View checkBoxView;

  private View closeAdView;

  @UiThread
  public DisplaySettingActivity_ViewBinding(DisplaySettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DisplaySettingActivity_ViewBinding(final DisplaySettingActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.checkBox, "field 'checkBox' and method 'onViewClicked'");
    target.checkBox = Utils.castView(view, R.id.checkBox, "field 'checkBox'", RadiusCheckBox.class);
    checkBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_close_ad, "method 'onViewClicked'");
    closeAdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DisplaySettingActivity target = this.target;
    // Because target is set to null on the first unbind, a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;

    checkBoxView.setOnClickListener(null);
    checkBoxView = null;
    closeAdView.setOnClickListener(null);
    closeAdView = null;

    super.unbind();
  }
}
