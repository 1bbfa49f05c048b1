package com.pelsatra.reader.common.rx;

import com.pelsatra.reader.common.observer.ApiObserver;

/**
 * Observer for background jobs: the subclass handles onNext, the other events do nothing and a
 * failure is only logged (as {@link ApiObserver}).
 */
public abstract class BaseObserver<T> extends ApiObserver<T> {
}
