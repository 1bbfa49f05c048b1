package com.pelsatra.reader.common;
public class BaseActivity_ViewBinding implements butterknife.Unbinder {
  public BaseActivity_ViewBinding(BaseActivity t, android.view.View v) {}
  public void unbind() {}
}
