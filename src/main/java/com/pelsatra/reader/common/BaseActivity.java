package com.pelsatra.reader.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.pelsatra.reader.R;
import com.pelsatra.reader.view.TitleBar;

import io.reactivex.disposables.Disposable;

/**
 * Base of the app's screens. The subclass layout (getLayoutId) is put into the base frame
 * (activity_base: title bar, content, loading and error overlays), then the views are bound with
 * ButterKnife and the hooks run in this order: initStatusBar, initTitleBar, initView, initData,
 * refreshData. The retry button of the error overlay calls onRetry. Disposables given to
 * addDisposable are disposed in onDestroy.
 */
public abstract class BaseActivity extends AppCompatActivity implements AdTrackerContract {

    protected Context mContext;

    /** The base title bar, bound by BaseActivity_ViewBinding. */
    protected TitleBar mTitleBar;

    /** Back arrow handler shared by the subclasses: closes the screen. */
    protected View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /** Root of the base frame (title bar and content); screens with their own top bar pad it. */
    protected View mRootView;
    View mContentView;
    View mLoadingView;
    View mErrorView;
    View mRetryView;

    private final ScreenWork mWork = new ScreenWork();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_base);
        ViewGroup content = findViewById(R.id.BaseContent);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            View view = LayoutInflater.from(this).inflate(layoutId, content, false);
            content.addView(view, 0);
        }
        ButterKnife.bind(this);
        if (mRetryView != null) {
            mRetryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });
        }
        onBaseViewsBound();

        if (initStatusBar()) {
            // The screen draws its own top bar under a transparent status bar.
            showTitleBar(false);
            setStatusBarMode(false, true);
        }
        initTitleBar();
        initView();
        initData();
        refreshData();
    }

    /** Called once the base views are bound, before the hooks; the base subclasses find their views here. */
    void onBaseViewsBound() {
    }

    /** The layout put into the content area. */
    public abstract int getLayoutId();

    /**
     * Returns true when the screen lays out its own top bar (it pads it by the status bar height
     * itself); the base title bar is then hidden and the status bar made transparent.
     */
    public boolean initStatusBar() {
        return false;
    }

    public void initTitleBar() {
    }

    public void initView() {
    }

    public void initData() {
    }

    /** Runs after initData; loads the screen's content. */
    public void refreshData() {
    }

    /** Called by the retry button of the error overlay. */
    public void onRetry() {
    }

    public void showTitleBar(boolean show) {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * darkFont: dark status bar icons (API 23+); translucent: the window lays out under a
     * transparent status bar.
     */
    public void setStatusBarMode(boolean darkFont, boolean translucent) {
        applyStatusBarMode(getWindow(), darkFont, translucent);
    }

    static void applyStatusBarMode(Window window, boolean darkFont, boolean translucent) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (translucent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }

    public void showLoading(boolean visible) {
        showLoading(visible, false);
    }

    /** Shows or hides the loading overlay over the content; anim fades it. */
    public void showLoading(boolean visible, boolean anim) {
        setOverlay(mLoadingView, visible, anim);
    }

    /** Shows or hides the network error overlay (its retry button calls onRetry). */
    public void setErrorState(boolean visible, boolean anim) {
        setOverlay(mErrorView, visible, anim);
    }

    static void setOverlay(final View view, final boolean visible, boolean anim) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (!anim) {
            view.setAlpha(1f);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        if (visible) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(200).setListener(null).start();
        } else if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                }
            }).start();
        }
    }

    /**
     * Shows a modal loading dialog with the message; cancelling it disposes the given request
     * (may be null). Callable from any thread.
     */
    public void showLoading(final String msg, final Disposable disposable) {
        mWork.showLoading(this, msg, disposable);
    }

    /** Closes the loading dialog and the loading overlay. Callable from any thread. */
    public void hideLoading() {
        mWork.hideLoading(new Runnable() {
            @Override
            public void run() {
                showLoading(false, false);
            }
        });
    }

    public void addDisposable(Disposable disposable) {
        mWork.addDisposable(disposable);
    }

    @Override
    protected void onDestroy() {
        mWork.release();
        super.onDestroy();
    }
}
