// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.b.c;

/** Parses a data source into a list of items for a view of width c and height d. */
public abstract class a_2 {

    /** Display scale: d() is the density used to size text. */
    public static class Displayer {
        private final float density;

        public Displayer(float density) {
            this.density = density;
        }

        public float d() {
            return density;
        }
    }

    /** The source being parsed. */
    protected c_2 a;
    /** View width and height in px. */
    protected int c;
    protected int d;
    /** Display density. */
    protected float e = 1f;
    /** The view's clock. */
    protected b.a.a.b.b.e_2 b_4 = new b.a.a.b.b.e_2();
    private Displayer displayer = new Displayer(1f);
    private b.a.a.b.b.a.c_2 result;

    /** Parses the source. */
    protected abstract b.a.a.b.b.a.c_2 a();

    /** Sets the source to parse. */
    public a_2 a(c_2 source) {
        this.a = source;
        this.result = null;
        return this;
    }

    /** Sets the view size, density and clock (called by the view before it parses). */
    public a_2 a(int width, int height, float density, b.a.a.b.b.e_2 timer) {
        this.c = width;
        this.d = height;
        this.e = density;
        this.displayer = new Displayer(density);
        if (timer != null)
            this.b_4 = timer;
        return this;
    }

    /** The parsed items (parsed once per source). */
    public b.a.a.b.b.a.c_2 b() {
        if (result == null)
            result = a();
        return result;
    }

    public Displayer d() {
        return displayer;
    }

    public b.a.a.b.b.e_2 e() {
        return b_4;
    }
}
