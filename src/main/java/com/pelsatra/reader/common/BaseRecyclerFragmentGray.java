package com.pelsatra.reader.common;
public abstract class BaseRecyclerFragmentGray extends BaseFragment {
}
