package com.pelsatra.reader.common;
public abstract class BaseFragment extends android.support.v4.app.Fragment {
}
