// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh): only what momo calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** The refresh in progress is over. */
    void finishRefresh();

    /** The load-more in progress is over. */
    void finishLoadmore();

    /** Whether load-more may start. */
    void setEnableLoadmore(boolean enable);
}
