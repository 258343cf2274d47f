// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh): api.RefreshLayout under its
// obfuscated name com.scwang.smartrefresh.layout.b.h_2 (same members).
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface h_2 extends RefreshLayout {
}
