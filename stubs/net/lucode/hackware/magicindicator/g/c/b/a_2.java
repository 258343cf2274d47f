// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): CommonNavigatorAdapter under
// its obfuscated name g.c.b.a_2, with the abstract members named as momo overrides them.
package net.lucode.hackware.magicindicator.g.c.b;

import android.content.Context;

public abstract class a_2 {

    /** getCount: the number of titles. */
    public abstract int a();

    /** getIndicator: the view drawn under the titles (may be null). */
    public abstract c_2 a(Context context);

    /** getTitleView: the title at this index (a View implementing d_2). */
    public abstract d_2 a(Context context, int index);
}
