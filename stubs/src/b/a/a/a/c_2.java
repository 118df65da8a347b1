// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.a;

/** Holder of the view callback. */
public class c_2 {

    public interface a_2 {
        /** The clock moved. */
        void a(b.a.a.b.b.e_2 timer);

        /** The view has parsed its data and can start. */
        void a();

        /** Drawing finished. */
        void b();
    }
}
