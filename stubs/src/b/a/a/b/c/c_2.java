// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.b.c;

/** A data source that a parser reads; h() tells the managers that hold it that new data is there. */
public abstract class c_2 {

    public interface a_2 {
        /** The source has new data. */
        void a();

        /** An item was parsed. */
        void a(b.a.a.b.b.c_2 item);
    }

    /** The data (JSON text, stream...). */
    public abstract Object g();

    /** Releases the data. */
    public abstract void d();

    /** Releases the data (same as d()). */
    public void release() {
        d();
    }

    /** Resets the source. */
    public void f() {
        d();
    }

    /** Notifies every manager whose current source this is. */
    public void h() {
        b.a.a.b.a.a_2.notifySource(this);
    }
}
