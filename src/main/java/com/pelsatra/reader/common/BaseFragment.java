package com.pelsatra.reader.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.pelsatra.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.disposables.Disposable;

/**
 * Base of the app's fragments. The subclass layout (getLayoutId) is put into the base frame
 * (fragment_base: content, loading and error overlays), the views are bound with ButterKnife, then
 * initTitleBar, initView and initData run (initData waits for the first time the fragment is
 * shown when isLazyLoad() is true). onVisible/onInvisible follow what the user sees: the pager's
 * visible hint together with the host's resume/pause.
 */
public abstract class BaseFragment extends Fragment implements AdTrackerContract {

    protected Context mContext;
    protected Activity mActivity;

    /** The error / empty state view of the base frame (its retry button calls onRetry). */
    protected View mEmptyView;
    View mLoadingView;
    View mRetryView;

    private final ScreenWork mWork = new ScreenWork();

    private boolean mVisible;
    private boolean mDataLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_base, container, false);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            root.addView(inflater.inflate(layoutId, root, false), 0);
        }
        ButterKnife.bind(this, root);
        if (mRetryView != null) {
            mRetryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });
        }
        onBaseViewsBound(root);
        return root;
    }

    /** Called once the base views are bound, before the hooks; the base subclasses find their views here. */
    void onBaseViewsBound(View root) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initTitleBar() && mActivity != null
                && (mActivity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0) {
            // The host draws under the status bar: keep the content below it.
            view.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        initView();
        mDataLoaded = false;
        mVisible = false;
        if (!isLazyLoad()) {
            mDataLoaded = true;
            initData();
        }
    }

    private int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** The layout put into the content area. */
    public abstract int getLayoutId();

    /**
     * Returns true when the fragment has placed its own title bar for the status bar itself;
     * otherwise the content is pushed below a transparent status bar.
     */
    public boolean initTitleBar() {
        return false;
    }

    public void initView() {
    }

    public void initData() {
    }

    /** Called by the retry button of the error view. */
    public void onRetry() {
    }

    /** When true, initData runs the first time the fragment is shown instead of at creation. */
    public boolean isLazyLoad() {
        return false;
    }

    /** The fragment became visible to the user. */
    public void onVisible() {
    }

    /** The fragment is no longer visible to the user. */
    public void onInvisible() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() && getView() != null) {
            dispatchVisible(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    private void dispatchVisible(boolean visible) {
        if (visible == mVisible) {
            return;
        }
        mVisible = visible;
        if (visible) {
            if (!mDataLoaded) {
                mDataLoaded = true;
                initData();
            }
            onVisible();
        } else {
            onInvisible();
        }
    }

    /** Whether the fragment is currently shown to the user. */
    public boolean isVisibleToUser() {
        return mVisible;
    }

    public void showLoading(boolean visible) {
        showLoading(visible, false);
    }

    /** Shows or hides the loading overlay over the content; anim fades it. */
    public void showLoading(boolean visible, boolean anim) {
        BaseActivity.setOverlay(mLoadingView, visible, anim);
    }

    /** Shows or hides the error view (its retry button calls onRetry). */
    public void setErrorState(boolean visible, boolean anim) {
        BaseActivity.setOverlay(mEmptyView, visible, anim);
    }

    /** Switches pull-to-refresh and load-more of the fragment's refresh layout. */
    public void setRefreshAndLoadEnabled(boolean refresh, boolean loadMore) {
        SmartRefreshLayout layout = findRefreshLayout(getView());
        if (layout != null) {
            layout.setEnableRefresh(refresh);
            layout.setEnableLoadMore(loadMore);
        }
    }

    /** Switches load-more of the fragment's refresh layout. */
    public void setLoadMoreEnabled(boolean enabled) {
        SmartRefreshLayout layout = findRefreshLayout(getView());
        if (layout != null) {
            layout.setEnableLoadMore(enabled);
        }
    }

    static SmartRefreshLayout findRefreshLayout(View view) {
        if (view instanceof SmartRefreshLayout) {
            return (SmartRefreshLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SmartRefreshLayout found = findRefreshLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Shows a modal loading dialog with the message; cancelling it disposes the given request
     * (may be null). Callable from any thread.
     */
    public void showLoading(final String msg, final Disposable disposable) {
        mWork.showLoading(getActivity(), msg, disposable);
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
    public void onDestroy() {
        mWork.release();
        super.onDestroy();
    }
}
