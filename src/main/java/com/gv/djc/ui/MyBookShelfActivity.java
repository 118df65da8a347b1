/*
 * Hosts two bookshelf fragments, one for comics and one for novels, switched by two radio buttons,
 * with a shared edit/done toggle in the title bar and a red badge per tab. onCreate adds both
 * tabs, selects the comic tab, and wires the edit controls to whichever fragment is visible. It
 * then registers the badge callbacks and starts syncing both collections. Fragments report
 * delete-mode changes through the two listener interfaces, which drive setEditMode. onDestroy
 * removes the four callbacks that registerRedPointListeners adds, so the two methods must change
 * together.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.util.CallbackRegistry;

public class MyBookShelfActivity extends BaseFragmentActivity implements
		View.OnClickListener, FragmentNewBookShelf.ShelfListener, FragmentNovelBookShelf.NovelShelfListener {

	/**
	 * Mirrors the selected radio button; onClick compares against it so re-tapping the current tab
	 * neither reselects it nor clears flags.
	 */
	public enum TabType {
		TabLayout_BookShelf, TabLayout_Novel
	}

	/**
	 * Tab tags, also used as indexes into tabs.
	 */
	protected static final int TAB_BOOKSHELF = 0;
	protected static final int TAB_NOVEL = 1;
	protected TabType currentTab;

	private RadioButton cartoonRadio;
	private RadioButton novelRadio;
	private RelativeLayout backLayout;
	private ImageView editIcon;
	private TextView editComplete;

	/**
	 * Indexed by tab tag through updateTab and getTabInfo; it has four slots, while only tags 0
	 * and 1 are added here.
	 */
	protected BaseFragmentActivity.TabInfo[] tabs = new BaseFragmentActivity.TabInfo[4];
	private Fragment newShelfFragment;
	private Fragment novelShelfFragment;

	private FragmentNewBookShelf newShelf;
	private FragmentNovelBookShelf novelShelf;

	private ImageView cartoonRedPoint;
	private ImageView novelRedPoint;
	/**
	 * Kept in fields so onDestroy can unregister the same instances.
	 */
	private CallbackRegistry.Callback cartoonNewMarkListener, cartoonClearListener, novelNewMarkListener, novelClearListener;
	
	private com.netlib.http.client.helper.RequestHelper shelfManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_book_shelf);

		// shelfManager must exist before registerRedPointListeners, which passes it to
		// BookCollectManager.syncCollects.
		shelfManager = new com.netlib.http.client.helper.RequestHelper(this);
		addTab("tab_bookself", R.id.tab_bookself, TAB_BOOKSHELF);
		addTab("tab_novel", R.id.tab_novel, TAB_NOVEL);

		selectTab(TAB_BOOKSHELF);

		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		currentTab = TabType.TabLayout_BookShelf;

		cartoonRedPoint = (ImageView) findViewById(R.id.cartoon_red_point);
		novelRedPoint = (ImageView) findViewById(R.id.novel_red_point);

		// Fragments are looked up by the tab container ids used in addTab and cast to their shelf
		// types.
		newShelfFragment = getSupportFragmentManager().findFragmentById(R.id.tab_bookself);
		novelShelfFragment = getSupportFragmentManager().findFragmentById(R.id.tab_novel);

		novelShelf = (FragmentNovelBookShelf) novelShelfFragment;
		newShelf = (FragmentNewBookShelf) newShelfFragment;

		editIcon = (ImageView) findViewById(R.id.edit_icon);
		// Puts only the visible shelf into delete mode; editComplete is assigned further down but
		// read only on a click, by which time it is set.
		editIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editComplete.setVisibility(View.VISIBLE);
				editIcon.setVisibility(View.GONE);
				if (newShelfFragment.isVisible()) {
					newShelf.setDeleteChecked(true);
					newShelf.applyDeleteState();
				} else if (novelShelfFragment.isVisible()) {
					novelShelf.setDeleteChecked(true);
					novelShelf.applyDeleteState();
				}
			}
		});

		editComplete = (TextView) findViewById(R.id.edit_complete);
		// Hidden at start so the title bar first shows the edit icon.
		editComplete.setVisibility(View.GONE);
		editComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editComplete.setVisibility(View.GONE);
				editIcon.setVisibility(View.VISIBLE);
				if (newShelfFragment.isVisible()) {
					// Only the visible shelf is asked to leave delete mode; the other is left as
					// it is.
					newShelf.cancelDeleteIfChecked();
				} else if (novelShelfFragment.isVisible()) {
					novelShelf.cancelDeleteIfChecked();
				}
			}
		});

		cartoonRadio = (RadioButton) findViewById(R.id.cartoon_rbtn);
		novelRadio = (RadioButton) findViewById(R.id.novel_rbtn);
		
		// Checking the comic radio matches selectTab(TAB_BOOKSHELF) and currentTab, and white text
		// marks the selected tab as updateTabColors does.
		cartoonRadio.setChecked(true);
		cartoonRadio.setTextColor(getResources().getColor(R.color.white));
		cartoonRadio.setOnClickListener(this);
		novelRadio.setOnClickListener(this);
		
		// Runs last, after the badge views are found, because the callbacks set those views'
		// visibility.
		registerRedPointListeners();
		
	}
	
	/**
	 * Event 1 shows a badge and event 2 hides it. Comic badges follow CollectManager.tracker and
	 * novel badges follow BookCollectManager.collectNotifier. Registration happens before the two sync
	 * calls.
	 */
	public void registerRedPointListeners() {
		cartoonNewMarkListener = new CallbackRegistry.Callback() {
			
			@Override
			public void onCallback(Object arg) {
				MyBookShelfActivity.this.cartoonRedPoint.setVisibility(View.VISIBLE);
			}
		};
		
		cartoonClearListener = new CallbackRegistry.Callback() {
			
			@Override
			public void onCallback(Object arg) {
				MyBookShelfActivity.this.cartoonRedPoint.setVisibility(View.GONE);
			}
		};
		
		CollectManager.tracker.register(CollectManager.STATE_LOCAL, cartoonNewMarkListener, null);
		CollectManager.tracker.register(CollectManager.STATE_REMOTE, cartoonClearListener, null);
		
		novelNewMarkListener = new CallbackRegistry.Callback() {
			
			@Override
			public void onCallback(Object arg) {
				MyBookShelfActivity.this.novelRedPoint.setVisibility(View.VISIBLE);
			}
		};
		
		novelClearListener = new CallbackRegistry.Callback() {
			
			@Override
			public void onCallback(Object arg) {
				MyBookShelfActivity.this.novelRedPoint.setVisibility(View.GONE);
			}
		};
		
		BookCollectManager.collectNotifier.register(1, novelNewMarkListener, null);
		BookCollectManager.collectNotifier.register(2, novelClearListener, null);
		
		CollectManager.syncCollects(context);
		BookCollectManager.syncCollects(this, shelfManager);
	}

	@Override
	protected void onDestroy() {
		// Uses the same event keys and instances as registration, so a change there needs the
		// matching change here.
		CollectManager.tracker.unregister(CollectManager.STATE_LOCAL, cartoonNewMarkListener);
		CollectManager.tracker.unregister(CollectManager.STATE_REMOTE, cartoonClearListener);
		BookCollectManager.collectNotifier.unregister(1, novelNewMarkListener);
		BookCollectManager.collectNotifier.unregister(2, novelClearListener);
		super.onDestroy();
	}

	@Override
	protected void updateTab(int tag, BaseFragmentActivity.TabInfo tab) {
		// tag must lie within 0..3, the bounds of tabs.
		tabs[tag] = tab;
	}

	@Override
	protected BaseFragmentActivity.TabInfo getTabInfo(int tag) {
		return tabs[tag];
	}

	@Override
	public void onComicDeleteStateChanged(boolean b) {
		setEditMode(b);
	}

	/**
	 * Shows exactly one of the edit icon and the done text.
	 */
	public void setEditMode(boolean isEdit) {
		if (isEdit) {
			editIcon.setVisibility(View.GONE);
			editComplete.setVisibility(View.VISIBLE);
		} else {
			editIcon.setVisibility(View.VISIBLE);
			editComplete.setVisibility(View.GONE);
		}
	}
	
	/**
	 * If neither radio is checked, the colors stay as they are.
	 */
	public void updateTabColors() {
		if(cartoonRadio.isChecked()){
			cartoonRadio.setTextColor(getResources().getColor(R.color.white));
			novelRadio.setTextColor(getResources().getColor(R.color.bookshelf_cartoon_novel));
		}
		else if(novelRadio.isChecked()){
			cartoonRadio.setTextColor(getResources().getColor(R.color.bookshelf_cartoon_novel));
			novelRadio.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cartoon_rbtn:
			cartoonRadio.setChecked(true);
			novelRadio.setChecked(false);
			if (currentTab != TabType.TabLayout_BookShelf) {
				currentTab = TabType.TabLayout_BookShelf;
				selectTab(TAB_BOOKSHELF);
				// Flags are cleared only on a real switch: CollectManager for comics,
				// BookCollectManager for novels.
				CollectManager.clearFlags();
			}
			break;
		case R.id.novel_rbtn:
			cartoonRadio.setChecked(false);
			novelRadio.setChecked(true);
			if (currentTab != TabType.TabLayout_Novel) {
				currentTab = TabType.TabLayout_Novel;
				selectTab(TAB_NOVEL);
				BookCollectManager.clearFlags();
			}
			break;
		}
		// Runs on every click, including a re-tap of the current tab.
		updateTabColors();
		setEditMode(false);
		// setEditMode(false) has already hidden editComplete, but performClick still runs its
		// listener, which calls cancelDeleteIfChecked on whichever shelf reports visible, so
		// switching tabs also leaves delete mode.
		editComplete.performClick();
	}

	@Override
	public void onDeleteStateChanged(boolean b) {
		setEditMode(b);
	}

}
