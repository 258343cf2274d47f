// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): IPagerIndicator, only what momo
// uses. Implemented by a View; the navigator feeds it the titles' bounds (relative to the
// navigator's title strip) and the pager's scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    /**
     * Takes Rects here; the library passes a list of PositionData.
     */
    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
