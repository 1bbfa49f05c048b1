package com.pelsatra.reader.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.pelsatra.reader.common.view.LoadingDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The loading dialog and the requests of one screen (a BaseActivity or a BaseFragment): the
 * dialog is shown and closed from any thread, and both end with the screen (release).
 */
class ScreenWork {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CompositeDisposable mDisposables;
    private LoadingDialog mLoadingDialog;

    /** A modal loading dialog over the activity; cancelling it disposes the request (may be null). */
    void showLoading(final Activity activity, final String msg, final Disposable disposable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                dismissLoading();
                mLoadingDialog = new LoadingDialog(activity, msg);
                mLoadingDialog.setDisposable(disposable);
                mLoadingDialog.show();
            }
        });
    }

    /** Closes the loading dialog, then runs then, on the main thread. */
    void hideLoading(final Runnable then) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                then.run();
            }
        });
    }

    void addDisposable(Disposable disposable) {
        if (disposable == null) {
            return;
        }
        if (mDisposables == null) {
            mDisposables = new CompositeDisposable();
        }
        mDisposables.add(disposable);
    }

    void release() {
        if (mDisposables != null) {
            mDisposables.dispose();
            mDisposables = null;
        }
        dismissLoading();
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private void dismissLoading() {
        Dialog dialog = mLoadingDialog;
        mLoadingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
