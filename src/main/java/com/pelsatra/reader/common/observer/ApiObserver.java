package com.pelsatra.reader.common.observer;

import com.pelsatra.reader.util.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer with nothing to do by default: subscribing a plain ApiObserver just runs the source
 * (fire and forget); subclasses override the events they care about. A failure is only logged.
 */
public class ApiObserver<T> implements Observer<T> {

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
