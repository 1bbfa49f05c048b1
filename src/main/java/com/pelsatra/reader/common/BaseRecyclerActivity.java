package com.pelsatra.reader.common;

import android.support.v7.widget.RecyclerView;

import com.pelsatra.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Base of the list screens: title bar over a pull-to-refresh RecyclerView
 * (activity_base_recycler). The subclass sets the layout manager, adapter and refresh listeners.
 */
public abstract class BaseRecyclerActivity extends BaseActivity {

    protected RecyclerView mRecyclerView;
    protected SmartRefreshLayout mRefreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_recycler;
    }

    @Override
    void onBaseViewsBound() {
        super.onBaseViewsBound();
        mRefreshLayout = findViewById(R.id.RefreshLayout);
        mRecyclerView = findViewById(R.id.RecyclerView);
    }
}
