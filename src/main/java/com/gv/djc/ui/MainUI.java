package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.gv.app.R;
import com.gv.djc.umeng.UmengStatsHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;

/**
 * 主界面：漫画、小说、广场、积分商城、我的 五个标签页。
 */
public class MainUI extends BaseFragmentActivity implements TabHost.OnTabChangeListener {

	public static MainUI instance;

	public static final String EXTRA_SQUARE = "square";

	protected static final int TAB_HOME = 0;
	protected static final int TAB_NOVEL = 1;
	protected static final int TAB_SQUARE = 2;
	protected static final int TAB_POINT = 3;
	protected static final int TAB_MINE = 4;

	private static final int[] TAB_TITLES = { R.string.main_tab_comic, R.string.main_tab_novel,
			R.string.main_tab_square, R.string.main_tab_point, R.string.main_tab_mine };
	private static final int[] TAB_VIEWS = { R.id.tab_home, R.id.tab_novel_home, R.id.tab_square,
			R.id.tab_point, R.id.tab_mine };

	protected TabInfo[] tabs = new TabInfo[TAB_VIEWS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setPageName("MainUI");
		setContentView(R.layout.main_ui);

		// 广场页面用单例，放进标签页的容器里
		if (getSupportFragmentManager().findFragmentById(R.id.tab_square) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.tab_square, FragmentNewSquare.newInstance(getString(R.string.main_tab_square)))
					.commitNow();
		}
		for (int i = 0; i < TAB_VIEWS.length; i++) {
			addTab(getString(TAB_TITLES[i]), TAB_VIEWS[i], i);
		}
		tabHost.setOnTabChangedListener(this);
		selectTab(getIntent().getBooleanExtra(EXTRA_SQUARE, false) ? TAB_SQUARE : TAB_HOME);

		if (StringUtils.isBlank(AppUtils.getAppContext(this).getApiClient().getStartGuide())) {
			startActivity(new Intent(this, StartGuideFirstActivity.class));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.getBooleanExtra(EXTRA_SQUARE, false)) {
			selectTab(TAB_SQUARE);
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void updateTab(int index, TabInfo info) {
		tabs[index] = info;
	}

	@Override
	protected TabInfo getTabInfo(int index) {
		return tabs[index];
	}

	@Override
	public void onTabChanged(String tabId) {
		// 只显示当前标签页的内容；切换标签时总是显示底部标签栏
		for (int i = 0; i < TAB_VIEWS.length; i++) {
			findViewById(TAB_VIEWS[i]).setVisibility(i == tabHost.getCurrentTab() ? View.VISIBLE : View.GONE);
		}
		setTabLayoutVisible(true);
	}

	/** 当前标签页里的 Fragment */
	protected Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(tabs[tabHost.getCurrentTab()].contentId);
	}

	/** 显示或隐藏底部标签栏（页面滑动时由各标签页通知） */
	public void onRedPointUpdated(boolean show) {
		setTabLayoutVisible(show);
	}

	public void setTabLayoutVisible(boolean visible) {
		tabHost.getTabWidget().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** 返回键先交给当前标签页处理（isStatsEnabled 返回 true 表示已处理），否则退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment = getCurrentFragment();
			if (fragment instanceof BaseFragment && ((BaseFragment) fragment).isStatsEnabled()) {
				return true;
			}
			UmengStatsHelper.onKillProcess(this);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
