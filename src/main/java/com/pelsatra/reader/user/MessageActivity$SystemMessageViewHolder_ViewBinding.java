package com.pelsatra.reader.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;

/**
 * Binds one message row: its text and date.
 */
public class MessageActivity$SystemMessageViewHolder_ViewBinding implements Unbinder {
  private MessageActivity.SystemMessageViewHolder target;

  @UiThread
  public MessageActivity$SystemMessageViewHolder_ViewBinding(MessageActivity.SystemMessageViewHolder target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageActivity.SystemMessageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.date = null;
  }
}
