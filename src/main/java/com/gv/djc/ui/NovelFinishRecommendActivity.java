/*
 * Shown after a book is finished: lists books similar to it and lets the user add it to or remove
 * it from their collection. onCreate reads the book id, name, thumb and collected flag from the
 * intent, binds the views and requests similar books. onResume then recomputes the collected state
 * from the api client's local store. collect sends an add or delete request depending on that
 * state, and on success it updates the button, the local store and the downloaded book file. The
 * navigation handlers close reader screens through ActivityStack before opening the book detail
 * page.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gv.app.ActivityStack;
import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.NovelDetailListAdapter;
import com.gv.djc.comment.ApiRequest;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcRead.ChapterActivity;
import com.gv.djc.qcRead.ReadActivity;
import com.gv.djc.qcbean.NovelAddCollect;
import com.gv.djc.qcbean.NovelBookCollect;
import com.gv.djc.qcbean.NovelDeleteCollect;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.qcbean.NovelOtherInfo;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 书籍读完推荐页面 
 */
public class NovelFinishRecommendActivity extends BaseActivity {

	protected NovelDetailListAdapter adapter;
	
	@Bind(R.id.lv_novel_finish_favor) ListView lvFavor;
	@Bind(R.id.tv_novel_finish_collect) TextView storebtn;
	
	private List<NovelDetailInfo> details;
	private AppContext appContext;
	private String bookName;
	private String thumb;
	/**
	 * Whether the book is in the user's collection; set from the intent, overwritten in onResume
	 * and by setCollectedState.
	 */
	private boolean collected;
	/**
	 * Blocks a second collect request while one is pending; cleared by setCollectedState or when
	 * the network check fails.
	 */
	private boolean collecting;
	private int bookId;
	private int userId;
	/**
	 * Cleared in onDestroy so request callbacks that arrive after the screen closes return without
	 * touching views.
	 */
	private boolean active;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("NovelFinishRecommendActivity");
		setContentView(R.layout.activity_novel_finish_recommend);
		ButterKnife.bind(this);
		active = true;
		
		initData();
		loadRecommend();
	}
	
	private void initData() {
		Intent intent = getIntent();
		// Missing extras default to book id 0 and not collected.
		bookId = intent.getIntExtra("bookid", 0);
		bookName = intent.getStringExtra("name");
		thumb = intent.getStringExtra("thumb");
		collected = intent.getBooleanExtra("collected", false);
		appContext = AppUtils.getAppContext(this);
		((TextView) findViewById(R.id.title_txt)).setText("书籍推荐");
		details = new ArrayList<NovelDetailInfo>();
		adapter = new NovelDetailListAdapter(this, details);
		lvFavor.setAdapter(adapter);
		lvFavor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Closes the reader, the chapter list, this screen and any open detail page before
				// opening the detail page of the tapped book.
				ActivityStack stack = ActivityStack.getInstance();
				stack.finishActivity(ReadActivity.class);
				stack.finishActivity(ChapterActivity.class);
				stack.finishActivity(NovelFinishRecommendActivity.class);
				stack.finishActivity(NovelDetailActivity.class);
				Intent intent = new Intent(activity, NovelDetailActivity.class);
				// The book id is passed as a String, the same form goComments uses.
				intent.putExtra("bookid", "" + details.get(position).getBookid());
				AppUtils.openActivity(activity, NovelDetailActivity.class, intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		userId = appContext.getUserId();
		// A book counts as collected when the api client finds a stored collect record for this
		// book and the current user.
		collected = appContext.getApiClient().getCollect(bookId, userId) != null;
		setCollectedState(collected);
	}
	
	private void loadRecommend() {
		final int uid = AppUtils.getAppContext(this).getUserId();
		ApiRequest request = new ApiRequest(this, NovelOtherInfo.class, new ApiRequest.ResultListener() {
			@Override
			public void onResult(Object result) {
				// Results after onDestroy, null results and empty lists all leave the current list
				// unchanged.
				if (!active)
					return;
				
				if (result == null) {
					return;
				}
				
				NovelOtherInfo res = (NovelOtherInfo) result;

				if (res.data == null || res.data.size() == 0) {
				} else {//success, notify ui update
					// Each successful load replaces the whole list, so the refresh button shows a
					// new set instead of appending to the old one.
					details.clear();
					details.addAll(res.data);
					adapter.notifyDataSetChanged();
				}
			}
		});
		request.setUrl(ApiConfig.URL_SAME_BOOKS); 
		request.putParam("bid", bookId);
		request.putParam("userid", uid);
		request.execute();
	}
	
	@OnClick(R.id.tv_novel_finish_collect) void collect() {
		// Users who are not logged in are sent to TestActivity and no request is made.
		if (!appContext.isLoggedIn()) {
			AppUtils.openActivity(activity, TestActivity.class);
		} else {
			if (collecting) {
				return;
			}
			collecting = true;
			BookCollectManager.autoSync = true;
			// Requests go out only when checkNetworkAndWarn returns false; otherwise collecting is
			// cleared so the next tap can try again.
			if (!appContext.checkNetworkAndWarn()) {
				final int userId = appContext.getUserId();
				if (!collected) {
					ApiRequest request = new ApiRequest(this, NovelAddCollect.class, new ApiRequest.ResultListener() {
						@Override
						public void onResult(Object result) {
							if(!active || result == null)
								return;
							setCollectedState(true);
							// On success the collect is also recorded through the api client,
							// which onResume reads back. A flag file for this book under
							// NOVEL_FLAG_PREFIX is copied into NOVEL_DIR.
							appContext.getApiClient().addCollect(bookId, userId, bookName, thumb);
							
							if (FileUtils.fileExists(AppConstants.NOVEL_FLAG_PREFIX, String.valueOf(bookId))) {
								FileUtils.copyFile(AppConstants.NOVEL_FLAG_PREFIX+bookId, AppConstants.NOVEL_DIR+bookId);
							}
						}
					});
					request.setErrorListener(new ApiRequest.ErrorListener() {

						@Override
						public void onError() {
							if(!active)
								return;
							// On error the button is redrawn with the unchanged collected value,
							// and that call also clears collecting.
							setCollectedState(collected);
						}
						
					});

					request.setCacheable(true);
					request.putParam("bid", bookId);
					request.putParam("userid", userId);
					request.setUrl(ApiConfig.URL_ADD_COLLECT);
					request.execute();
				} else {
					ApiRequest request = new ApiRequest(this, NovelDeleteCollect.class, new ApiRequest.ResultListener() {
						@Override
						public void onResult(Object result) {
							if(!active || result == null)
								return;
							setCollectedState(false);
							appContext.getApiClient().removeCollect(bookId, userId);
							
							// Removing the book from the collection also deletes its file under
							// NOVEL_DIR, if that file exists.
							File bookFile = new File(AppConstants.NOVEL_DIR+bookId);
							if (bookFile.exists()) {
								FileUtils.delete(bookFile);
							}
						}
					});
					request.setErrorListener(new ApiRequest.ErrorListener() {

						@Override
						public void onError() {
							if(!active)
								return;
							setCollectedState(collected);
						}
						
					});
					// The delete call takes a JSON array of ids, so book 42 is sent as the string
					// [42].
					JSONArray array = new JSONArray();
					array.put(bookId);
					String books = array.toString();
					request.setCacheable(true);
					request.putParam("bid", books);
					request.putParam("userid", userId);
					request.setUrl(ApiConfig.URL_DEL_COLLECT);
					request.execute();
				}
			} else {
				collecting = false;
			}
		}
	}
	
	private void saveCollectLocally(NovelAddCollect response) {
		NovelBookCollect collect = new NovelBookCollect();
		collect.setBid(bookId);
		collect.setAdddate(response.adddate);
		collect.setHit_time(response.hit_time);
		collect.setCoid(response.coid);
		collect.setBpush(response.push != 0);
		BookCollectManager.collectList.add(collect);
	}
	
	/**
	 * Sets the flag, swaps the button label and ends any pending collect in one step, e.g. true
	 * shows del_collect.
	 */
	protected void setCollectedState(boolean collected) {
		this.collected = collected;
		if (collected) {
			storebtn.setText(getResources().getString(R.string.del_collect));
		} else {
			storebtn.setText(getResources().getString(R.string.add_collect));
		}
		collecting = false;
	}
	
	/**
	 * Leaves the reader flow for the current book's detail page, again passing the book id as a
	 * String.
	 */
	@OnClick(R.id.tv_novel_finish_go_comments) void goComments() {
		ActivityStack stack = ActivityStack.getInstance();
		stack.finishActivity(ReadActivity.class);
		stack.finishActivity(ChapterActivity.class);
		stack.finishActivity(NovelFinishRecommendActivity.class);
		
		Intent intent = new Intent(this, NovelDetailActivity.class);
		intent.putExtra("bookid", ""+bookId);
		startActivity(intent);
	}
	
	@OnClick(R.id.iv_novel_finish_refresh) void onRefresh() {
		loadRecommend();
	}
	
	@OnClick(R.id.iv_finish_back_home) void backHome() {
		startActivity(new Intent(this, MainUI.class));
	}
	
	@OnClick(R.id.back_layout) void onBack() {
		ActivityStack.getInstance().finishActivity(NovelFinishRecommendActivity.class);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Views are released here, and active is cleared so pending callbacks return early instead
		// of using them.
		ButterKnife.unbind(this);
		active = false;
	}
}
