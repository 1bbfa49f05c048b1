package com.pelsatra.reader.common.observer;

import com.pelsatra.reader.util.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a server request (the raw answer); the subclass handles onNext. The other events do
 * nothing by default, a failure is only logged.
 */
public abstract class ApiCallback<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.error("request failed: " + e);
    }

    @Override
    public void onComplete() {
    }
}
