/*
 * Shows a full "more" list of books for one category chosen by the more_type extra, titled with
 * the titleName extra. loadBooks picks a request by type: hot, new and search are paged, with page
 * 0 replacing the list, later pages appending and nextPage recorded, while types 21, 22, 23, 27
 * and 28 replace the whole list in one response. The scroll listener asks for nextPage when the
 * bottom is reached on a paged type, guarded by the loading flag. books is shared with the
 * adapter, so every callback mutates it and then notifies.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.EditableBookAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.Book2;
import com.gv.djc.model.Item;
import com.gv.djc.model.ScoreStats;
import com.gv.djc.request.RecommendTask;
import com.gv.djc.request.ReplyListRequest;
import com.gv.djc.request.WorkListRequest;
import com.gv.djc.request.WorkListTask;
import com.gv.djc.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐列表“更多”界面
 */
public class RecommendMoreActivity extends BaseActivity {

	/**
	 * Only these values have names; loadBooks also dispatches on the bare values 21, 22, 23, 27
	 * and 28, and any value matching no branch loads nothing.
	 */
	public static final int TYPE_HOT = 0;
	public static final int TYPE_NEW = 1;
	public static final int TYPE_RANK_A = 2;
	public static final int TYPE_RANK_B = 3;
	public static final int TYPE_RANK_C = 4;
	public static final int TYPE_RANK_D = 5;
	public static final int TYPE_SEARCH = 9;
	public static final String EXTRA_MORE_TYPE = "more_type";
	private TextView titleText;
	//返回按钮
	protected View backLayout;
	//列表
	private ListView bookListView;
	//适配器
	private EditableBookAdapter bookAdapter;
	//作品集合
	private List<Book2> books = new ArrayList<Book2>();
	//当前列表类型
	protected int moreType;
	//下一页
	private int nextPage;
	//当前正在加载中的页
	private int pageToLoad;
	//是否正在加载
	private boolean loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("RecommendMoreActivity");
		setContentView(R.layout.recommend_list_more);
		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(AppUtils.createBackListener(this));
		titleText = (TextView) findViewById(R.id.title_txt);
		Intent intent = getIntent();
		moreType = intent.getIntExtra(EXTRA_MORE_TYPE, TYPE_HOT);
		String title = intent.getStringExtra("titleName");
		titleText.setText(title);
		
		bookListView = (ListView) this.findViewById(R.id.book_list);
		// The adapter is built on the books list itself, so callbacks only need to mutate it and
		// call notifyDataSetChanged.
		bookAdapter = new EditableBookAdapter(this, books, moreType, moreType);
		bookListView.setAdapter(bookAdapter);
		bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//查看作品详情
	        	ApiUtils.openBookDetail(RecommendMoreActivity.this, books.get(position).getBookId());
			}
		});
		//滚动到底部时加载下一页
		bookListView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			// Called on every scroll event; the bottom test holds once the last visible row
			// reaches the item count, e.g. first 5 plus 10 visible against 15 items.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(moreType == TYPE_NEW || moreType == TYPE_SEARCH || moreType == TYPE_HOT) {
					if(firstVisibleItem + visibleItemCount >= totalItemCount) {
						Log.d("search", "on bottom");
						// A nextPage of 0, the value before any response arrives and whatever a
						// response sets it to, stops scroll-driven paging.
						if(!isFirstPage() && !loading) {
							pageToLoad = nextPage;
							loadBooks(moreType, pageToLoad, true);
						}
					}
				}
			}
		});
		// pageToLoad is still 0 here, so the first request fetches page 0.
		loadBooks(moreType, pageToLoad, true);
	}

	private boolean isFirstPage() {
		return nextPage == 0;
	}
	
	/**
	 * Looks up the label of the matching RecommendFragment tab by id and returns an empty string
	 * when none matches.
	 */
	private String getTypeTitle(int tabCode) {
		for(Item item : RecommendFragment.tabItems) {
			if(item.getId() == tabCode) {
				return item.getLabel();
			}
		}
		return "";
	}

	protected void loadBooks(int type, final int page, boolean ignoreTime) {
		//按类型加载对应列表
		AppContext ac = AppUtils.getAppContext(this);
		int userId = ac.getUserId();
		if(type == TYPE_HOT) {
			// Paged: the callback's own pageToLoad decides replacement, so page 0 clears the list
			// and later pages append; loading is cleared only in onFailed.
			WorkListRequest task = new WorkListRequest(ac, userId, page, 19, Integer.MAX_VALUE, new WorkListRequest.WorkListListener() {
				@Override
				public void onLoaded(List<Book2> list, int pageToLoad, int nextPage, int totalPage, int totalSize) {
					if(pageToLoad == 0) {
						books.clear();
					}
					books.addAll(list);
					RecommendMoreActivity.this.nextPage = nextPage;
					bookAdapter.notifyDataSetChanged();
				}
				@Override
				public void onFailed() {
					loading = false;
				}
			});
			loading = true;
			task.startTask();
		} else if(type == 21) {
			// These fixed-list types differ only in the number passed to RecommendTask; they take
			// no page, set no loading flag and leave nextPage untouched, so scrolling never
			// extends them.
			RecommendTask task = new RecommendTask(ac, userId, 24, Integer.MAX_VALUE, new RecommendTask.RecommendListener() {
				@Override
				public void onResult(List<Book2> list, int totalPage, int totalSize) {
					//添加前需要清理
					books.clear();
					books.addAll(list);
					bookAdapter.notifyDataSetChanged();
				}
				@Override
				public void onFinish() {
				}
			});
			task.startTask();
		} else if(type == 22) {
			RecommendTask task = new RecommendTask(ac, userId, 25, Integer.MAX_VALUE, new RecommendTask.RecommendListener() {
				@Override
				public void onResult(List<Book2> list, int totalPage, int totalSize) {
					//添加前需要清理
					books.clear();
					books.addAll(list);
					bookAdapter.notifyDataSetChanged();
				}
				@Override
				public void onFinish() {
				}
			});
			task.startTask();
		} else if(type == 23) {
			RecommendTask task = new RecommendTask(ac, userId, 26, Integer.MAX_VALUE, new RecommendTask.RecommendListener() {
				@Override
				public void onResult(List<Book2> list, int totalPage, int totalSize) {
					//添加前需要清理
					books.clear();
					books.addAll(list);
					bookAdapter.notifyDataSetChanged();
				}
				@Override
				public void onFinish() {
				}
			});
			task.startTask();
		} else if(type == 27) {
			RecommendTask task = new RecommendTask(ac, userId, 29, Integer.MAX_VALUE, new RecommendTask.RecommendListener() {
				@Override
				public void onResult(List<Book2> list, int totalPage, int totalSize) {
					//添加前需要清理
					books.clear();
					books.addAll(list);
					bookAdapter.notifyDataSetChanged();
				}
				@Override
				public void onFinish() {
				}
			});
			task.startTask();
		} else if(type == 28) {
			RecommendTask task = new RecommendTask(ac, userId, 30, Integer.MAX_VALUE, new RecommendTask.RecommendListener() {
				@Override
				public void onResult(List<Book2> list, int totalPage, int totalSize) {
					//添加前需要清理
					books.clear();
					books.addAll(list);
					bookAdapter.notifyDataSetChanged();
				}
				@Override
				public void onFinish() {
				}
			});
			task.startTask();
		} else if(type == TYPE_NEW) {
			// Same paging pattern as the hot list, but loading is cleared in onFinish.
			ReplyListRequest task = new ReplyListRequest(ac, userId, page, Integer.MAX_VALUE, true, new ReplyListRequest.ReplyListCallback() {
				@Override
				public void onReplies(int totalPage, int pageToLoad, int nextPage, List<Book2> list) {
					if(pageToLoad == 0) {
						books.clear();
					}
					books.addAll(list);
					RecommendMoreActivity.this.nextPage = nextPage;
					bookAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFinish() {
					loading = false;
				}
			});
			loading = true;
			task.startTask();
		} else if(type == TYPE_SEARCH) {
			// Replacement here depends on the callback's currentPage rather than pageToLoad; each
			// of the three callbacks clears loading.
			WorkListTask task = new WorkListTask(ac, 0, 0, page, true, new WorkListTask.WorkListListener() {
				@Override
				public void onResult(List<ScoreStats> bookfollow, int totalPage, int pageToLoad, int currentPage, int nextPage, boolean ignoreTime) {
					if(currentPage == 0) {
						books.clear();
					}
					books.addAll(bookfollow);
					RecommendMoreActivity.this.nextPage = nextPage;
					bookAdapter.notifyDataSetChanged();
					loading = false;
				}
				@Override
				public void onStart(Message msg, int bookFollowId, int bookId, int pageToSearch, boolean ignoreTime) {
					loading = false;
				}
				@Override
				public void onError(Message msg, int error, int pageToSearch,
						int nextPage, boolean ignoreTime) {
					loading = false;
				}
			}, false, userId);
			loading = true;
			task.startTask();
		}
	}

}
