// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.b.b;

/** The renderer's clock: a is the current play time in ms. */
public class e_2 {

    public long a;

    public long a(long curr) {
        long d = curr - a;
        a = curr;
        return d;
    }
}
