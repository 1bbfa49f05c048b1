package com.pelsatra.reader.common;
public class BaseRecyclerFragmentGray_ViewBinding extends BaseFragment_ViewBinding {
  public BaseRecyclerFragmentGray_ViewBinding(BaseRecyclerFragmentGray t, android.view.View v) {super(t,v);}
}
