// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.b.c;

import android.content.Context;

/** Creates items and sets their text and motion. */
public class b_2 {

    /** Default display time of an item, in ms. */
    public static long duration = 3800;
    private static boolean enabled = true;

    /** Prepares the factory for a screen; enabled false makes it create no items. */
    public static void a(Context context, boolean isEnabled) {
        enabled = isEnabled;
    }

    /** A new item of the given type for a view of the given width, or null when disabled. */
    public static b.a.a.b.b.c_2 a(int type, float viewWidth) {
        if (!enabled)
            return null;
        b.a.a.b.b.c_2 item = new b.a.a.b.b.c_2(type);
        item.x = new b.a.a.b.b.f(duration);
        return item;
    }

    public static void a(b.a.a.b.b.c_2 item, String text) {
        item.k = text;
        if (text != null && text.contains("\n"))
            item.l = text.split("\n");
    }

    public static void a(b.a.a.b.b.c_2 item, int width, int height, float beginX, float beginY, float endX,
                         float endY, long translationDuration, long translationStartDelay) {
        item.translation = new float[]{beginX, beginY, endX, endY, translationDuration, translationStartDelay};
    }

    public static void a(b.a.a.b.b.c_2 item, int beginAlpha, int endAlpha, long alphaDuration) {
        item.alpha = new int[]{beginAlpha, endAlpha, (int) alphaDuration};
    }

    public static void a(b.a.a.b.b.c_2 item, int width, int height, float[][] points) {
        item.path = points;
    }
}
