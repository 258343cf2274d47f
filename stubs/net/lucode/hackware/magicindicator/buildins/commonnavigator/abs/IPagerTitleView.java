// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): IPagerTitleView, only what momo
// implements. Implemented by a View (the app's title view); the navigator tells it when its page
// becomes selected or stops being selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Has no onEnter or onLeave, which the library's interface declares.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
