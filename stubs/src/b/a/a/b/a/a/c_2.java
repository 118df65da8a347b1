// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.b.a.a;

import java.util.ArrayList;
import java.util.List;

/** Registry that finds the loader manager for a source tag through the registered listeners. */
public class c_2 {

    public interface a_2 {
        /** True when this listener serves the tag. */
        boolean a(String tag);

        /** The manager for the tag. */
        b.a.a.b.a.a_2 b(String tag);
    }

    private static final List<a_2> listeners = new ArrayList<a_2>();

    public static synchronized void a(a_2 listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public static synchronized void b(a_2 listener) {
        listeners.remove(listener);
    }

    /** The manager of the first listener that serves the tag, or null. */
    public static synchronized b.a.a.b.a.a_2 a(String tag) {
        for (a_2 l : listeners) {
            if (l.a(tag))
                return l.b(tag);
        }
        return null;
    }
}
