// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): IPagerTitleView under its
// obfuscated name g.c.b.d_2. Implemented by a View (the app's title view); the navigator tells it
// when its page becomes selected or stops being selected.
package net.lucode.hackware.magicindicator.g.c.b;

public interface d_2 {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
