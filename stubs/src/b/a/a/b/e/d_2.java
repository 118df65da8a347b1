// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.b.e;

import java.io.Closeable;
import java.io.IOException;

/** Stream helpers. */
public class d_2 {

    /** Closes the stream, ignoring errors. */
    public static void c(Closeable stream) {
        if (stream == null)
            return;
        try {
            stream.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
