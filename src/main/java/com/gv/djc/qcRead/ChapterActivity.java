/*
 * Hosts three tabs for one book on a ViewPager: the catalogue at page 0, bookmarks at page 1 and a
 * third page at 2. Three radio buttons are kept in step with it, so checking a button moves the
 * pager and swiping the pager checks the matching button. A single edit button changes its icon
 * and role with the tab: it toggles catalogue editing and reloads chapters, toggles bookmark
 * editing and the fragment's bottom bar, or is hidden on page 2. Book id, name, thumbnail and
 * flags come from the launching intent and are exposed through public getters.
 */
package com.gv.djc.qcRead;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gv.app.ActivityStack;
import com.gv.app.R;
import com.gv.djc.adapter.ReadPagerAdapter;
import com.gv.djc.umeng.PushHelper;
import com.gv.djc.umeng.UmengStatsHelper;

import common.viewpagerindicator.TouchViewPager;

public class ChapterActivity extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TouchViewPager viewPager;
	private ReadPagerAdapter adapter;
	private RadioButton catalogueButton;
	private RadioButton bookmarkButton;
	private RadioButton imagesButton;
	private TextView titleView;
	private ImageButton editButton;
	private String bookName;
	private String bookId;
	private String thumb;
	private boolean collected;
	/**
	 * Catalogue edit mode survives tab switches, and its icon is restored from it; bookmark edit
	 * mode is reset whenever page 0 or 2 is shown.
	 */
	private boolean catalogueEditing = false;
	private boolean bookmarkEditing = false;
	/**
	 * Set from the intent only in onResume.
	 */
	boolean again;
	String TAG = "ChapterActivity";
	BookFlagFragment bookmarkFragment;
	CatalogueFragment catalogueFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_chapter);

		ActivityStack.getInstance().push(this);
		Intent intent = getIntent();
		bookId = intent.getStringExtra("id");
		bookName = intent.getStringExtra("name");
		thumb = intent.getStringExtra("thumb");
		collected = intent.getBooleanExtra("collected", false);

		catalogueButton = (RadioButton) findViewById(R.id.rbtn_catalogue);
		bookmarkButton = (RadioButton) findViewById(R.id.rbtn_bookflag);
		imagesButton = (RadioButton) findViewById(R.id.rbtn_bookimages);
		titleView = (TextView) findViewById(R.id.title_txt);
		titleView.setText(bookName);

		editButton = (ImageButton) findViewById(R.id.ibtn_edit);
		editButton.setOnClickListener(this);
        editButton.setVisibility(View.VISIBLE);
        editButton.setImageResource(R.drawable.iv_dao);
		catalogueButton.setOnCheckedChangeListener(this);
		bookmarkButton.setOnCheckedChangeListener(this);
        imagesButton.setOnCheckedChangeListener(this);

		viewPager = (TouchViewPager) findViewById(R.id.viewpager);
		adapter = new ReadPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
        // Fragments are fetched from the adapter by index; the casts require index 0 to be a
        // CatalogueFragment and index 1 a BookFlagFragment.
        bookmarkFragment = (BookFlagFragment) adapter.getItem(1);
        catalogueFragment = (CatalogueFragment) adapter.getItem(0);
		// A limit of 3 keeps all three tab fragments alive while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				if (index == 0) {
					// Checking the button also fires onCheckedChanged, which repeats this icon and
					// visibility update for the same page.
					catalogueButton.setChecked(true);
					if (catalogueEditing) {
						editButton.setImageResource(R.drawable.iv_zheng);
					} else {
						editButton.setImageResource(R.drawable.iv_dao);
					}
                    editButton.setVisibility(View.VISIBLE);
					bookmarkEditing = false;
					bookmarkFragment.setBottomVisible(bookmarkEditing);
				} else if (index == 1) {
					bookmarkButton.setChecked(true);
                    editButton.setVisibility(View.VISIBLE);
					editButton.setImageResource(R.drawable.iv_delete);
				} else {
					imagesButton.setChecked(true);
                    editButton.setVisibility(View.GONE);
					bookmarkEditing = false;
					bookmarkFragment.setBottomVisible(bookmarkEditing);
					editButton.setImageResource(R.drawable.iv_delete);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		ActivityStack.getInstance().push(this);

        PushHelper.onAppStart(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// An unchecked button only has its text greyed; all tab logic runs on the newly checked
		// one.
		if (isChecked) {
			buttonView.setTextColor(getResources().getColor(R.color.text_select_1));
			if (buttonView.getId() == R.id.rbtn_catalogue) {
				viewPager.setCurrentItem(0);
				if (catalogueEditing) {
					editButton.setImageResource(R.drawable.iv_zheng);
				} else {
					editButton.setImageResource(R.drawable.iv_dao);
				}
                editButton.setVisibility(View.VISIBLE);
				bookmarkEditing = false;
				bookmarkFragment.setBottomVisible(bookmarkEditing);
			} else if (buttonView.getId() == R.id.rbtn_bookflag) {
				viewPager.setCurrentItem(1);
				editButton.setImageResource(R.drawable.iv_delete);
                editButton.setVisibility(View.VISIBLE);
			} else {
				viewPager.setCurrentItem(2);
                editButton.setVisibility(View.GONE);
				bookmarkEditing = false;
				bookmarkFragment.setBottomVisible(bookmarkEditing);
				editButton.setImageResource(R.drawable.iv_delete);
			}
		} else {
			buttonView.setTextColor(getResources().getColor(R.color.text_gray_1));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_edit:
			// On page 2 neither branch matches, so the click does nothing there; the button is
			// also hidden on that page.
			if (viewPager.getCurrentItem() == 0) {
				if (catalogueEditing) {
					catalogueEditing = false;
					editButton.setImageResource(R.drawable.iv_dao);
					// reloadChapters gets true when catalogue editing ends and false when it
					// starts.
					catalogueFragment.reloadChapters(true);
				} else {
					catalogueEditing = true;
					editButton.setImageResource(R.drawable.iv_zheng);
					catalogueFragment.reloadChapters(false);
				}
			} else if (viewPager.getCurrentItem() == 1) {
				if (bookmarkEditing) {
					bookmarkEditing = false;
					bookmarkFragment.setBottomVisible(bookmarkEditing);
					editButton.setImageResource(R.drawable.iv_delete);
				} else {
					bookmarkEditing = true;
					bookmarkFragment.setBottomVisible(bookmarkEditing);
					editButton.setImageResource(R.drawable.iv_ok_mulu);
				}
			}
			break;
		case R.id.back_layout:
			finish();
			break;
		default:
			break;
		}

	}

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public boolean isCollected() {
        return collected;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isBookmarkEditing() {
		return bookmarkEditing;
	}

    public boolean isAgain() {
        return again;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Extras are read again on every resume, which is the only place the again flag is read.
        bookId = intent.getStringExtra("id");
        bookName = intent.getStringExtra("name");
        thumb = intent.getStringExtra("thumb");
        again = intent.getBooleanExtra("again",false);
        // The big-image screen sends a "position" extra; only its presence is checked, and it
        // opens page 2 directly.
        if (intent.hasExtra("position")){
        	viewPager.setCurrentItem(2);
        	adapter.notifyDataSetChanged();
        }
        UmengStatsHelper.onPageStartAndResume(this, TAG);
        PushHelper.resumeStoredPush(this, TAG);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the app's activity stack.
		ActivityStack.getInstance().finishActivity(this);
	}

    @Override
    protected void onPause() {
        super.onPause();
        UmengStatsHelper.onPageEndAndPause(this, TAG);
    }
}
