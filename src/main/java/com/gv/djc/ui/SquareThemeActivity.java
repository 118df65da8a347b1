/*
 * Shows one theme's works in a two-column staggered grid and lets the user follow or unfollow the
 * theme, open its linked comic or novel, start a new work from templates, or search inside the
 * theme. Setup reads the theme id, name, image and type from the launch extras, shows a loading
 * dialog and requests the first page. onResume then asks the server whether the current user
 * follows the theme, and that path closes the dialog. Pull-to-refresh and load-more both go
 * through loadWorks, which updates the works list, the paging cursor and the linked book fields
 * that the click handlers read. concernState ties the follow requests to the button icon and to
 * what the next tap does.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.SquareWorkAdapter;
import com.gv.djc.bean.SquareThemeWork;
import com.gv.djc.model.ApiError;
import com.gv.djc.request.ThemeConcernRequest;
import com.gv.djc.request.ThemeWorksRequest;
import com.gv.djc.request.ItemInfoTask;
import com.gv.djc.request.QueryIdRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.widget.TextLoadingDialog;

import common.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class SquareThemeActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.LoadingListener{

	private View backLayout;
	private EditText searchInput;
	private TextView seeWorkText;
	private ImageView editButton;
	private ImageView concernButton;
	private ImageView topLine;
	private XRecyclerView worksList;
	private TextView titleText;
	
	private SquareWorkAdapter worksAdapter = null;
	/**
	 * Backing list handed to the adapter; each change to it here (clear, addAll, remove) is
	 * followed by notifyDataSetChanged so the grid redraws.
	 */
	ArrayList<SquareThemeWork> works = new ArrayList<SquareThemeWork>();
	/**
	 * Paging cursor for onLoadMore, set only from a nonzero end value in a page reply; before any
	 * such reply it is 0.
	 */
	int nextStart;
	
	/**
	 * Linked book kind from the last page reply: 0 opens the comic detail, 1 opens the novel
	 * detail, and any other value makes a tap on the link do nothing.
	 */
	private int bookType;
	/**
	 * Linked book id from the last page reply; 0 hides the see-work link.
	 */
	private int bookId;
	private int themeId;
	private String themeName, themeImage;
	/**
	 * A type of 1 hides the follow button and its divider line.
	 */
	private int themeType;
	/**
	 * 1 means the user follows the theme and shows icon_unconcern; any other value shows
	 * icon_concern, and a tap then follows instead of unfollowing.
	 */
	private int concernState;
	
	/**
	 * Shown when the views are built and dismissed only in refreshConcernState, either at once for
	 * a user id of 0 or when the follow-state request finishes.
	 */
	protected TextLoadingDialog loadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		setPageName("SquareThemeActivity");
		initViews();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks the follow state on every resume; on the first resume this is also what closes
		// the setup loading dialog.
		refreshConcernState();
	}
	
	private void initViews() {
		loadingDialog = new TextLoadingDialog(this,true);
		loadingDialog.show();
		
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when the id or type extra is missing.
		themeId = bundle.getInt("id");
		themeName = bundle.getString("name");
		themeImage = bundle.getString("image");
		themeType =bundle.getInt("type");
		
		titleText = (TextView) findViewById(R.id.title_txt);
        // A name equal to this fixed string leaves the title blank; either way a page reply later
        // replaces the title with the server's title.
        if (!themeName.equals("主题")) {
        	titleText.setText(themeName);
		}else {
			titleText.setText("");
		}
		
		backLayout = findViewById(R.id.back_layout);
		searchInput = (EditText) findViewById(R.id.square_theme_to_search);
		seeWorkText = (TextView) findViewById(R.id.square_theme_go_cartoon);
		editButton = (ImageView) findViewById(R.id.square_theme_edit);
		concernButton = (ImageView) findViewById(R.id.square_theme_guanzhu);
		topLine = (ImageView) findViewById(R.id.square_theme_top_line);

		if (themeType == 1) {
			concernButton.setVisibility(View.GONE);
			topLine.setVisibility(View.GONE);
		} else {
			concernButton.setVisibility(View.VISIBLE);
			topLine.setVisibility(View.VISIBLE);
		}

		worksList = (XRecyclerView) findViewById(R.id.theme_works_list);
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
		worksList.setLayoutManager(layoutManager);
		worksAdapter = new SquareWorkAdapter(this, works);
		worksList.setAdapter(worksAdapter);
		// Start 0 with loadMore false: the reply ends through refreshComplete, and a returned
		// start of 0 clears the list first.
		loadWorks(0, false);
		
		bindListeners();
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		editButton.setOnClickListener(this);
		seeWorkText.setOnClickListener(this);
		concernButton.setOnClickListener(this);
		worksList.setLoadingListener(this);
		searchInput.setOnClickListener(this);
	}

	/**
	 * Whether the list is replaced or extended depends on the start value the server echoes back,
	 * not on the start argument. loadMore only chooses which list callback ends the loading state.
	 */
	private void loadWorks(int start, final boolean loadMore) {
		AppContext appContext = AppUtils.getAppContext(this);
		// Without an app context no request is made, so neither completion call of the list runs
		// for this load.
		if (appContext == null) {
			return;
		}
		int userId = appContext.getUserId();
		ThemeWorksRequest request = new ThemeWorksRequest(this, userId, themeId, start);
		request.setListener(new BaseRequest.RequestListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(Object resultObj, Map<String, Object> rawData, Map<String, File> uploadedFiles) {
				final Map<String, Object> result = (Map<String, Object>) resultObj;
				final ArrayList<SquareThemeWork> thisWorks = (ArrayList<SquareThemeWork>) result.get("list");
				// start echoes the page the server answered; end is the cursor for the following
				// page.
				int start = (Integer) result.get("start");
				int nextStartId = (Integer) result.get("end");
				bookType = (Integer) result.get("book_type");
				bookId = (Integer) result.get("bookid");
				String name = (String) result.get("title");
				// The server title overrides the launch name, including the blank used for the
				// fixed name, and is also given to the adapter as its source name.
				titleText.setText(name);
				// Example: bookid 57 with book_type 1 shows the link with the see_novel text;
				// bookid 0 hides it whatever the type.
				if (bookId != 0) {
					seeWorkText.setVisibility(View.VISIBLE);
					if (bookType == 0) {
						seeWorkText.setText(R.string.see_comic);
					} else if (bookType == 1) {
						seeWorkText.setText(R.string.see_novel);
					} 
				} else {
					seeWorkText.setVisibility(View.GONE);
				}
				if (start == 0) {
					works.clear(); // 更新
				}
				// An empty or missing page shows a toast; with start 0 the list was already
				// cleared, so a refresh that returns nothing leaves the grid empty.
				if (thisWorks == null || thisWorks.size() == 0) {
					AppUtils.showToast(SquareThemeActivity.this, R.string.no_more_data);
				} else {
					works.addAll(thisWorks);
				}
				worksAdapter.setSourceName(name);
				worksAdapter.notifyDataSetChanged();
				// Exactly one of the list's completion calls runs, matching how loadWorks was
				// invoked, so the refresh or load-more state that started this call ends.
				if (loadMore) {
					worksList.loadMoreComplete();
				} else {
					worksList.refreshComplete();
				}
				// An end of 0 keeps the old cursor, so the next onLoadMore() asks for the same page again.
				if (nextStartId != 0) {
					nextStart = nextStartId;
				}
			}

			@Override
			public void onSuccess(ApiError apiError, Map<String, Object> rawData, Map<String, File> uploadedFiles) {
				// The loading state is also ended on this path and on failure, not only when a
				// page arrives.
				if (loadMore) {
					worksList.loadMoreComplete();
				} else {
					worksList.refreshComplete();
				}
			}

			@Override
			public void onFailure(ApiException failure, Map<String, Object> rawData, Map<String, File> uploadedFiles) {
				if (loadMore) {
					worksList.loadMoreComplete();
				} else {
					worksList.refreshComplete();
				}
			}

			@Override
			public void onFinished() {
			}
		});
		request.startTask();
	}

	/**
	 * Asks the server whether the user follows the theme and sets the icon; a user id of 0 skips
	 * the request, shows the follow icon and closes the loading dialog directly.
	 */
	private void refreshConcernState() {
		AppContext appContext = AppUtils.getAppContext(this);
		if (appContext == null) {
			return;
		}
		int userId = appContext.getUserId();
		if (userId == 0) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			concernButton.setImageResource(R.drawable.icon_concern);
		} else {
			ThemeConcernRequest request = new ThemeConcernRequest(this, userId, themeId, 0, 0);
			request.setListener(new BaseRequest.RequestListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onResult(Object resultObj, Map<String, Object> rawData, Map<String, File> uploadedFiles) {
					Map<String, Object> result = (Map<String, Object>) resultObj;
					// is_concern of 1 shows icon_unconcern; any other value shows icon_concern.
					concernState = (Integer) result.get("is_concern");
					if (concernState == 1) {
						concernButton.setImageResource(R.drawable.icon_unconcern);
					} else {
						concernButton.setImageResource(R.drawable.icon_concern);
					}
				}

				@Override
				public void onSuccess(ApiError apiError, Map<String, Object> rawData, Map<String, File> uploadedFiles) {
					// Repaints from the stored state, so without a result the icon keeps the last
					// known value, which starts as 0 and so as the follow icon.
					concernButton.setImageResource(concernState == 1 ? R.drawable.icon_unconcern : R.drawable.icon_concern);
				}

				@Override
				public void onFailure(ApiException failure, Map<String, Object> rawData, Map<String, File> uploadedFiles) {
					concernButton.setImageResource(concernState == 1 ? R.drawable.icon_unconcern : R.drawable.icon_concern);
				}

				@Override
				public void onFinished() {
					// Closes the setup dialog whatever the outcome of the request.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			});
			request.startTask();
		}
	}
	
	/**
	 * Follows the theme through ItemInfoTask; only a reply whose id equals themeId sets
	 * concernState to 1, swaps the icon and shows a toast, and other replies or failures change
	 * nothing.
	 */
	private void followTheme() {
		AppContext appContext = AppUtils.getAppContext(this);
		if (appContext == null) {
			return;
		}
		int userId = appContext.getUserId();
		
		ItemInfoTask request = new ItemInfoTask(this, userId, themeId, 0);
        request.setListener(new BaseRequest.RequestListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object resultObj, Map<String, Object> rawData, Map<String, File> uploadedFiles) {
            	Map<String, Object> result = (Map<String, Object>) resultObj;
            	int id = (Integer) result.get("id");
            	if (id == themeId) {
            		concernButton.setImageResource(R.drawable.icon_unconcern);
            		AppUtils.showToast(SquareThemeActivity.this, getString(R.string.followed), Toast.LENGTH_LONG);
            		concernState = 1;
            	}
            }

            @Override
            public void onSuccess(ApiError apiError, Map<String, Object> rawData, Map<String, File> uploadedFiles) {
            }

            @Override
            public void onFailure(ApiException failure, Map<String, Object> rawData, Map<String, File> uploadedFiles) {
            }

            @Override
            public void onFinished() {
            }
        });
        request.startTask();
    }
	
	/**
	 * Unfollows through QueryIdRequest; only a reply whose id equals themeId sets concernState to
	 * 0, restores the follow icon and shows a toast.
	 */
	private void unfollowTheme() {
		AppContext appContext = AppUtils.getAppContext(this);
		if (appContext == null) {
			return;
		}
		int userId = appContext.getUserId();
		
		QueryIdRequest request = new QueryIdRequest(this, userId, themeId, 0);
        request.setListener(new BaseRequest.RequestListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object resultObj, Map<String, Object> rawData, Map<String, File> uploadedFiles) {
            	Map<String, Object> result = (Map<String, Object>) resultObj;
            	int id = (Integer) result.get("id");
            	if (id == themeId) {
            		concernButton.setImageResource(R.drawable.icon_concern);
            		AppUtils.showToast(SquareThemeActivity.this, getString(R.string.unfollowed), Toast.LENGTH_LONG);
            		concernState = 0;
            	}
            }

            @Override
            public void onSuccess(ApiError apiError, Map<String, Object> rawData, Map<String, File> uploadedFiles) {
            }

            @Override
            public void onFailure(ApiException failure, Map<String, Object> rawData, Map<String, File> uploadedFiles) {
            }

            @Override
            public void onFinished() {
            }
        });
        request.startTask();
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.square_theme_go_cartoon:
			// bookId goes to the comic detail as an int but to the novel detail as a string, so 57
			// becomes "57"; both values come from the last page reply.
			if (bookType == 0) {
				Intent intent = new Intent(this, BookNewDetailsActivity.class);
				intent.putExtra("id", bookId);
				startActivity(intent);
			} else if (bookType == 1) {
				Intent intent = new Intent(this, NovelDetailActivity.class);
				intent.putExtra("bookid",bookId+"");
				startActivity(intent);
			}
			break;
		case R.id.square_theme_edit:
			// themeId goes to the template list as a string, alongside the name and image from the
			// launch extras.
			Intent i = new Intent(this, TemplateListActivity.class);
			i.putExtra("themeId", themeId+"");
			i.putExtra("themeName", themeName);
			i.putExtra("themeImage", themeImage);
			startActivity(i);
			break;
		case R.id.square_theme_to_search:
			Intent intent1 = new Intent(this, SquareSearchChildActivity.class);
			intent1.putExtra("type", 0);			
			intent1.putExtra("id", themeId);
			startActivity(intent1);
			break;

		case R.id.square_theme_guanzhu:
			// Without a network the tap does nothing; otherwise a concernState of 1 unfollows and
			// any other value follows.
			if (AppUtils.isNetworkAvailable(this)) {			
			if (concernState == 1) {
				unfollowTheme();
			} else {
				followTheme();
			}
		}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts from 0, so the reply's start of 0 clears the list before the
		// new page is added.
		loadWorks(0, false);
	}

	@Override
	public void onLoadMore() {
		// Uses the cursor saved from the last reply that had a nonzero end.
		loadWorks(nextStart, true);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK || resultCode == 4) { // 4: the work was deleted on its detail
			switch (requestCode) {
				case 1:
					// Request code 1 removes the work whose id is in del_work_id; when that extra
					// is absent the id is 0.
					removeWork(data.getIntExtra("del_work_id", 0));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 删除选中的作品
	 */
	public void removeWork(int id) {
		SquareThemeWork matchedItem = null;

		// Stops at the first work with the id, so with duplicate ids only one entry goes per call;
		// no match leaves the list and the adapter unchanged.
		for (SquareThemeWork item : works) {
			if (item.getId() == id) {
				// 匹配的项
				matchedItem = item;
				// Breaking here keeps the removal outside the for-each; removing while iterating
				// would throw ConcurrentModificationException.
				break;
			}
		}

		if (matchedItem != null) {
			works.remove(matchedItem);
			worksAdapter.notifyDataSetChanged();
		}
	}
}
