package com.pelsatra.reader.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelsatra.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * List fragment on a gray page (fragment_base_recycler_gray): pull-to-refresh RecyclerView whose
 * pull-to-refresh is on only when isRefreshEnabled() says so.
 */
public abstract class BaseRecyclerFragmentGray extends BaseFragment {

    protected RecyclerView mRecyclerView;
    protected SmartRefreshLayout mRefreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_recycler_gray;
    }

    /** Whether pull-to-refresh starts enabled. */
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    void onBaseViewsBound(View root) {
        super.onBaseViewsBound(root);
        if (mRefreshLayout == null) {
            mRefreshLayout = root.findViewById(R.id.RefreshLayout);
        }
        if (mRecyclerView == null) {
            mRecyclerView = root.findViewById(R.id.RecyclerView);
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.setEnableRefresh(isRefreshEnabled());
        }
    }
}
