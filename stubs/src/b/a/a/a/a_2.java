// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.a;

/** An item list as seen by a draw task. */
public class a_2 {

    public static class a_3 {

        /** One entry of the list. */
        public static class a_4 {
        }
    }
}
