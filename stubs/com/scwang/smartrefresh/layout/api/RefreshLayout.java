// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh): only what momo calls.
// The members carry the obfuscated names the app calls them by.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** finishRefresh: the refresh in progress is over. */
    void h();

    /** finishLoadmore: the load-more in progress is over. */
    void b();

    /** setEnableLoadmore: whether load-more may start. */
    void a(boolean enable);
}
