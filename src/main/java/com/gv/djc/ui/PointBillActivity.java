/*
 * Shows the point bill layout and does no other setup or loading.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.os.Bundle;

import com.gv.app.R;

public class PointBillActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_bill);

    }
}
