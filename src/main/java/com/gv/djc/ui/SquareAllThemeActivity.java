/*
 * Shows a list of themes that grows page by page when the user pulls up at the bottom; pull-down
 * refresh is turned off. initView reads the list type from the launching intent, connects the
 * adapter to the shared themes list and requests the first page with cursor 0. Each response
 * appends its items to themes, sets the adapter's image base from the returned cdn, and keeps the
 * returned end as pageEnd. The next pull-up sends pageEnd back as the start cursor. An end of 0
 * switches further loading off. The search field opens a search screen, and the back area closes
 * this one.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.ThemeListAdapter;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.ThemeItem;
import com.gv.djc.request.HomeWorksRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import common.lee.pullrefresh.ui.PullToRefreshListView;
import common.lee.pullrefresh.ui.PullToRefreshBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class SquareAllThemeActivity extends BaseActivity implements View.OnClickListener,	PullToRefreshBase.OnRefreshListener<ListView>{
	/**
	 * Cursor for the next page: it starts at 0 and is replaced by each response's non-zero end
	 * value.
	 */
	private int pageEnd = 0;
	private TextView titleText;
	private View backView;
	private PullToRefreshListView pullListView;
	private EditText searchInput;
	private ThemeListAdapter themeAdapter;
	/**
	 * The adapter holds this same list, and the code only appends to it, so pages pile up in the
	 * order their responses arrive.
	 */
	private ArrayList<ThemeItem> themes = new ArrayList<ThemeItem>();
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_theme);
		setPageName("SquareAllThemeActivity");
		initView();
	}
	
	private void initView() {
		Bundle bundle = getIntent().getExtras();
		// Falls back to 2 when the intent has no "type" extra, and the value is handed to the
		// adapter.
		type = bundle.getInt("type", 2);
		titleText = (TextView) findViewById(R.id.title_txt);
		backView = findViewById(R.id.back_layout);
		pullListView = (PullToRefreshListView) findViewById(R.id.listview_all);
		ListView  listView = pullListView.getRefreshableView();
		searchInput = (EditText) findViewById(R.id.square_all_theme_to_search);
		titleText.setText(R.string.all_circle);
		themeAdapter = new ThemeListAdapter(this, themes, type);
		listView.setAdapter(themeAdapter);
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(false);
		// The first load passes false, so an empty first page shows no toast from the empty-list
		// branch, though the end-of-data toast below can still appear.
		loadData(0, false);
		bindListeners();
	}
	
	private void bindListeners() {
		backView.setOnClickListener(this);
		pullListView.setOnRefreshListener(this);
		searchInput.setOnClickListener(this);
	}
	
	private void loadData(final int step, final boolean showMessage) {
		AppContext appContext = AppUtils.getAppContext(this);
		// Without an app context or adapter no request is sent, and the pull-up indicator is not
		// completed here.
		if (appContext == null || themeAdapter == null)
			return;
		int userId = appContext.getUserId();
		HomeWorksRequest request = new HomeWorksRequest(this, userId, 0, step);
		request.setListener(new BaseRequest.RequestListener() {

			@Override
			public void onResult(Object object, Map<String, Object> params, Map<String, File> files) {
				@SuppressWarnings("unchecked")
				Map<String, Object> result = (Map<String, Object>)object;
				// These casts expect the response map to hold integer "end" and "start", a string
				// "cdn", and a list of ThemeItem under "list".
				int end = (Integer) result.get("end");
				int start = (Integer) result.get("start");
				String cdn = (String) result.get("cdn");
				@SuppressWarnings("unchecked")
				ArrayList<ThemeItem> themeItems = (ArrayList<ThemeItem>) result.get("list");
				if (!themeItems.isEmpty()) {
					themes.addAll(themeItems);
				} else {
					if (showMessage) {
						AppUtils.showToast(SquareAllThemeActivity.this, R.string.msg_nomore_fail);
					}
				}
				themeAdapter.setImageBase(cdn);
				themeAdapter.notifyDataSetChanged();
				pullListView.onPullUpRefreshComplete();
				// An end of 0 marks the last page, so pulling to load more is turned off.
				if (end == 0) {
					AppUtils.showToast(SquareAllThemeActivity.this, R.string.msg_nomore_fail);
					pullListView.setPullLoadEnabled(false);
				} else {
					pageEnd = end;
				}
			}

			@Override
			public void onSuccess(ApiError error, Map<String, Object> params,
					Map<String, File> files) {
				// The success and failure callbacks also end the pull-up indicator, so it stops
				// when no result is delivered.
				pullListView.onPullUpRefreshComplete();
			}

			@Override
			public void onFailure(ApiException e,Map<String, Object> params, Map<String, File> files) {
				pullListView.onPullUpRefreshComplete();
			}

			@Override
			public void onFinished() {
			}});
		request.startTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.square_all_theme_to_search:
			Intent intent = new Intent(this, SquareSearchChildActivity.class);
			// The search screen always gets type 1, whatever this screen's own type is.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// For example, after a response with end 20 this sends step 20, and true makes an empty
		// page show the no-more toast.
		loadData(pageEnd, true);
	}

}
