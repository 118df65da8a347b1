/*
 * Shows a list of all masters. The list is filled once from a GodListRequest for the current user
 * id, and a search field opens the search screen. The adapter is built on the godList field, so
 * results appended there show after notifyDataSetChanged. Both clickable views go to the single
 * onClick.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.ApiException;
import com.gv.app.R;
import com.gv.app.AppContext;
import com.gv.djc.adapter.SquareGodAdapter;
import com.gv.djc.bean.SquareGod;
import com.gv.djc.model.ApiError;
import com.gv.djc.request.GodListRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class SquareAllGodActivity extends BaseActivity implements View.OnClickListener {
    private View backLayout;
    private TextView titleText;

    private ListView godListView;
    private SquareGodAdapter godAdapter;
    private EditText searchEdit;

    /**
     * Owned by this activity and shared with the adapter, which shows whatever this list holds.
     */
    private ArrayList<SquareGod> godList = new ArrayList<SquareGod>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_all_god);

        setPageName("SquareAllGodActivity");

        initViews();
    }

    private void initViews() {
        backLayout = findViewById(R.id.back_layout);
        titleText = (TextView) findViewById(R.id.title_txt);
        titleText.setText(R.string.all_masters);

        searchEdit = (EditText) findViewById(R.id.square_all_god_to_search);

        godListView = (ListView) findViewById(R.id.listview_all_god);
        godAdapter = new SquareGodAdapter(this, godList);
        godListView.setAdapter(godAdapter);
        // Loading starts before the listeners are set; the result arrives through the request
        // callback.
        loadGods();
        setListeners();
    }

    private void setListeners() {
        backLayout.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
    }

    /**
     * Sends no request when no AppContext is available. Success-without-data, finish and failure
     * callbacks do nothing, so a failed load leaves the list empty.
     */
    private void loadGods() {
        AppContext context = AppUtils.getAppContext(this);
        if (context != null) {
            int userId = context.getUserId();
            GodListRequest godlistRequest = new GodListRequest(this, userId, 0);
            godlistRequest.setListener(new BaseRequest.RequestListener() {

                @Override
                public void onSuccess(ApiError result, Map<String, Object> params, Map<String, File> paramsFile) {

                }

                @SuppressWarnings("unchecked")
                @Override
                public void onResult(Object result, Map<String, Object> params, Map<String, File> paramsFile) {
                    // The result is cast to a list of SquareGod. An empty list leaves the adapter
                    // untouched, and a non-empty one is appended, not swapped in.
                    ArrayList<SquareGod> cicles = (ArrayList<SquareGod>) result;
                    if (cicles.isEmpty() == false) {
                        godList.addAll(cicles);
                        godAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onFailure(ApiException ex, Map<String, Object> params, Map<String, File> paramsFile) {

                }
            });
            godlistRequest.startTask();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.square_all_god_to_search:
                Intent intent = new Intent(this, SquareSearchChildActivity.class);
                // Type 3 tells SquareSearchChildActivity what kind of search to open.
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
        }

    }
}
