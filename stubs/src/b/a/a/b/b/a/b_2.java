// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.b.b.a;

/** Global display settings; a is the shared instance. */
public class b_2 {

    public static final b_2 a = new b_2();

    /** Scroll speed factor (or line limit), -1 for the default. */
    public int speed = -1;
    public boolean transparent;
    public int maxLines = 2;
    public int columns = 3;

    public b_2 a(int speed) {
        this.speed = speed;
        return this;
    }

    public b_2 g(boolean transparent) {
        this.transparent = transparent;
        return this;
    }

    public b_2 b(int maxLines, int columns) {
        this.maxLines = maxLines;
        this.columns = columns;
        return this;
    }
}
