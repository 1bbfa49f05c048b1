package com.pelsatra.reader.common;
public class BaseFragment_ViewBinding implements butterknife.Unbinder {
  public BaseFragment_ViewBinding(BaseFragment t, android.view.View v) {}
  public void unbind() {}
}
