package com.pelsatra.reader.common;
public abstract class BaseRecyclerFragment extends BaseFragment {
}
