// Stand-in for the maxwin XListView (not served by any registry): XListView under another name.
package common.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;

public class PullXListView extends XListView {

    public PullXListView(Context context) {
        super(context);
    }

    public PullXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
