package com.pelsatra.reader.common.observer;

/**
 * Observer of a server request (the raw answer); the subclass handles onNext. The other events do
 * nothing by default, a failure is only logged (as {@link ApiObserver}).
 */
public abstract class ApiCallback<T> extends ApiObserver<T> {
}
