package com.pelsatra.reader.common;
public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {
}
