// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): the states reported to onStateChanged.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    /**
     * The library also has load-more and two-level states.
     */
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish
}
