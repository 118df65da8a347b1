// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.b.b;

/** How long an item stays on screen, in ms. */
public class f {

    public long a;

    public f(long value) {
        this.a = value;
    }
}
