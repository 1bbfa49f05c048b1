// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.constant.RefreshState): the states the callers compare.
package com.scwang.smartrefresh.layout.constant;

/**
 * State of a {@link com.scwang.smartrefresh.layout.SmartRefreshLayout}. Pull states last while the
 * finger drags; Refreshing / Loading last from the listener call until the matching finish call.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    PullUpToLoad,
    ReleaseToRefresh,
    ReleaseToLoad,
    ReleaseToTwoLevel,
    Refreshing,
    Loading
}
