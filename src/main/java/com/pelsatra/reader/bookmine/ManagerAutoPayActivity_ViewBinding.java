/*
 * Binds ManagerAutoPayActivity's views and clicks. Five fields are looked up by id and stored in
 * the activity. The wx row, the ali row and the cancel button each get a DebouncingOnClickListener
 * that forwards the clicked view to onViewClicked. Those three click views are kept in fields so
 * unbind can remove their listeners. unbind nulls every bound field and listener before calling
 * the base unbind, and a second call throws IllegalStateException.
 */
package com.pelsatra.reader.bookmine;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusCheckBox;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;

public class ManagerAutoPayActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ManagerAutoPayActivity target;

  private View wxPayView;

  private View aliPayView;

  private View cancelAutoPayView;

  @UiThread
  public ManagerAutoPayActivity_ViewBinding(ManagerAutoPayActivity target) {
    // The decor view is the root that every lookup below searches.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManagerAutoPayActivity_ViewBinding(final ManagerAutoPayActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails when an id is missing or the view has another type; the string
    // names the field in that error.
    target.checkBoxWx = Utils.findRequiredViewAsType(source, R.id.checkBox_wx, "field 'checkBoxWx'", RadiusCheckBox.class);
    target.checkBoxAli = Utils.findRequiredViewAsType(source, R.id.checkBox_ali, "field 'checkBoxAli'", RadiusCheckBox.class);
    target.tvNowTime = Utils.findRequiredViewAsType(source, R.id.tv_now_time, "field 'tvNowTime'", TextView.class);
    target.tvNextPayTime = Utils.findRequiredViewAsType(source, R.id.tv_next_pay_time, "field 'tvNextPayTime'", TextView.class);
    target.tvPayMoney = Utils.findRequiredViewAsType(source, R.id.tv_pay_money, "field 'tvPayMoney'", TextView.class);
    // The click views are not stored in the activity; only onViewClicked sees them, and it
    // switches on getId.
    view = Utils.findRequiredView(source, R.id.rl_wx_pay, "method 'onViewClicked'");
    wxPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_ali_pay, "method 'onViewClicked'");
    aliPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancer_auto_pay, "method 'onViewClicked'");
    cancelAutoPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ManagerAutoPayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the check above.
    this.target = null;

    target.checkBoxWx = null;
    target.checkBoxAli = null;
    target.tvNowTime = null;
    target.tvNextPayTime = null;
    target.tvPayMoney = null;

    wxPayView.setOnClickListener(null);
    wxPayView = null;
    aliPayView.setOnClickListener(null);
    aliPayView = null;
    cancelAutoPayView.setOnClickListener(null);
    cancelAutoPayView = null;

    super.unbind();
  }
}
