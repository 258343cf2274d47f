// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): CommonNavigatorAdapter, only its
// abstract members.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * No notifyDataSetChanged here, unlike the library's adapter.
 */
public abstract class CommonNavigatorAdapter {

    /** The number of titles. */
    public abstract int getCount();

    /** The view drawn under the titles (may be null). */
    public abstract IPagerIndicator getIndicator(Context context);

    /** The title at this index (a View implementing IPagerTitleView). */
    public abstract IPagerTitleView getTitleView(Context context, int index);
}
