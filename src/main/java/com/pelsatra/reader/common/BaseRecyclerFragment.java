package com.pelsatra.reader.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelsatra.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Base of the list fragments: a pull-to-refresh RecyclerView (fragment_base_recycler) over the
 * base frame's loading and error views. onShown runs when the fragment's page is selected,
 * onFragmentResume/onFragmentPause when it becomes visible / invisible to the user.
 */
public abstract class BaseRecyclerFragment extends BaseFragment {

    protected RecyclerView mRecyclerView;
    protected SmartRefreshLayout mRefreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_recycler;
    }

    @Override
    void onBaseViewsBound(View root) {
        super.onBaseViewsBound(root);
        mRefreshLayout = root.findViewById(R.id.RefreshLayout);
        mRecyclerView = root.findViewById(R.id.RecyclerView);
    }

    /** The state (error / empty) view over the list. */
    public View getStateView() {
        return mEmptyView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed() && getView() != null) {
            onShown();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        onFragmentResume();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        onFragmentPause();
    }

    /** The fragment's page was selected. */
    public void onShown() {
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }
}
