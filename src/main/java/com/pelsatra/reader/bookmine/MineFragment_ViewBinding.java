/*
 * Binds MineFragment's views and click handlers to its layout, then releases them again. The
 * constructor looks up each view by id in the fragment's root view and stores the result in the
 * fragment's fields. Clickable views also get a debouncing listener that forwards the click to
 * either target.onViewClicked or target.onClickOnAd. Every clickable view is also kept in a field
 * here, so that unbind can detach its listener later. unbind must be called at most once; it
 * clears the fragment's fields, removes all 15 listeners and then lets the base binding release
 * its own views.
 */
package com.pelsatra.reader.bookmine;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseFragment_ViewBinding;
import com.pelsatra.reader.view.NoPaddingTextView;

public class MineFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Holds the fragment only between construction and unbind; null afterwards, which is how unbind
   * detects a second call.
   */
  private MineFragment target;

  /**
   * This field and the other 14 View fields keep each view that got a click listener, so unbind
   * can reach them. For six of them the fragment has no field of its own, so these are the only
   * remaining references.
   */
  private View loginInfoView;

  private View vipView;

  private View outAdView;

  private View outLoginView;

  private View vipCenterView;

  private View readRecordView;

  private View versionCheckView;

  private View displaySettingView;

  private View moreSettingView;

  private View bookCoinView;

  private View updateRemindView;

  private View readLikeView;

  private View feedbackView;

  private View bindingPhoneView;

  private View bindingWxView;

  /**
   * Runs on the UI thread, with source as the root view of the fragment's layout. Every id looked
   * up below must exist in that layout. Otherwise the ButterKnife lookup throws while binding, and
   * the description string is used in the message.
   */
  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_login_info, "field 'rlLoginInfo' and method 'onViewClicked'");
    // castView checks that the found view is a RelativeLayout and throws naming 'rlLoginInfo' if
    // it is not; the same view is reused for the listener, so the id is looked up only once.
    target.rlLoginInfo = Utils.castView(view, R.id.rl_login_info, "field 'rlLoginInfo'", RelativeLayout.class);
    loginInfoView = view;
    // The ButterKnife debouncing listener ignores a repeat click that arrives before it re-enables
    // itself on the main thread, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views with no click handler use findRequiredViewAsType, which does the lookup and the type
    // check in one call.
    target.scrollMine = Utils.findRequiredViewAsType(source, R.id.scroll_mine, "field 'scrollMine'", ScrollView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.imgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'imgHead'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_vip, "field 'imgVip' and method 'onViewClicked'");
    target.imgVip = Utils.castView(view, R.id.img_vip, "field 'imgVip'", ImageView.class);
    vipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", NoPaddingTextView.class);
    target.tvNoLogin = Utils.findRequiredViewAsType(source, R.id.tv_no_login, "field 'tvNoLogin'", TextView.class);
    target.tvNotVip = Utils.findRequiredViewAsType(source, R.id.tv_not_vip, "field 'tvNotVip'", TextView.class);
    target.tvNowOpen = Utils.findRequiredViewAsType(source, R.id.tv_now_open, "field 'tvNowOpen'", RadiusTextView.class);
    target.tvBookCoinCount = Utils.findRequiredViewAsType(source, R.id.tv_book_coin_count, "field 'tvBookCoinCount'", TextView.class);
    target.tvReadTime = Utils.findRequiredViewAsType(source, R.id.tv_read_time, "field 'tvReadTime'", TextView.class);
    target.tvPhoneNum = Utils.findRequiredViewAsType(source, R.id.tv_phone_num, "field 'tvPhoneNum'", TextView.class);
    target.tvWxNum = Utils.findRequiredViewAsType(source, R.id.tv_wx_num, "field 'tvWxNum'", TextView.class);
    target.tvBindingPhone = Utils.findRequiredViewAsType(source, R.id.tv_binding_phone, "field 'tvBindingPhone'", TextView.class);
    // The phone and WeChat buttons are only fields; taps on them are handled by the enclosing rows
    // rl_binding_phone and rl_binding_wx, bound further down.
    target.btnBindingPhone = Utils.findRequiredViewAsType(source, R.id.btn_binding_phone, "field 'btnBindingPhone'", TextView.class);
    target.tvBindingWx = Utils.findRequiredViewAsType(source, R.id.tv_binding_wx, "field 'tvBindingWx'", TextView.class);
    target.btnBindingWx = Utils.findRequiredViewAsType(source, R.id.btn_binding_wx, "field 'btnBindingWx'", TextView.class);
    // This ad row goes to onClickOnAd rather than onViewClicked, like the five settings rows bound
    // from rl_vip_center onward.
    view = Utils.findRequiredView(source, R.id.rl_out_ad, "field 'rlOutAd' and method 'onClickOnAd'");
    target.rlOutAd = Utils.castView(view, R.id.rl_out_ad, "field 'rlOutAd'", RelativeLayout.class);
    outAdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOnAd(v);
      }
    });
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartRefreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    target.tvReadRecord = Utils.findRequiredViewAsType(source, R.id.tv_read_record, "field 'tvReadRecord'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_out_login, "field 'btnOutLogin' and method 'onViewClicked'");
    target.btnOutLogin = Utils.castView(view, R.id.btn_out_login, "field 'btnOutLogin'", TextView.class);
    outLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llReadInfo = Utils.findRequiredViewAsType(source, R.id.ll_read_info, "field 'llReadInfo'", LinearLayout.class);
    target.txtRewardAdTip = Utils.findRequiredViewAsType(source, R.id.txt_reward_ad_tip, "field 'txtRewardAdTip'", TextView.class);
    // From here on, rows are bound only for their click, with no field on the fragment. The
    // fragment is handed v, the clicked view, which is the only thing that tells these shared
    // handlers which row was tapped.
    view = Utils.findRequiredView(source, R.id.rl_vip_center, "method 'onClickOnAd'");
    vipCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOnAd(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_read_record, "method 'onClickOnAd'");
    readRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOnAd(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_version_check, "method 'onClickOnAd'");
    versionCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOnAd(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_display_setting, "method 'onClickOnAd'");
    displaySettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOnAd(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_more_setting, "method 'onClickOnAd'");
    moreSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOnAd(v);
      }
    });
    // The remaining six rows go back to onViewClicked, which therefore receives nine different
    // views in all.
    view = Utils.findRequiredView(source, R.id.rl_book_coin, "method 'onViewClicked'");
    bookCoinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_book_update_remind, "method 'onViewClicked'");
    updateRemindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_read_like, "method 'onViewClicked'");
    readLikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_feedback, "method 'onViewClicked'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_binding_phone, "method 'onViewClicked'");
    bindingPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_binding_wx, "method 'onViewClicked'");
    bindingWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Tears down in a fixed order: first the guard, then the fragment fields, then the listeners,
   * then the base class. A second call throws instead of failing on the already-null view fields.
   */
  @Override
  public void unbind() {
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest of the work, so that any later call stops at the guard above.
    this.target = null;

    // Nulling the fields drops the fragment's references to views of a layout that is being torn
    // down, so the fragment no longer holds on to them.
    target.rlLoginInfo = null;
    target.scrollMine = null;
    target.tvVersion = null;
    target.imgHead = null;
    target.imgVip = null;
    target.tvUserName = null;
    target.tvNoLogin = null;
    target.tvNotVip = null;
    target.tvNowOpen = null;
    target.tvBookCoinCount = null;
    target.tvReadTime = null;
    target.tvPhoneNum = null;
    target.tvWxNum = null;
    target.tvBindingPhone = null;
    target.btnBindingPhone = null;
    target.tvBindingWx = null;
    target.btnBindingWx = null;
    target.rlOutAd = null;
    target.smartRefreshLayout = null;
    target.tvReadRecord = null;
    target.btnOutLogin = null;
    target.llReadInfo = null;
    target.txtRewardAdTip = null;

    // Removing each listener ends the views' link back to the fragment through the anonymous
    // listeners. This step relies on the constructor having set all 15 view fields.
    loginInfoView.setOnClickListener(null);
    loginInfoView = null;
    vipView.setOnClickListener(null);
    vipView = null;
    outAdView.setOnClickListener(null);
    outAdView = null;
    outLoginView.setOnClickListener(null);
    outLoginView = null;
    vipCenterView.setOnClickListener(null);
    vipCenterView = null;
    readRecordView.setOnClickListener(null);
    readRecordView = null;
    versionCheckView.setOnClickListener(null);
    versionCheckView = null;
    displaySettingView.setOnClickListener(null);
    displaySettingView = null;
    moreSettingView.setOnClickListener(null);
    moreSettingView = null;
    bookCoinView.setOnClickListener(null);
    bookCoinView = null;
    updateRemindView.setOnClickListener(null);
    updateRemindView = null;
    readLikeView.setOnClickListener(null);
    readLikeView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    bindingPhoneView.setOnClickListener(null);
    bindingPhoneView = null;
    bindingWxView.setOnClickListener(null);
    bindingWxView = null;

    // Called last, so the base class releases its bindings only after this subclass is done with
    // the shared target.
    super.unbind();
  }
}
