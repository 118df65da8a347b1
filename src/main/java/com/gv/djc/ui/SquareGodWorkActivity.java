/*
 * Shows the works of one user, whose id, display name and source type arrive as Intent extras, in
 * a pull-to-refresh list, with a follow toggle and a button that opens a scoped search. Startup
 * runs in sequence: onCreate shows a loading dialog, then loadHeader fetches a header string, and
 * only on its success does setupList build the adapter and request page 0. onResume separately
 * queries the follow state, and that request's completion dismisses the loading dialog. Paging
 * shares the works list, endPage and noMorePages between loadWorks and the pull callbacks, while
 * concernState links the follow query, the follow/unfollow calls and the click handler.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.SquareNewestAdapter3;
import com.gv.djc.bean.SquareDSWork;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.AppUrls;
import com.gv.djc.request.ItemInfoTask;
import com.gv.djc.request.QueryIdRequest;
import com.gv.djc.request.SquareDSWorkRequest;
import com.gv.djc.request.ThemeConcernRequest;
import com.gv.djc.request.ThemeUrlRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest.RequestListener;
import com.gv.djc.widget.TextLoadingDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import common.lee.pullrefresh.ui.PullToRefreshBase;
import common.lee.pullrefresh.ui.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 大神作品搜索
 * 
 */
public class SquareGodWorkActivity extends BaseActivity implements
		View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView pullRefreshList;
	private View backLayout;
	private ImageView concernButton;
	private EditText searchEdit;
	private View noResultView;

	/**
	 * Holds the raw Y of the last ACTION_DOWN; dispatchTouchEvent resets it on each press.
	 */
	private String cachedName = null;
	private Boolean animating = false;

	/**
	 * Backing list handed to the adapter by reference, so loadWorks and removeWork change it in
	 * place and then call notifyDataSetChanged.
	 */
	private List<SquareDSWork> works = new ArrayList<SquareDSWork>();
	/**
	 * Starts as the CDN base URL and is replaced by the header string from ThemeUrlRequest before
	 * the adapter is built with it.
	 */
	private String sortKey = AppUrls.CDN_BASE_URL;

	/**
	 * Last nonzero "end" returned by the works request, used as the start position of the next
	 * pull-up load.
	 */
	protected int endPage;
	private boolean noMorePages = false;
	/**
	 * 1 means the current user follows this user; any other value is treated as not following.
	 */
	private int concernState;
	private int godId;
	private int sourceType;

	private SquareNewestAdapter3 workAdapter;
	private RelativeLayout searchPanel;

	protected TextLoadingDialog loadingDialog = null;
	private RelativeLayout contentLayout;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square_search);
		setPageName("SquareGodWorkActivity");

		initViews();
		loadHeader();
	}
	
	private void initViews() {
		// The dialog stays up until loadConcernState finishes, or returns early for a user id of
		// 0.
		loadingDialog = new TextLoadingDialog(this, true);
		loadingDialog.show();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Reads the extras without a null check, so this activity must be started with an extras
		// bundle containing "id", "name" and "type".
		godId = bundle.getInt("id");
		String nick = bundle.getString("name");
		sourceType = bundle.getInt("type");
		
		titleText = (TextView)findViewById(R.id.title_txt);
		titleText.setMaxEms(12);
		titleText.setSingleLine();
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setText(nick);
		
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.square_search_list);

		backLayout = findViewById(R.id.back_layout);
		
		noResultView = findViewById(R.id.square_search_no);
		searchPanel = (RelativeLayout) findViewById(R.id.square_search);
		concernButton = (ImageView)findViewById(R.id.square_dashen_work_guanzhu);
		searchEdit = (EditText)findViewById(R.id.square_god_work_to_search);
		// A source type of 1 hides the follow button, so no follow or unfollow request can be
		// started from this screen in that case.
		if(sourceType == 1){
			concernButton.setVisibility(View.GONE);
		}else{
			concernButton.setVisibility(View.VISIBLE);
		}
		// Sets a default cancelled result, so a caller that started this for a result receives
		// RESULT_CANCELED unless it is changed later.
		setResult(RESULT_CANCELED, new Intent());

		initImageLoader();
		bindListeners();
	}

	/**
	 * Maps 1 to Simplified Chinese and every other value, including 2, to UK English, updates the
	 * resource configuration in place, and stores the type back in the app context.
	 */
	private void applyLocale(int languageType) {
		Resources resources = getResources();

		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		if (languageType == 1) {
			configuration.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (languageType == 2) {
			configuration.locale = Locale.UK;
		} else {
			configuration.locale = Locale.UK;
		}
		resources.updateConfiguration(configuration, dm);

		AppContext appContext = AppUtils.getAppContext(SquareGodWorkActivity.this);
		if (appContext != null) {
			appContext.setLanguageType(languageType);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so a language change made on another screen takes effect here, and
		// the follow state is fetched again.
		int languageType = AppUtils.getAppContext(SquareGodWorkActivity.this).getLanguageType();
		applyLocale(languageType);

		loadConcernState();
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		pullRefreshList.setOnRefreshListener(this);
		concernButton.setOnClickListener(this);
		searchEdit.setOnClickListener(this);
	}
	
	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader() {
		// Initializes the global ImageLoader with its default configuration for this context.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(
						new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(30));
		
		builder.build();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;

		case R.id.square_dashen_work_guanzhu:
			// When the user is not logged in, the tap does nothing here; when logged in, it
			// toggles based on the cached concernState rather than querying the server first.
			if (AppUtils.isLoggedIn(SquareGodWorkActivity.this)) {
				if (concernState == 1) {
					unfollowGod();
				} else {
					followGod();
				}
			}
			break;

		case R.id.square_god_work_to_search:
			Intent intent = new Intent(SquareGodWorkActivity.this, SquareSearchChildActivity.class);
			// Type 2 together with "dsid" tells the search screen to look only within this user's
			// works.
			intent.putExtra("type", 2);
			intent.putExtra("dsid", godId);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	protected void loadHeader() {
		// If this request fails, only a toast appears, setupList never runs, and workAdapter stays
		// null.
		ThemeUrlRequest task = new ThemeUrlRequest(this, 0,
				new ThemeUrlRequest.ThemeUrlCallback() {

					@Override
					public void onSuccess(String header) {
						sortKey = header;
						setupList();
					}

					@Override
					public void onError(String errorMsg) {
						AppUtils.showToastMessage(SquareGodWorkActivity.this, getString(R.string.net_error), 1);
					}
				});
		task.startTask();
	}

	
	private void setupList() {
		// 设置允许加载更多
		pullRefreshList.setScrollLoadEnabled(true);
		ListView listView = pullRefreshList.getRefreshableView();

		// The adapter receives sortKey as it is at this point, so it must run after the header has
		// arrived.
		workAdapter = new SquareNewestAdapter3(SquareGodWorkActivity.this, works, sortKey);
		listView.setAdapter(workAdapter);
		listView.setCacheColorHint(0);

		pullRefreshList.init();
		// Starts the pull-down indicator; the loadWorks call below passes refresh=true, so its
		// callbacks close the same pull-down state.
		pullRefreshList.doPullRefreshing(true, 0L);

		pullRefreshList.setPullLoadEnabled(true);

		listView.setDividerHeight(0);
		
		loadWorks(0, true);
	}
	
	private void bindScrollListener(final ListView listView) {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (listView.getFirstVisiblePosition() == 0) {
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * pos is the paging start: 0 for a refresh, endPage for a pull-up. refresh chooses which
	 * indicator the callbacks close, and each callback closes it so the list is not left spinning
	 * whichever path runs. No request is sent when the app context is null.
	 */
	private void loadWorks(int pos, final boolean refresh) {
		 AppContext context = AppUtils.getAppContext(this);
		if (context != null) {
			int userId = context.getUserId();
			SquareDSWorkRequest request = new SquareDSWorkRequest(this,
					userId, godId, pos, "SquareGodWorkActivity");
			request.setListener(new RequestListener() {

				@Override
				public void onSuccess(ApiError error,
						Map<String, Object> params, Map<String, File> files) {
					if (refresh) {
						pullRefreshList.onPullDownRefreshComplete();
					} else {
						pullRefreshList.onPullUpRefreshComplete();
					}
				}

				@Override
				public void onResult(Object result,
						Map<String, Object> params, Map<String, File> files) {
					Map<String, Object> r = (Map<String, Object>) result;
					int start = (Integer) r.get("start");
					int end = (Integer) r.get("end");
					String head = (String) r.get("head");
					ArrayList<SquareDSWork> worksTemp = (ArrayList<SquareDSWork>) r.get("list");

					// An empty page leaves the current list untouched. Example: with 20 works
					// shown, a pull-up returning an empty list shows "no more data", while an
					// empty refresh shows nothing.
					if (worksTemp == null || worksTemp.size() == 0) {
						if (!refresh
								&& works != null
								&& works.size() != 0) {
							AppUtils.showToast(SquareGodWorkActivity.this,
									R.string.no_more_data);
						}
					} else {
						// A start of 0 means a first page, so it replaces the old items; any other
						// start appends to them.
						if (start == 0) {
							works.clear();
						}
						works.addAll(worksTemp);
					}
					//加头的情况	
					if (workAdapter != null) {
						// The header is updated even when the page is empty, and it is skipped
						// while the adapter has not been built yet.
						workAdapter.setHeaderUrl(head);

						workAdapter.notifyDataSetChanged();
					}

					if (refresh) {
						pullRefreshList.onPullDownRefreshComplete();
					} else {
						pullRefreshList.onPullUpRefreshComplete();
					}
					// An end of 0 means there is no further page. endPage then keeps its old
					// value, and pull-ups send no request until a page returns a nonzero end.
					if (end == 0) {
						noMorePages = true;
						AppUtils.showToast(SquareGodWorkActivity.this,
								R.string.msg_nomore_fail);
					} else {
						noMorePages = false;
						endPage = end;
					}
				}

				@Override
				public void onFailure(ApiException e,
						Map<String, Object> params, Map<String, File> files) {
					if (refresh) {
						pullRefreshList.onPullDownRefreshComplete();
					} else {
						pullRefreshList.onPullUpRefreshComplete();
					}
				}

				@Override
				public void onFinished() {
					if (refresh) {
						pullRefreshList.onPullDownRefreshComplete();
					} else {
						pullRefreshList.onPullUpRefreshComplete();
					}
				}
			});
			request.startTask();
		}
	}

	/**
	 * A user id of 0 counts as logged out: the dialog is dismissed, the button shows the "follow"
	 * icon and no request is sent.
	 */
	private void loadConcernState() {
		 AppContext context = AppUtils.getAppContext(this);
		if (context != null) {
			int uid = context.getUserId();
			if (uid == 0) { // 未登录不判断
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				concernButton.setImageResource(R.drawable.icon_concern);
				return;
			}

			ThemeConcernRequest request = new ThemeConcernRequest(
					SquareGodWorkActivity.this, uid, godId, 1, 0);
			request.setListener(new RequestListener() {

				@Override
				public void onSuccess(ApiError error,
						Map<String, Object> params, Map<String, File> files) {
					// Redraws the icon from the cached concernState, which onResult may just have
					// updated.
					concernButton.setImageResource(concernState == 1
							? R.drawable.icon_unconcern : R.drawable.icon_concern);
				}

				@Override
				public void onResult(Object result,
						Map<String, Object> params, Map<String, File> files) {
					Map<String, Object> r = (Map<String, Object>) result;
					// Assumes the result map always contains an Integer under "is_concern"; a
					// missing key would fail when unboxed.
					concernState = (Integer) r.get("is_concern");

					if (concernState == 1) {
						concernButton
								.setImageResource(R.drawable.icon_unconcern);
					} else {
						concernButton.setImageResource(R.drawable.icon_concern);
					}
				}

				@Override
				public void onFailure(ApiException e,
						Map<String, Object> params, Map<String, File> files) {
					// A failed query keeps the previous concernState, so the icon shows the last
					// known state.
					concernButton.setImageResource(concernState == 1
							? R.drawable.icon_unconcern : R.drawable.icon_concern);
				}

				@Override
				public void onFinished() {
					// Dismissing here, not in onResult, closes the initial loading dialog whether
					// the query succeeded or failed.
					if (loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
			});
			request.startTask();
		}
	}

	

	/**
	 * Sends the follow request and changes state only when the returned id matches godId; on
	 * failure or a mismatch, the icon and concernState stay as they were.
	 */
	private void followGod() {
		AppContext context = AppUtils.getAppContext(this);
		if (context != null) {
			int userId = context.getUserId();
			ItemInfoTask task = new ItemInfoTask(SquareGodWorkActivity.this,
					userId, godId, 1);
			task.setListener(new RequestListener() {

				@Override
				public void onSuccess(ApiError error,
						Map<String, Object> params, Map<String, File> files) {
				}

				@Override
				public void onResult(Object result,
						Map<String, Object> params, Map<String, File> files) {
					Map<String, Object> r = (Map<String, Object>) result;
					int id = (Integer) r.get("id");
					// Example: following user 42 succeeds only if the response carries id 42; then
					// the icon switches to "unconcern" and concernState becomes 1.
					if (id == godId) {
						concernButton.setImageResource(R.drawable.icon_unconcern);
						AppUtils.showToastMessage(SquareGodWorkActivity.this,
								getString(R.string.followed), 1);
						concernState = 1;
					}
				}

				@Override
				public void onFailure(ApiException e,
						Map<String, Object> params, Map<String, File> files) {
				}

				@Override
				public void onFinished() {
				}
			});
			task.startTask();
		}
	}

	/**
	 * The counterpart of followGod: on a response whose id matches godId, the icon returns to
	 * "concern" and concernState becomes 0.
	 */
	private void unfollowGod() {
		 AppContext context = AppUtils.getAppContext(this);
		if (context != null) {
			int userId = context.getUserId();
			QueryIdRequest task = new QueryIdRequest(
					SquareGodWorkActivity.this, userId, godId, 1);
			task.setListener(new RequestListener() {

				@Override
				public void onSuccess(ApiError error,
						Map<String, Object> params, Map<String, File> files) {
				}

				@Override
				public void onResult(Object result,
						Map<String, Object> params, Map<String, File> files) {
					Map<String, Object> r = (Map<String, Object>) result;
					int id = (Integer) r.get("id");
					if (id == godId) {
						concernButton.setImageResource(R.drawable.icon_concern);
						AppUtils.showToastMessage(SquareGodWorkActivity.this,
								getString(R.string.unfollowed), 1);
						concernState = 0;
					}
				}

				@Override
				public void onFailure(ApiException e,
						Map<String, Object> params, Map<String, File> files) {
				}

				@Override
				public void onFinished() {
				}
			});
			task.startTask();
		}
	}

	
	

	
	 private float downY = 0.0f, currentY = 0.0f;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Both values start at the press point, so the first move measures its distance from
			// the finger-down position.
			currentY = downY = event.getRawY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			currentY = event.getRawY();
			float diff = (currentY - downY);
			// A negative diff means the finger moved up the screen; more than 200 px up, or any
			// downward movement of more than 1 px, selects one of these branches.
			if (diff < 0 && Math.abs(diff) > 200) {
			} else if (diff > 0 && Math.abs(diff) > 1) {
			}
		}
		// Always passes the event on, so touch tracking never consumes it.
		return super.dispatchTouchEvent(event);
	}
	

	/**
	 * Does nothing when the panel already matches the requested visibility or while an animation
	 * is running.
	 */
	public void setSearchVisible(boolean visible) {
		if (visible != (searchPanel.getVisibility() == View.VISIBLE)
				&& !animating) {
			Animation animation;
			if (visible) {
				// Slides the panel in from one full panel height above its place down to its
				// place; it is made VISIBLE only when the animation ends.
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						animating = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						searchPanel.setVisibility(View.VISIBLE);
						animating = false;
					}
				});
			} else {
				// Slides the panel up by its own height and sets it to GONE when the animation
				// ends.
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						animating = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						searchPanel.setVisibility(View.GONE);
						animating = false;
					}
				});
			}

			// Each slide lasts 500 ms; fillAfter keeps the end position once the animation is
			// done.
			animation.setDuration(500);
			animation.setFillAfter(true);
			searchPanel.startAnimation(animation);
		}
	}

	

	/**
	 * 加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
					// After the server reports an end of 0, pull-ups only close the indicator and
					// repeat the toast, with no request, until a refresh returns a nonzero end.
					if (noMorePages) {
						pullRefreshList.onPullUpRefreshComplete();
						AppUtils.showToast(SquareGodWorkActivity.this,
								R.string.msg_nomore_fail);
						return;
					}
					loadWorks(endPage, false);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
					// A pull-down always restarts from position 0, which clears the list once a
					// nonempty first page arrives.
					loadWorks(0, true);
	}

	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
		    // RESULT_OK, or 4 for a delete on the detail. Request code 1 returns the id of a deleted work under
		    // "del_work_id", defaulting to 0 when absent.
		    if (resultCode == RESULT_OK || resultCode == 4) {
		      switch (requestCode) {
		      case 1:
		        int delWorkId = data.getIntExtra("del_work_id", 0);
		        removeWork(delWorkId);
		        break;
		      default:
		        break;
		      }
		    }
		  }

		  /**
		   * Removes only the first work whose id matches; an id with no match, including the
		   * default 0, leaves the list and adapter untouched.
		   */
		  public void removeWork(int workId)
		  {
		    SquareDSWork removeWork = null;
		    for (Iterator<SquareDSWork> iterator = this.works.iterator(); 
		    	      iterator.hasNext(); )
		    {
		      SquareDSWork w = iterator.next();
		      if (w.getId() == workId) {
		        removeWork = w;
		        break;
		      }
		    }
		    if (removeWork != null)
		    {
		      this.works.remove(removeWork);
		      this.workAdapter.notifyDataSetChanged();
		    }
		  }
}
