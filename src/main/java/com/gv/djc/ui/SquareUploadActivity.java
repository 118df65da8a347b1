/*
 * Builds a list with pull-to-refresh turned off, showing a work-detail header above an adapter
 * given an empty list.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.gv.app.R;
import com.gv.djc.adapter.SquareHotAdapter2;

import common.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 上传活动
 */
public class SquareUploadActivity extends BaseActivity {

	private PullToRefreshListView uploadList;	// 作品列表
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "SquareUploadActivity";
		setContentView(R.layout.activity_square_upload);
		initList();
	}

	private void initList(){
		uploadList = (PullToRefreshListView) findViewById(R.id.square_search_list);
		uploadList.setPullRefreshEnabled(false);
		//添加顶部
		ListView listView = uploadList.getRefreshableView();
		// The header is added before setAdapter, which older ListView versions require.
		View header=activity.getLayoutInflater().inflate(R.layout.item_square_works_detail,null);
		listView.addHeaderView(header);
		listView.setAdapter(new SquareHotAdapter2(SquareUploadActivity.this, new ArrayList<>()));
	}
}
