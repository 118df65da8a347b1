// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.b.b;

/** Alpha values. */
public class b_2 {

    /** Fully opaque. */
    public static final int a = 255;

    public static final int b = 0;
}
