package com.pelsatra.reader.common;
public abstract class BaseRecyclerActivity extends BaseActivity {
}
