// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.b.a;

/** Thrown when a danmaku source cannot be loaded. */
public class b_2 extends Exception {

    public b_2() {
        super();
    }

    public b_2(String message) {
        super(message);
    }

    public b_2(Throwable cause) {
        super(cause);
    }
}
