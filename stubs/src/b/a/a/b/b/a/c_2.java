// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.b.b.a;

import java.util.ArrayList;
import java.util.List;

/** A list of items, ordered by time. */
public class c_2 {

    public final List<b.a.a.b.b.c_2> items = new ArrayList<b.a.a.b.b.c_2>();
    /** Set when the source said this is its last page. */
    public boolean finished;

    public void a(b.a.a.b.b.c_2 item) {
        int i = items.size();
        while (i > 0 && items.get(i - 1).j > item.j) {
            i--;
        }
        items.add(i, item);
    }

    /** Marks the list as the last page of its source. */
    public void k() {
        finished = true;
    }

    public int a() {
        return items.size();
    }
}
