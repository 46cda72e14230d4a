// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): the refresh layout as listeners see it.
package com.scwang.smartrefresh.layout.api;

/**
 * The library's RefreshLayout declares many more methods.
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    boolean autoRefresh();
}
