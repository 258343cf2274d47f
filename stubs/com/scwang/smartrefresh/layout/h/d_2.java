// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh): listener.OnRefreshLoadmoreListener
// under its obfuscated name com.scwang.smartrefresh.layout.h.d_2, taking the obfuscated
// RefreshLayout (b.h_2).
package com.scwang.smartrefresh.layout.h;

import com.scwang.smartrefresh.layout.b.h_2;

public interface d_2 {

    void onRefresh(h_2 refreshLayout);

    void onLoadmore(h_2 refreshLayout);
}
