// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): IPagerIndicator under its
// obfuscated name g.c.b.c_2. Implemented by a View; the navigator feeds it the titles' bounds
// (relative to the navigator's title strip) and the pager's scroll.
package net.lucode.hackware.magicindicator.g.c.b;

import android.graphics.Rect;

import java.util.List;

public interface c_2 {

    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
