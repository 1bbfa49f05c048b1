package com.pelsatra.reader.common;
public class GlobalApp extends android.app.Application {
}
