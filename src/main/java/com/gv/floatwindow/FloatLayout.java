/*
 * Adds nothing to LinearLayout; both constructors pass their arguments straight to the matching
 * LinearLayout constructors.
 */
package com.gv.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FloatLayout extends LinearLayout {
    public FloatLayout(Context context) {
        super(context);
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
