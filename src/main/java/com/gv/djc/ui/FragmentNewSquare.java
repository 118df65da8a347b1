/*
 * Builds the square screen: a two-column staggered list of works under a header with a banner
 * carousel, a theme grid, a god grid, an upload-failed notice and an upload progress bar.
 * onCreateView inflates and wires the views. onActivityCreated then fills every section, first
 * from cached JSON and then from network requests, whose callbacks replace the shared lists in
 * place and rebuild the grids or adapter. Pull-to-refresh and load-more page the works list
 * through the page cursor. Network changes, a delete broadcast and activity results feed back into
 * the same lists. newInstance hands out one instance kept in a static field.
 */
package com.gv.djc.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.SquareAdvertiseAdapter;
import com.gv.djc.adapter.SquareHotAdapter;
import com.garmelor.api.CacheDbHelper;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.bean.SquareAdvertise;
import com.gv.djc.bean.SquareHotInfo;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.bean.SquareTheme;
import com.gv.djc.comment.ApiRequest;
import com.gv.djc.dispatch.SquareNewsManager;
import com.gv.djc.dispatch.ThemeGridBuilder;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.AppUrls;
import com.gv.djc.request.SquareHotTask;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.ScrollImage;

import common.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场Fragment
 */
public class FragmentNewSquare extends BaseFragment implements
		View.OnClickListener, NetBroadcastReceiver.NetworkListener {
	/**
	 * Intent action the delete receiver registered in initServices listens for; a broadcast with
	 * it carries the id of a work to drop from the list.
	 */
	public static final String ACTION_SQUARE = "cn.kidstone.cartoon.square";
	/**
	 * Used as request codes: 0 for the search and upload-failed screens, whose OK result reloads
	 * the failed count, and 2 for work details, whose OK result copies updated counts into the
	 * tapped item.
	 */
	private static final int TAB_HOT = 0;
	private static final int TAB_THEME = 1;
	private static final int TAB_GOD = 2;
	public static FragmentNewSquare instance = null;

	/**
	 * Creates the shared instance under a class lock with a double null check. The title is stored
	 * only by calls that find the field null on entry, so later calls get back the first title.
	 */
	public static FragmentNewSquare newInstance(String title) {
		if (instance == null) {
			synchronized (FragmentNewSquare.class) {
				if (instance == null) {
					instance = new FragmentNewSquare();
				}
			}
			Bundle args = new Bundle();
			args.putString("fragmenttitle", title);
			instance.setArguments(args);
		}
		return instance;
	}

	XRecyclerView recyclerView;
	private View rootView;
	/** 最新list */
	private ArrayList<SquareHotInfo> hotList;
	private SquareHotAdapter hotAdapter = null;

	private View headerView;

	private View searchView;

	private List<Object> advertiseList;
	private ArrayList<SquareTheme.ThemeData> themeList;
	private ScrollImage bannerImage;
	private ArrayList<SquareTheme.ThemeData> godList;

	Activity activity;
	private AppContext appContext;
	private LinearLayout uploadFailedLayout;
	private TextView uploadFailedCount;

	private DisplayMetrics displayMetrics;
	private Gson gson;
	private LinearLayout hotLayout;
	private LinearLayout godLayout;
	private ThemeGridBuilder themeAdapter;
	private ThemeGridBuilder godAdapter;
	private View editorView;
	private FrameLayout uploadProgressLayout;
	private View uploadProgressDegree;
	/**
	 * Index into hotList of the last tapped work, kept so the detail screen's result can update
	 * that item.
	 */
	private int clickedPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so the listener outlives view recreation;
		// onNetworkChanged itself checks that views exist.
		NetBroadcastReceiver.listeners.add(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setPageName("FragmentNewSquare");
		appContext = AppUtils.getAppContext(getActivity());
		rootView = inflater.inflate(R.layout.fragment_new_square, container,
				false);
		ButterKnife.bind(this, rootView);
		// gson, the delete receiver and the news manager link are set up before the views; the
		// cache parsing in onActivityCreated depends on gson.
		initServices();
		initViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cached responses fill the sections at once, then refreshData requests fresh data whose
		// callbacks overwrite them. Both rely on the lists, adapters and gson created in
		// onCreateView.
		loadCachedData();
		refreshData();
		loadUploadFailedCount();
	}

	/**
	 * For each of four sections, picks a cache id by language type and parses the cached JSON.
	 * Type 1 has its own id, while type 2 and any other value share one; these are the numbers the
	 * matching load method passes to setCacheTime. Empty data or a parse error leaves that section
	 * untouched; otherwise its list is replaced and its views rebuilt.
	 */
	private void loadCachedData() {
		int languageType = AppUtils.getAppContext(getActivity())
				.getLanguageType();
		// 第一个：banner
		String data = null;
		switch (languageType) {
		case 1:
			data = CacheDbHelper.loadCacheData(appContext.getApiClient(),
					19);
			break;
		case 2:
			data = CacheDbHelper.loadCacheData(appContext.getApiClient(),
					119);
			break;
		default:
			data = CacheDbHelper.loadCacheData(appContext.getApiClient(),
					119);
			break;
		}

		if (!TextUtils.isEmpty(data)) {
			List<SquareAdvertise> advertises = null;
			try {
				advertises = gson.fromJson(data,
						new TypeToken<List<SquareAdvertise>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Cleared and refilled in place because the banner adapter and the click listener both
			// read this same list object.
			if (advertises != null) {
				advertiseList.clear();
				advertiseList.addAll(advertises);
				bannerImage.setItems(advertiseList, appContext,
						new SquareAdvertiseAdapter(advertiseList, appContext,
								0));
				// Auto-scroll every 5000 ms is started only once; later reloads just swap the
				// items.
				if (!bannerImage.isStarted()) {
					bannerImage.startAutoScroll(5000);
				}
			}
		}
		// 第二个:theme
		switch (languageType) {
		case 1:
			data = CacheDbHelper.loadCacheData(appContext.getApiClient(),
					20);
			break;
		case 2:
			data = CacheDbHelper.loadCacheData(appContext.getApiClient(),
					120);
			break;
		default:
			data = CacheDbHelper.loadCacheData(appContext.getApiClient(),
					120);
			break;
		}
		if (!TextUtils.isEmpty(data)) {
			SquareTheme theme = null;
			try {
				theme = gson.fromJson(data, SquareTheme.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// An empty theme list is ignored, so a blank cache entry never clears the grid. cdn is
			// kept as the prefix for thumbnail URLs when a theme is clicked.
			if (theme != null && theme.data != null && theme.data.size() > 0) {
				themeList.clear();
				themeList.addAll(theme.data);
				themeAdapter.setImageBaseUrl(theme.cdn);
				themeAdapter.buildViews();
				themeCdn = theme.cdn;
			}
		}

		// 第三个：神作
		switch (languageType) {
		case 1:
			data = CacheDbHelper.loadCacheData(appContext.getApiClient(),
					21);
			break;
		case 2:
			data = CacheDbHelper.loadCacheData(appContext.getApiClient(),
					121);
			break;
		default:
			data = CacheDbHelper.loadCacheData(appContext.getApiClient(),
					121);
			break;
		}

		if (!TextUtils.isEmpty(data)) {
			List<SquareTheme.ThemeData> gods = null;
			try {
				gods = gson.fromJson(data,
						new TypeToken<List<SquareTheme.ThemeData>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (gods != null) {
				godList.clear();
				godList.addAll(gods);
				godAdapter.buildViews();
			}
		}

		// 第四个：最新/最热
		switch (languageType) {
		case 1:
			data = CacheDbHelper.loadCacheData(appContext.getApiClient(),
					18);
			break;
		case 2:
			data = CacheDbHelper.loadCacheData(appContext.getApiClient(),
					118);
			break;
		default:
			data = CacheDbHelper.loadCacheData(appContext.getApiClient(),
					118);
			break;
		}

		if (!TextUtils.isEmpty(data)) {
			ArrayList<SquareHotInfo> hots = null;
			try {
				// The works cache wraps the array in an object under the data key; getString
				// returns that array as JSON text for Gson.
				JSONObject object = new JSONObject(data);
				String json = object.getString("data");
				if (!TextUtils.isEmpty(json)) {
					hots = gson.fromJson(json,
							new TypeToken<ArrayList<SquareHotInfo>>() {
							}.getType());
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only a non-empty cached page replaces the list; refreshItems then redraws the
			// adapter.
			if (hots != null && hots.size() > 0) {
				hotList.clear();
				hotList.addAll(hots);
				hotAdapter.refreshItems();
			}
		}
	}

	/**
	 * Starts four independent requests that may finish in any order, since each callback touches
	 * only its own section. loadHot(true) resets paging to the first page.
	 */
	private void refreshData() {
		loadBanner();
		loadThemes();
		loadGods();
		loadHot(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onNetworkChanged() {
		AppContext appContext = AppUtils.getAppContext(activity);
		// Does nothing while offline. After reconnection it reloads every section, but only once
		// onCreateView has built the views.
		if (!appContext.isNetworkConnected()) {
			return;
		}
		if (rootView != null && recyclerView != null) {
			refreshData();
		}
	}

	private void initServices() {
		gson = new Gson();

		SquareNewsManager.getInstance(getActivity()).setFragment(
				FragmentNewSquare.this);

		// Registered on every onCreateView; an earlier registration is unregistered first, and the
		// last one is unregistered in onDestroy.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		receiver = new DeleteWorkReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION_SQUARE);
		getActivity().registerReceiver(receiver, intentFilter);
	}

	/**
	 * Last reported upload fraction and the start point of the next animation. It is reset to 0 on
	 * completion, so a new upload animates from empty.
	 */
	private double progress = 0.0;

	/**
	 * Values at or below 0 hide the bar; a positive value shows it and animates from the stored
	 * fraction to the new one. Example: 0.4 after 0.1 animates from 0.1 to 0.4 and stores 0.4,
	 * while exactly 1.0 animates to full and stores 0.
	 */
	public void setUploadProgress(double _progress) {

		if (_progress <= 0.0) {
			uploadProgressLayout.setVisibility(View.GONE);
		} else {
			uploadProgressLayout.setVisibility(View.VISIBLE);
			animateUploadProgress((float) progress, (float) _progress);
			if (_progress == 1.0) {
				progress = 0.0;
			} else {
				progress = _progress;
			}
		}
	}

	/**
	 * 上传进度动画
	 * 
	 * @param start
	 *            开始值
	 * @param end
	 *            结束值
	 */
	private void animateUploadProgress(float start, float end) {
		// Runs for 1500 ms. Only the animated value is used: the update listener sets the view
		// width to the screen width times one minus the value. On a 1080 px screen, 0.25 gives 810
		// px, so the view narrows as progress grows.
		ObjectAnimator oa = ObjectAnimator.ofFloat(uploadProgressLayout,
				"zhy", start, end).setDuration(1500);
		oa.start();
		oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float scalex = (float) animation.getAnimatedValue();
				ViewGroup.LayoutParams params = uploadProgressDegree
						.getLayoutParams();
				params.width = (int) (AppUtils.getDisplay(appContext)
						.getWidth() * (1 - scalex));
				uploadProgressDegree.setLayoutParams(params);

			}
		});
	}

	private void initViews() {
		LinearLayout searchLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_square_search);
		Display display= AppUtils.getDisplay(appContext);
		displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		ViewGroup.LayoutParams params = searchLayout.getLayoutParams();
		// Search box width is the screen width divided by 1.44; for example, 1080 px gives 750 px.
		params.width = (int) (displayMetrics.widthPixels / 1.44);
		searchLayout.setLayoutParams(params);

		editorView = rootView.findViewById(R.id.iv_square_editor);
		editorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goEditor();
			}
		});
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editorView
				.getLayoutParams();
		// Right margin is one twentieth of the screen width, 54 px on a 1080 px screen.
		layoutParams.setMargins(0, 0, displayMetrics.widthPixels / 20, 0);
		editorView.setLayoutParams(layoutParams);
		recyclerView = (XRecyclerView) rootView.findViewById(R.id.xrv_square);
		searchView = rootView.findViewById(R.id.et_square_search);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goSearch();
			}
		});
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
				2, StaggeredGridLayoutManager.VERTICAL);
		layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		// 将topbar顶部放入RecyclerView的子view中
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_square_header, null);
		int dimensionPixelSize = getResources().getDimensionPixelSize(
				R.dimen.space_10);
		// Item spacing comes from SpacingDecoration, which adjusts only the first two adapter
		// positions.
		recyclerView.addItemDecoration(new SpacingDecoration(dimensionPixelSize));
		initHeader(headerView);
		recyclerView.addHeaderView(headerView);
		// 初始化适配器
		hotList = new ArrayList<SquareHotInfo>();
		// The adapter keeps this list reference, so every later change is made to hotList and
		// followed by refreshItems.
		hotAdapter = new SquareHotAdapter(getActivity(), hotList);
		hotAdapter
				.setOnItemClickListener(new SquareHotAdapter.HotItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						clickedPosition=position;
						// position indexes hotList directly and is remembered for
						// onActivityResult.
						SquareHotInfo info = hotList.get(position);
						openDetail(info.getId(), info.getUserid());
					}
				});
		recyclerView.setAdapter(hotAdapter);
		// 设置加载监听
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh also recounts failed uploads. Load-more continues from the
				// cursor the last response left in page.
				page = 0;
				loadUploadFailedCount();
				loadHot(true);
			}

			@Override
			public void onLoadMore() {
				loadHot(false);
			}
		});
	}

	private void initHeader(View rootView) {

		advertiseList = new ArrayList<Object>();
		bannerImage = (ScrollImage) rootView.findViewById(R.id.loopimage);
		ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
		// Banner height is 5/9 of the screen width; a 1080 px wide screen gives 600 px.
		params.height = AppUtils.getDisplay(appContext).getWidth() * 5 / 9;
		bannerImage.setLayoutParams(params);
		bannerImage.setOnScrollImageClickListener(new ScrollImageClickListener());

		rootView.findViewById(R.id.tv_square_hot_more).setOnClickListener(this);
		rootView.findViewById(R.id.tv_square_god_more).setOnClickListener(this);
		hotLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_square_hot);
		themeList = new ArrayList<SquareTheme.ThemeData>();
		// The theme and god grids share item layout and spacings but draw into separate containers
		// from separate lists. Because the lists are handed over here by reference, they must be
		// filled in place for buildViews to see new data.
		themeAdapter = new ThemeGridBuilder(appContext,
				getResources().getDimension(R.dimen.space_4),
				getResources().getDimension(R.dimen.space_12),
				R.layout.item_recycle_theme, hotLayout);
		themeAdapter.setThemes(themeList);
		themeAdapter
				.setItemClickListener(new ThemeGridBuilder.ThemeItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						SquareTheme.ThemeData data = themeList.get(position);
						// Thumbnail URL is the stored cdn prefix plus the item's thumb path.
						openTheme(data.id, data.title, themeCdn + data.thumb);
					}
				});


		godLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_square_god);
		godList = new ArrayList<SquareTheme.ThemeData>();
		godAdapter = new ThemeGridBuilder(appContext,
				getResources().getDimension(R.dimen.space_4),
				getResources().getDimension(R.dimen.space_12),
				R.layout.item_recycle_theme, godLayout);
		godAdapter.setThemes(godList);
		godAdapter
				.setItemClickListener(new ThemeGridBuilder.ThemeItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						SquareTheme.ThemeData data = godList.get(position);
						// God items open by user id and nickname rather than by theme id.
						openGod(data.userid, data.nickname);
					}
				});

		// 上传失败
		uploadFailedLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_square_upload_failed);
		uploadFailedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(appContext,
						UploadFailedActivity.class);
				// Request code TAB_HOT (0) makes an OK result reload the failed-upload count.
				startActivityForResult(intent, TAB_HOT);
			}
		});
		uploadFailedCount = (TextView) rootView
				.findViewById(R.id.tv_square_upload_failed_count);
		// Hidden until loadUploadFailedCount finds failed works.
		uploadFailedLayout.setVisibility(View.GONE);
		// 上传进度
		uploadProgressLayout = (FrameLayout) rootView
				.findViewById(R.id.fl_square_upload_progress);
		uploadProgressLayout.setVisibility(View.GONE);
		uploadProgressDegree = rootView
				.findViewById(R.id.square_upload_progress_degree);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Screens that end without RESULT_OK change nothing. Request code 1, used by the theme and
		// god screens, falls to default and is ignored.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 0:
			loadUploadFailedCount();
			break;
		case 2:
			// The detail screen returns fresh counts. A missing extra becomes 0 and still
			// overwrites the item's value.
			int commentCount=data.getIntExtra("comment_count", 0);
			int shareCount=data.getIntExtra("share_count", 0);
			int praise=data.getIntExtra("favor_count", 0);
			updateHotInfo(clickedPosition,commentCount,shareCount,praise);
			break;
		default:
			break;
		}
	}

	/**
	 * Updates the item in place, so the adapter, which shares hotList, shows the new counts after
	 * refreshItems.
	 */
	private void updateHotInfo(int clickedPosition, int commentCount,
			int shareCount, int praise) {
		SquareHotInfo info = hotList.get(clickedPosition);
		info.setComment_num(commentCount);
		info.setShare_count(shareCount);
		info.setPraise(praise);
		hotAdapter.refreshItems();
	}

	private class ScrollImageClickListener implements
			ScrollImage.OnScrollImageClickListener {

		@Override
		public void onBannerClick(AdapterView<?> parent, View view, int position,
				long id, Object data) {
			// Returns when no advertisements are loaded, which also keeps the modulo below from
			// dividing by zero.
			if (advertiseList == null || advertiseList.size() == 0) {
				return;
			}
			// Wraps the reported position into the list; for example, position 7 with 3 ads
			// selects index 1.
			int pos = position % advertiseList.size();
			SquareAdvertise squareAdvertise = (SquareAdvertise) advertiseList
					.get(pos);
			// The type decides how man_id is read: as a theme id, user id, work id or page URL for
			// types 0 to 3. Any other type does nothing, and work details are opened with author
			// id 0.
			switch (squareAdvertise.getType()) {
			case 0:// 主题
				openTheme(StringUtils.toInt(squareAdvertise.getMan_id()),
						squareAdvertise.getTitle(), squareAdvertise.getThumb());
				break;
			case 1:// 神作
				openGod(Integer.parseInt(squareAdvertise.getMan_id()),
						squareAdvertise.getTitle());
				break;
			case 2: // 作品
				openDetail(Integer.parseInt(squareAdvertise.getMan_id()), 0);
				break;
			case 3:// H5
				Intent intent = new Intent(getActivity(),
						AgreementWebActivity.class);
				intent.putExtra("url", squareAdvertise.getMan_id());
				AppUtils.openActivity(getActivity(),
						AgreementWebActivity.class, intent);
				break;
			}
		}

	}

	private void openDetail(int id, int userid) {
		Intent intent = new Intent(getActivity(),
				SquareDetailNewActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("authorId", userid);
		// Request code TAB_GOD (2) sends the OK result to updateHotInfo.
		startActivityForResult(intent, TAB_GOD);
	}

	/**
	 * 作品删除了,立刻在ui中删除
	 */
	public void removeWork(int work_id) {
		
		// Removes only the first work with the given id; an id not in the list leaves it
		// unchanged.
		SquareHotInfo info = null;
		for (SquareHotInfo hot : hotList) {
			if(hot.getId()==work_id){
				info=hot;
				break;
			}
		}

		if (info != null) {
			hotList.remove(info);
			hotAdapter.refreshItems();
		}

	}

	/**
	 * 打开主题列表
	 */
	private void openTheme(int id, String title, String filePath) {
		Intent intent = new Intent(appContext, SquareThemeActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", title);
		intent.putExtra("image", filePath);
		// Started with request code 1, whose results onActivityResult ignores.
		startActivityForResult(intent, 1);
	}

	/**
	 * 打开神作列表
	 */
	private void openGod(int id, String title) {
		Intent intent = new Intent(appContext, SquareGodWorkActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", title);
		startActivityForResult(intent, 1);
	}

	/**
	 * 去搜索页面
	 */
	@OnClick(R.id.et_square_search)
	void goSearch() {
		// Passes type 1 in an extras bundle; request code 0 reloads the failed count when search
		// returns OK.
		Intent intent = new Intent(getActivity(), SquareSearchChildActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		intent.putExtras(bundle);
		startActivityForResult(intent, TAB_HOT);
	}

	/**
	 * 跳转编辑列表页面
	 */
	@OnClick(R.id.iv_square_editor)
	void goEditor() {
		Intent intent = new Intent(getActivity(), TemplateListActivity.class);
		intent.putExtra("type",1);
		startActivity(intent);
	}

	/**
	 * 加载上传失败作品数量
	 */
	public void loadUploadFailedCount() {
		// The failed-upload list is fetched off the main thread, and onPostExecute shows only its
		// size on the main thread.
		AsyncTask<Void, Void, List<SquareNewstInfo>> task = new AsyncTask<Void, Void, List<SquareNewstInfo>>() {
			@Override
			protected List<SquareNewstInfo> doInBackground(Void... params) {
				int userId = appContext.getUserId();
				return appContext.getApiClient().getNewsList(userId);
			}

			@Override
			protected void onPostExecute(
					List<SquareNewstInfo> squareNewstInfoList) {
				super.onPostExecute(squareNewstInfoList);
				// A null or empty list hides the notice and resets the count text to 0.
				if (squareNewstInfoList == null || squareNewstInfoList.size() == 0) {
					uploadFailedLayout.setVisibility(View.GONE);
					uploadFailedCount.setText("0");
				} else {
					uploadFailedLayout.setVisibility(View.VISIBLE);
					uploadFailedCount.setText("" + squareNewstInfoList.size());
				}
			}
		};
		task.execute();
	}

	/**
	 * 加载轮播图
	 */
	public void loadBanner() {
		AppContext appContext = AppUtils.getAppContext(getActivity());
		if (appContext == null) {
			return;
		}
		int userId = appContext.getUserId();

		// Parses the response as a list of advertisements. A null result keeps the current banner,
		// and errors go to the empty error listener, so nothing changes on failure.
		ApiRequest request = new ApiRequest(
				this.appContext, new TypeToken<List<SquareAdvertise>>() {
				}.getType(), new ApiRequest.ResultListener() {
					@Override
					public void onResult(Object o) {
						if(o==null){
							return;
						}
						List<SquareAdvertise> advertises = (List<SquareAdvertise>) o;
						advertiseList.clear();
						advertiseList.addAll(advertises);
						// The list is updated even without a banner view; only the carousel
						// refresh is skipped.
						if (bannerImage != null) {
							bannerImage.setItems(advertiseList,
									FragmentNewSquare.this.appContext,
									new SquareAdvertiseAdapter(
											advertiseList, FragmentNewSquare.this.appContext,
											0));
							if (!bannerImage.isStarted()) {
								bannerImage.startAutoScroll(5000);
							}
						}
					}
				});
		request.setErrorListener(new ApiRequest.ErrorListener() {
			@Override
			public void onError() {
			}
		});
		request.setUrl(AppUrls.PLAZA_ADVERTISE_URL);
		request.putParam("userid", userId);
		int languageType = appContext.getLanguageType();
		// Cache id by language: type 1 has its own, while 2 and any other value share one.
		// loadCachedData reads the same ids.
		switch (languageType) {
		case 1:
			request.setCacheTime(19);
			break;
		case 2:
			request.setCacheTime(119);
			break;
		default:
			request.setCacheTime(119);
			break;
		}
		request.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both lifecycle hooks check bannerImage because it is set only once onCreateView has run.
		if (bannerImage != null) {
			bannerImage.markUserInteracting();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bannerImage != null) {
			bannerImage.pauseAutoScroll();
		}
	}

	/**
	 * Image URL prefix from the last theme response or cache entry that had data.
	 */
	private String themeCdn;

	/**
	 * 加载主题
	 */
	@SuppressWarnings("unchecked")
	private void loadThemes() {
		AppContext appContext = AppUtils.getAppContext(getActivity());
		if (appContext == null) {
			return;
		}
		int userId = appContext.getUserId();

		// Asks for the home theme set starting at offset 0. A response with no themes is ignored,
		// so the grid keeps its previous contents.
		ApiRequest request = new ApiRequest(
				this.appContext, SquareTheme.class, new ApiRequest.ResultListener() {
					@Override
					public void onResult(Object o) {
						if(o==null){
							return;
						}
						SquareTheme squareTheme = (SquareTheme) o;
						if (squareTheme.data == null
								|| squareTheme.data.size() <= 0) {
							return;
						}
						themeList.clear();
						themeList.addAll(squareTheme.data);
						themeAdapter.setImageBaseUrl(squareTheme.cdn);
						themeAdapter.buildViews();
						themeCdn = squareTheme.cdn;
					}
				});

		request.setUrl(AppUrls.PLAZA_THEME_ALT_URL);
		request.putParam("userid", userId);
		request.putParam("home", 1);
		request.putParam("start", 0);
		int languageType = appContext.getLanguageType();
		switch (languageType) {
		case 1:
			request.setCacheTime(20);
			break;
		case 2:
			request.setCacheTime(120);
			break;
		default:
			request.setCacheTime(120);
			break;
		}

		request.execute();
	}

	/**
	 * 加载神作
	 */
	@SuppressWarnings("unchecked")
	private void loadGods() {
		AppContext appContext = AppUtils.getAppContext(getActivity());
		int userId = appContext.getUserId();

		// Unlike themes, a non-null empty list here clears the god grid.
		ApiRequest request = new ApiRequest(
				this.appContext,
				new TypeToken<List<SquareTheme.ThemeData>>() {
				}.getType(), new ApiRequest.ResultListener() {
					@Override
					public void onResult(Object o) {
						if(o==null){
							return;
						}
						List<SquareTheme.ThemeData> squareGods = (List<SquareTheme.ThemeData>) o;
						godList.clear();
						godList.addAll(squareGods);
						godAdapter.buildViews();
					}
				});

		request.setUrl(AppUrls.PLAZA_USER_RECOMMEND_URL);
		request.putParam("userid", userId);
		request.putParam("home", 1);
		int languageType = appContext.getLanguageType();
		switch (languageType) {
		case 1:
			request.setCacheTime(21);
			break;
		case 2:
			request.setCacheTime(121);
			break;
		default:
			request.setCacheTime(121);
			break;
		}
		request.execute();
	}

	/**
	 * Paging cursor for the works list. 0 means the first page, and each response with end above 0
	 * stores end as the start of the next load-more.
	 */
	private int page = 0;

	/**
	 * 获取最新/最热list数据
	 */
	public void loadHot(final boolean directoryFresh /* true为下拉刷新,false为加载更多 */) {
		AppContext appContext = AppUtils.getAppContext(getActivity());
		if (appContext == null) {
			return;
		}
		int userId = appContext.getUserId();
		if (directoryFresh) {
			page = 0;
		}

		// page is read when the task is built, so a refresh always asks for page 0.
		SquareHotTask task = new SquareHotTask(appContext, userId, page);
		task.setUiName("FragmentSquareHot");
		task.setListener(new BaseRequest.RequestListener() {
			@Override
			public void onResult(Object o, Map<String, Object> params,
					Map<String, File> files) {
				Map<String, Object> result = (Map<String, Object>) o;
				// A response with end at 0 or below leaves the cursor unchanged, so the next
				// load-more sends the same page again.
				if ((int) result.get("end") > 0) {
					page = (int) result.get("end");
				}
				ArrayList<SquareHotInfo> squares = (ArrayList<SquareHotInfo>) result
						.get("list");

				// A refresh replaces the list only when items arrive, so an empty refresh keeps
				// the old items; load-more appends.
				if (squares != null && squares.size() > 0) {
					if (directoryFresh) {
						hotList.clear();
					}
					hotList.addAll(squares);
				}
				hotAdapter.refreshItems();

				if (directoryFresh) {
					recyclerView.refreshComplete();
				} else {
					recyclerView.loadMoreComplete();
				}
			}

			@Override
			public void onFinished() {
			}

			// onSuccess carries an ApiError body rather than data. Like onFailure, it only stops
			// the matching spinner and leaves the list as it was.
			@Override
			public void onSuccess(ApiError body, Map<String, Object> params,
					Map<String, File> files) {
				if (directoryFresh) {
					recyclerView.refreshComplete();
				} else {
					recyclerView.loadMoreComplete();
				}
			}

			@Override
			public void onFailure(ApiException exception,
					Map<String, Object> params, Map<String, File> files) {
				if (directoryFresh) {
					recyclerView.refreshComplete();
				} else {
					recyclerView.loadMoreComplete();
				}
			}
		});
		task.startTask();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the generated binder, whose unbind does nothing, so the click listeners stay on
		// the views.
		ButterKnife.unbind(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_square_hot_more: // 进入所有主题界面
			openAllThemes();
			break;
		case R.id.tv_square_god_more: // 进入神作界面
			openAllGods();
			break;
		}
	}

	/**
	 * 打开全部主题
	 */
	private void openAllThemes() {
		Intent intent = new Intent(getActivity(), SquareAllThemeActivity.class);
		intent.putExtra("type", 2);
		startActivity(intent);
	}

	private void openAllGods() {
		Intent intent = new Intent(getActivity(), SquareAllGodActivity.class);
		startActivity(intent);
	}

	private DeleteWorkReceiver receiver;

	/**
	 * Handles ACTION_SQUARE broadcasts after the base class; the work id arrives in del_work_id
	 * and defaults to 0 when absent.
	 */
	private class DeleteWorkReceiver extends BroadCast {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			int work_id = intent.getIntExtra("del_work_id", 0);
			removeWork(work_id);

		}
	}

	@Override
	public void onDestroy() {
		// Undoes the listener added in onCreate and the receiver from the last onCreateView, then
		// drops the receiver reference.
		super.onDestroy();
		NetBroadcastReceiver.listeners.remove(this);
		getActivity().unregisterReceiver(receiver);
		receiver = null;
	}

	/**
	 * Pulls the first two adapter positions outward by space_5 with negative left and right
	 * offsets; every other item keeps the default zero offsets.
	 */
	public class SpacingDecoration extends RecyclerView.ItemDecoration {
		private int spanCount = 2;
		private int spaceSize = 0;

		public SpacingDecoration(int spaceSize) {
			this.spaceSize = spaceSize;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			int m = (int) appContext.getResources().getDimension(
					R.dimen.space_5);

			// getChildAdapterPosition returns NO_POSITION (-1) for a view being removed, which
			// also falls into this branch.
			final int itemPosition = parent.getChildAdapterPosition(view);
			if (itemPosition <= 1) {
				outRect.set(-m, 0, -m, 0);
				return;
			}
		}
	}
}
