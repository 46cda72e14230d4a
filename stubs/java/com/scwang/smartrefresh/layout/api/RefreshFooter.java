// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): the footer type of the listener signatures.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
