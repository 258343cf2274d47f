// Stand-in for the screen-size helper c.d.a.j.c_2 (library unknown): only what momo calls.
// Sizes in pixels from the display metrics; the boolean asks for the full display (system bars
// included, Display.getRealMetrics) rather than the area given to the app (Display.getMetrics).
package c.d.a.j;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class c_2 {

    /** Screen width in pixels. */
    public static int b(Context context, boolean fullDisplay) {
        return metrics(context, fullDisplay).widthPixels;
    }

    /** Screen height in pixels. */
    public static int a(Context context, boolean fullDisplay) {
        return metrics(context, fullDisplay).heightPixels;
    }

    private static DisplayMetrics metrics(Context context, boolean fullDisplay) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return context.getResources().getDisplayMetrics();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        if (fullDisplay) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        return metrics;
    }
}
