/*
 * Displays the novel download screen: onCreate sets the layout and initViews looks up its list
 * view, which is stored here but given no adapter or listener.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.gv.app.R;

/**
 * 小说下载界面
 *
 */
public class NovelDownloadActivity extends BaseActivity {
	
	private ListView downloadList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novel_download);
		initViews();
	}

	private void initViews() {
		downloadList = (ListView)findViewById(R.id.novel_download_listview);
	}

	
	
}
