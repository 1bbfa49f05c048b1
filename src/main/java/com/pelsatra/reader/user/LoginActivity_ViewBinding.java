package com.pelsatra.reader.user;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;
import com.pelsatra.reader.view.PowerEditText;

/**
 * Binds LoginActivity's phone and code inputs, the send-code / login buttons, the countdown
 * label and the WeChat login entry.
 */
public class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LoginActivity target;

  private View sendCodeView;

  private View bindView;

  private View thirdPartBindingView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mPhone = Utils.findRequiredViewAsType(source, R.id.Phone, "field 'mPhone'", PowerEditText.class);
    target.mCode = Utils.findRequiredViewAsType(source, R.id.Code, "field 'mCode'", EditText.class);
    View view = Utils.findRequiredView(source, R.id.Bind, "field 'mBind' and method 'Bind'");
    target.mBind = Utils.castView(view, R.id.Bind, "field 'mBind'", TextView.class);
    bindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Bind();
      }
    });
    view = Utils.findRequiredView(source, R.id.SendCode, "field 'mSendCode' and method 'SendCode'");
    target.mSendCode = Utils.castView(view, R.id.SendCode, "field 'mSendCode'", TextView.class);
    sendCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.SendCode();
      }
    });
    target.mCountDown = Utils.findRequiredViewAsType(source, R.id.CountDown, "field 'mCountDown'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ThirdPartBinding, "method 'wx'");
    thirdPartBindingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wx();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhone = null;
    target.mCode = null;
    target.mBind = null;
    target.mSendCode = null;
    target.mCountDown = null;

    bindView.setOnClickListener(null);
    bindView = null;
    sendCodeView.setOnClickListener(null);
    sendCodeView = null;
    thirdPartBindingView.setOnClickListener(null);
    thirdPartBindingView = null;

    super.unbind();
  }
}
