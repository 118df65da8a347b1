// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.a;

import android.view.View;

/** The danmaku view. */
public interface f {

    /** Hook of the draw task. */
    interface b_2 {
        void a(android.os.Message msg, a_2.a_3.a_4 item, a_2 itemList);
    }

    /** True once the view has parsed its data. */
    boolean a();

    /** Parses the parser's source and becomes ready. */
    void a(b.a.a.b.c.a_2 parser);

    /** Adds one item. */
    void a(b.a.a.b.b.c_2 item);

    /** Starts playing automatically once ready. */
    void a(boolean autoStart);

    /** Plays the list again from the start when it ends. */
    void b(boolean loop);

    /** Parses the current parser's new data into the list. */
    void f();

    /** True when a parser has been given. */
    boolean h();

    /** Starts playing. */
    void i();

    /** Shows the items. */
    void k();

    /** Hides the items. */
    void l();

    /** Releases the view. */
    void m();

    /** Resumes. */
    void o();

    /** Pauses. */
    void p();

    /** True while the items are shown. */
    boolean s();

    /** Removes all items and restarts the clock. */
    void u();

    void setOnePageCount(int count);

    void setIDrawTask(b_2 task);

    void setCallback(c_2.a_2 callback);

    View getSelfView();

    boolean isShown();

    int getWidth();

    int getHeight();
}
