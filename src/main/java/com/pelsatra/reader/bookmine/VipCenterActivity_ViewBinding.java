/*
 * Binds the VIP center screen's views to fields of VipCenterActivity and sends their clicks to it,
 * in the form the ButterKnife library expects. The constructor first lets BaseActivity_ViewBinding
 * bind its own views. It then looks up each view by id in source, fills nine typed fields on the
 * activity and gives eleven views a debouncing click listener, each of which calls onViewClicked.
 * Each clickable view is also kept in a field here so that unbind can detach its listener; unbind
 * may run only once.
 */
package com.pelsatra.reader.bookmine;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusCheckBox;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;

public class VipCenterActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * The activity whose fields get filled. unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  private VipCenterActivity target;

  /**
   * These views are kept only so unbind can remove the click listeners set in the constructor.
   * Some are also stored in activity fields; the rest, such as the back button, have no field.
   */
  private View imgVipHeadView;
  private View tvUserNickNameView;
  private View tvVipAndAutoPayView;
  private View imgBackView;
  private View tvBuyRecordView;
  private View rlWxPayView;
  private View rlAliPayView;
  private View btnNowOpenView;
  private View rlVipServiceAgreeView;
  private View rlAutoPayAgreeView;
  private View rlFeedbackView;

  @UiThread
  public VipCenterActivity_ViewBinding(VipCenterActivity target) {
    // Binds against the window's decor view, so any id in the activity's content layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VipCenterActivity_ViewBinding(final VipCenterActivity target, View source) {
    // The base binding runs first, so the views it handles are set before this class adds its own.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the quoted field if the id is
    // absent from source or the view is of another class. A layout missing any of these ids
    // therefore fails at bind time.
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", ScrollView.class);
    target.checkBoxWx = Utils.findRequiredViewAsType(source, R.id.checkBox_wx, "field 'checkBoxWx'", RadiusCheckBox.class);
    target.checkBoxAli = Utils.findRequiredViewAsType(source, R.id.checkBox_ali, "field 'checkBoxAli'", RadiusCheckBox.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // Reused for every clickable view: each is found once, cast into an activity field if it has
    // one, saved in its own field for unbind, then given a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.img_vip_head, "field 'imgVipHead' and method 'onViewClicked'");
    target.imgVipHead = Utils.castView(view, R.id.img_vip_head, "field 'imgVipHead'", ImageView.class);
    imgVipHeadView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending,
    // so two quick taps reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All eleven views share this one handler, which gets the tapped view and has to tell them
        // apart, for example by id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_nick_name, "field 'tvUserNickName' and method 'onViewClicked'");
    target.tvUserNickName = Utils.castView(view, R.id.tv_user_nick_name, "field 'tvUserNickName'", TextView.class);
    tvUserNickNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvVipLevel = Utils.findRequiredViewAsType(source, R.id.tv_vip_level, "field 'tvVipLevel'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_vip_and_auto_pay, "field 'tvVipAndAutoPay' and method 'onViewClicked'");
    target.tvVipAndAutoPay = Utils.castView(view, R.id.tv_vip_and_auto_pay, "field 'tvVipAndAutoPay'", TextView.class);
    tvVipAndAutoPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // From here on the views are bound for their click only, so they get no activity field and the
    // description names just the method.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onViewClicked'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_buy_record, "method 'onViewClicked'");
    tvBuyRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wx_pay, "method 'onViewClicked'");
    rlWxPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_ali_pay, "method 'onViewClicked'");
    rlAliPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_now_open, "method 'onViewClicked'");
    btnNowOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_vip_service_agree, "method 'onViewClicked'");
    rlVipServiceAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_auto_pay_agree, "method 'onViewClicked'");
    rlAutoPayAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_feedback, "method 'onViewClicked'");
    rlFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Reads target into a local before clearing the field, so the activity's fields can still be
    // reset below.
    VipCenterActivity target = this.target;
    // A second unbind finds target null and throws here instead of reaching the view fields, which
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scroll = null;
    target.checkBoxWx = null;
    target.checkBoxAli = null;
    target.recyclerView = null;
    target.imgVipHead = null;
    target.tvUserNickName = null;
    target.tvVipLevel = null;
    target.tvTime = null;
    target.tvVipAndAutoPay = null;

    // Removing each listener drops the anonymous class that holds the activity. Each view field is
    // nulled right after.
    imgVipHeadView.setOnClickListener(null);
    imgVipHeadView = null;
    tvUserNickNameView.setOnClickListener(null);
    tvUserNickNameView = null;
    tvVipAndAutoPayView.setOnClickListener(null);
    tvVipAndAutoPayView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    tvBuyRecordView.setOnClickListener(null);
    tvBuyRecordView = null;
    rlWxPayView.setOnClickListener(null);
    rlWxPayView = null;
    rlAliPayView.setOnClickListener(null);
    rlAliPayView = null;
    btnNowOpenView.setOnClickListener(null);
    btnNowOpenView = null;
    rlVipServiceAgreeView.setOnClickListener(null);
    rlVipServiceAgreeView = null;
    rlAutoPayAgreeView.setOnClickListener(null);
    rlAutoPayAgreeView = null;
    rlFeedbackView.setOnClickListener(null);
    rlFeedbackView = null;

    // The base class is unbound last, the reverse of the constructor, where it was bound first.
    super.unbind();
  }
}
