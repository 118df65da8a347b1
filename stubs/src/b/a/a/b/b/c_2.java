// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.b.b;

/** One bullet comment item. */
public class c_2 {

    /** Item type (1 = scrolling right to left, 7 = special). */
    private final int type;
    /** Play time at which the item appears, in ms. */
    public long j;
    /** Text. */
    public String k;
    /** Lines of the text, when split. */
    public String[] l;
    /** Text colour. */
    public int m;
    /** Rotation around Y and Z (special items). */
    public float n;
    public float o;
    /** Shadow / second colour. */
    public int p;
    /** Text size in px. */
    public float r;
    /** Border colour or extra flag. */
    public int s;
    /** Padding. */
    public int t;
    /** Priority. */
    public byte u;
    /** Display duration. */
    public f x;
    /** Index in its list. */
    public int y;
    /** Server-side end id. */
    public int F;
    /** The clock the item is timed against. */
    public e_2 timer;
    /** Translation and alpha for special items: from x/y, to x/y, duration, delay; alpha from/to/duration. */
    public float[] translation;
    public int[] alpha;
    public float[][] path;

    public c_2(int type) {
        this.type = type;
    }

    public int k() {
        return type;
    }

    public void a(e_2 timer) {
        this.timer = timer;
    }

    /** True while the item is on screen at the given play time. */
    public boolean a(long time) {
        long duration = x != null ? x.a : 0;
        return time >= j && time < j + duration;
    }
}
