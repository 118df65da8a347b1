// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.b.a;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Loads danmaku data for one source tag and tells its listener when the source has new data. */
public abstract class a_2 {

    private static final List<WeakReference<a_2>> managers = new ArrayList<WeakReference<a_2>>();

    /** Current play time in ms, handed to the source. */
    protected long b;
    private b.a.a.b.c.c_2.a_2 listener;

    public a_2() {
        synchronized (managers) {
            managers.add(new WeakReference<a_2>(this));
        }
    }

    /** The current data source. */
    public abstract b.a.a.b.c.c_2 d();

    /** Loads from a URL or text. */
    public abstract void a(String extra) throws b_2;

    /** Loads from a stream. */
    public abstract void a(InputStream extra) throws b_2;

    /** True when a load may start for this tag. */
    public boolean b(String tag) throws b_2 {
        return tag != null && tag.length() > 0;
    }

    /** Resets the play time. */
    public void b() {
        b = 0;
    }

    /** Releases the manager. */
    public void c() {
        listener = null;
        synchronized (managers) {
            for (Iterator<WeakReference<a_2>> it = managers.iterator(); it.hasNext(); ) {
                a_2 m = it.next().get();
                if (m == null || m == this)
                    it.remove();
            }
        }
    }

    public void a(b.a.a.b.c.c_2.a_2 listener) {
        this.listener = listener;
    }

    /** Tells the listener of every manager whose current source is the given one that it has new data. */
    public static void notifySource(b.a.a.b.c.c_2 source) {
        List<a_2> targets = new ArrayList<a_2>();
        synchronized (managers) {
            for (WeakReference<a_2> ref : managers) {
                a_2 m = ref.get();
                if (m != null && m.listener != null && m.d() == source)
                    targets.add(m);
            }
        }
        for (a_2 m : targets) {
            if (m.listener != null)
                m.listener.a();
        }
    }
}
