// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): UIUtil under its obfuscated
// name g.b_2; a(context, dp) = dip2px.
package net.lucode.hackware.magicindicator.g;

import android.content.Context;

public class b_2 {

    public static int a(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
