package com.pelsatra.reader.common.rx;

import com.pelsatra.reader.util.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for background jobs: the subclass handles onNext, the other events do nothing and a
 * failure is only logged.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.error("task failed: " + e);
    }

    @Override
    public void onComplete() {
    }
}
