/*
 * Shows the app's cached filter groups as an always-expanded list and turns the chosen options
 * into a shop search. The group list comes from AppContext and is handed to
 * FilterExpandableAdapter, and the search button later reads selections from those same
 * ClassifyGroup objects. Only groups with a selection add to the query, and with none selected the
 * button does nothing.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.adapter.FilterExpandableAdapter;
import com.gv.djc.dispatch.SearchController;
import com.gv.djc.model.ClassifyGroup;
import com.gv.djc.util.AppUtils;

import java.util.List;

import org.json.JSONArray;

public class ClassifyActivity extends BaseActivity {
	private ImageView backImage; //返回按钮
	private TextView titleText; //标题
	private List<ClassifyGroup> classifyGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("ClassifyActivity");
		setContentView(R.layout.pop_filter_dialog);
		backImage = (ImageView) findViewById(R.id.filter_dialog_back);
		backImage.setOnClickListener(AppUtils.createBackListener(this));
		titleText = (TextView) this.findViewById(R.id.filter_dialog_head_title);
		titleText.setText("分类");
		classifyGroups = AppUtils.getAppContext(this).getFilterList();
		ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.expand_ctv);
		expandableListView.setAdapter(new FilterExpandableAdapter(
				classifyGroups, this));

		// Every group is expanded up front, and the group-click listener below returns true to
		// consume clicks, so groups cannot be collapsed.
		int groupCount = classifyGroups.size();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);//默认展开
		}
		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					public boolean onGroupClick(
							ExpandableListView expandableListView, View view,
							int groupPosition, long id) {
						return true;// 禁止点击展开或折叠
					}
				});

		Button searchButton = (Button) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				int length = classifyGroups.size();
				// Each group with a selection adds one [typeId, optionId] pair; e.g. a group of
				// type 2 with option 5 chosen, next to a group with nothing chosen, gives
				// "[[2,5]]".
				JSONArray arry = new JSONArray();
				ClassifyGroup group;
				boolean isShowAll = true;
				for (int i = 0; i < length; i++) {
					group = classifyGroups.get(i);
					if (group.hasSelection()) {
						int typeId = group.getTypeId();
						int optionId = group.getOptionId(group.getSelectedPosition());
						JSONArray param = new JSONArray();
						param.put(typeId);
						param.put(optionId);
						arry.put(param);
						isShowAll = false;
					}

				}
				// isShowAll is still true only when no group had a selection, and then no search
				// is started.
				if (!isShowAll) {
					String params = arry.toString();
					int searchMode = SearchController.MODE_SHOP;
					Log.d("search", params);
					SearchResult.SearchParams searchParams = new SearchResult.SearchParams();
					// The filter JSON string is passed as the search text, together with MODE_SHOP
					// as the search type.
					searchParams.text = params;
					searchParams.type = searchMode;
					SearchResult.start(activity, searchParams, true);
				}
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
