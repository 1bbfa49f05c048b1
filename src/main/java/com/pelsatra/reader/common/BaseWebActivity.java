package com.pelsatra.reader.common;
public abstract class BaseWebActivity extends BaseActivity {
}
