// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): the header handed to listeners.
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here. The library's RefreshHeader declares view and callback methods.
 */
public interface RefreshHeader {
}
