/*
 * Shows an end-of-reading screen for one book: a recommended-book list, the user's update-history
 * strip, a push-subscription toggle and a five-star rating row with the average score and the
 * rater count. onCreate reads the launch extras and wires views and listeners, then starts loads
 * for recommendations, update history, the book's score and the user's own grade; each request's
 * callback writes into fields and views. Both book lists live in static fields, so a later
 * instance reuses a cached recommendation list for the same book and any non-empty update history.
 * currentGrade is the star index shared by the star listener, the grade button and the score
 * callbacks.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.ActivityStack;
import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.BookUpdateAdapter;
import com.gv.djc.adapter.EditableBookAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.imagepages.ImagePagerActivity;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.Book2;
import com.gv.djc.model.DownloadProgress;
import com.gv.djc.model.PlayHistory;
import com.gv.djc.model.SourceBook;
import com.gv.djc.request.MessageListRequest3;
import com.gv.djc.request.PushSettingRequest2;
import com.gv.djc.request.ScoreRequest;
import com.gv.djc.request.ScoreRequest2;
import com.gv.djc.request.ScoreSubmitTask;
import com.gv.djc.request.UserListTask;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.widget.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 阅读结束推荐界面
 */
public class ReadFinishedRecommend extends BaseActivity {

	/**
	 * Lit and unlit star backgrounds, painted by setStarsState and StarClickListener.
	 */
	private static final int ICON_FAVOR_UP = R.drawable.icon_favor_up;
	private static final int ICON_FAVOR_NORMAL = R.drawable.icon_favor_normal;
    public static final String TAG = "ReadFinishedRecommend";
    //启动该功能时传递的参数
    //是否开启了更新推送
	public static final String EXTRA_PUSH_SET = "push_set";
	//启动时携带的作品编号
	public static final String EXTRA_BOOK_ID = "book_id";
	//当前屏幕方向
	public static final String EXTRA_ORIENTATION = "orientation";
	//是否完本
	public static final String EXTRA_BOOK_STATE = "book_state";
	//作品对应bookinfo编号
	public static final String EXTRA_BOOK_INFO = "book_info";
	//作品详情
	public static final String EXTRA_BOOK_DETAIL = "bookdetailinfo";
	//推荐作品列表缓存
	private static List<Book2> recommendBooks = new ArrayList<Book2>();
	//推荐作品列表缓存对应的作品ID
	private static int recommendBookId;
	//更新作品列表缓存
	protected static List<DownloadProgress> updateBooks = new ArrayList<DownloadProgress>();
	//更新作品列表控件
	private HorizontalListView updateListView;
	//更新作品列表适配器
	private BookUpdateAdapter updateAdapter;
	//推荐作品列表控件
	private ListView bookListView;
	//推荐作品列表适配器
	private EditableBookAdapter bookAdapter;
	//作品ID
	private int bookId;
	//完本提示
	private LinearLayout endTip;
	//是否完本
	private boolean bookFinished;
	//作品对应bookinfo编号
	private int bookInfoId;
	//是否已设置更新推送
	private boolean pushEnabled;
	//标题
	protected TextView titleText;
	//返回按钮
	private RelativeLayout backLayout;
	//回到首页按钮
	private RelativeLayout goHomeButton;
	//请求频率控制
	private ActionThrottle requestGate;
	//是否正在加载作品
	private boolean loading = false;
	//历史分区
	private View historyLayout;
	//评分分区
	private View infoLayout;
	//推送设置标记文字
	private TextView updateButton;
	//推送设置状态文字
	private TextView updateText;
	//评分按钮
	private TextView gradeButton;
	//平均分
	private TextView starText;
	//评分用户数量信息
	private TextView starNumText;
	//刷新推荐列表按钮
	private ImageView refreshButton;
	//评星控件
	private View[] starViews = new View[5];
	//星级控件点击回调
	private StarClickListener starClickListener = new StarClickListener();
	//当前分数
	private int currentGrade = -1;
	//评分统计格式（注意是按用户数量统计而非总分统计）
	private String gradeFormat;
	//是否已评过分，如果已评分则设置评分后不允许再次设置
	private boolean hasGraded;
	
	/**
	 * Order matters here: requestGate and bookAdapter must exist before loadBookList runs, and
	 * gradeFormat must be read before showGradeNum is first called.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(TAG);
		setContentView(R.layout.readfinishedrecommend);
		//获取启动参数
		Intent intent = getIntent();
		// A missing extra yields 0 for the id and false for the finished flag, which hides the end
		// tip.
		bookInfoId = intent.getIntExtra(EXTRA_BOOK_INFO, 0);
		bookFinished = intent.getBooleanExtra(EXTRA_BOOK_STATE, false);
		//完本提示信息
		endTip = (LinearLayout) findViewById(R.id.end_tip);
		if(bookFinished) {
			endTip.setVisibility(View.VISIBLE);
		} else {
			endTip.setVisibility(View.GONE);
		}
		//是否已设置更新推送
		pushEnabled = intent.getBooleanExtra(EXTRA_PUSH_SET, false);
		//作品ID
		bookId = intent.getIntExtra(EXTRA_BOOK_ID, 0);
		//屏幕方向
		int orientation = intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Only an explicit landscape value changes the orientation; any other value, including the
		// portrait default, leaves the activity's default.
		if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		//返回按钮设置
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(AppUtils.createBackListener(this));
		//标题组件设置
		titleText = (TextView) findViewById(R.id.title_txt);
		titleText.setText(R.string.readfinished_title);
		//回到首页按钮设置
		goHomeButton = (RelativeLayout) findViewById(R.id.go_home_btn);
		goHomeButton.setVisibility(View.VISIBLE);
        // Closes the reader, chapter, detail, search and recommendation screens held by
        // ActivityStack, including this one, so whatever screen remains beneath them is shown.
        goHomeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ActivityStack.getInstance().finishActivity(DownloadDetailsActivity.class);
				ActivityStack.getInstance().finishActivity(BookChapterActivity.class);
				ActivityStack.getInstance().finishActivity(ImagePagerActivity.class);
				ActivityStack.getInstance().finishActivity(BookNewDetailsActivity.class);		
				ActivityStack.getInstance().finishActivity(ReadFinishedRecommend.class);
				ActivityStack.getInstance().finishActivity(ReadFinishedRecommend.class);
				ActivityStack.getInstance().finishActivity(SearchResult.class);			
			}	
        });
		// Created before the list is loaded, because loadBookList consults it.
		requestGate = new ActionThrottle();
		//作品列表设置
		bookListView = (ListView) this.findViewById(R.id.book_list);
		// The adapter is built on the static list itself, so clearing or filling recommendBooks
		// and then notifying redraws it without handing over a new list.
		bookAdapter = new EditableBookAdapter(this, recommendBooks, 3);
		bookListView.setAdapter(bookAdapter);
		// A list already filled by an earlier instance for the same book is reused without a
		// request. After that, only the refresh button reloads it.
		if(recommendBookId != bookId) {
			// Example: an earlier instance cached books for id 12 and this one opens with 15; the
			// list is emptied, the id becomes 15 and the empty check below then loads it.
			recommendBooks.clear();
			bookAdapter.notifyDataSetChanged();
			recommendBookId = bookId;
		}
		// Also retries when an earlier load for this book left the list empty.
		if(recommendBooks.isEmpty()) {
			//列表为空时加载
			loadBookList();
		}
		//更新作品列表
		historyLayout = findViewById(R.id.history_layout);
		updateListView = (HorizontalListView) this.findViewById(R.id.book_update_list);
		updateAdapter = new BookUpdateAdapter(this, updateBooks);
		updateListView.setAdapter(updateAdapter);
		// The update cache is not tied to a book, so any non-empty list from an earlier instance
		// is shown as is and not requested again.
		if(updateBooks.isEmpty()) {
			//列表为空时加载
			loadUpdateList();
		}
		updateListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//查看作品详情
				DownloadProgress progress = (DownloadProgress) updateAdapter.getItem(position);
				// The item's getTotal() value is what is passed as the book to open.
				ApiUtils.openBookDetailWithClear(ReadFinishedRecommend.this, progress.getTotal(), true);
			}
		});
		bookListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Book2 book = bookAdapter.getItemAt(position);
				//点击查看作品详情
				ApiUtils.openBookDetailWithClear(ReadFinishedRecommend.this, book.getBookId(), true);
			}
		});
		//推送、评分和评论设置
		infoLayout = findViewById(R.id.info_layout);
		updateButton = (TextView) findViewById(R.id.update_btn);
		updateText = (TextView) findViewById(R.id.update_txt);
		gradeButton = (TextView) findViewById(R.id.grade_btn);
		//评分统计信息
		starText = (TextView) findViewById(R.id.star_txt);
		starNumText = (TextView) findViewById(R.id.star_num_txt);
		refreshButton = (ImageView) findViewById(R.id.refresh_book_list);
		// Refresh goes through the same loading flag and throttle as the first load, so rapid taps
		// start at most one request.
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBookList();
			}
		});
		gradeFormat = getResources().getString(R.string.grade_num);
		// Shows a count of zero until loadScore's callback supplies the real number.
		showGradeNum(0);
		// Array position equals the zero-based star index that StarClickListener reports, so these
		// five must stay in left-to-right order.
		starViews[0] = findViewById(R.id.star1);
		starViews[0].setOnClickListener(starClickListener);
		starViews[1] = findViewById(R.id.star2);
		starViews[1].setOnClickListener(starClickListener);
		starViews[2] = findViewById(R.id.star3);
		starViews[2].setOnClickListener(starClickListener);
		starViews[3] = findViewById(R.id.star4);
		starViews[3].setOnClickListener(starClickListener);
		starViews[4] = findViewById(R.id.star5);
		starViews[4].setOnClickListener(starClickListener);
		//推送和评分按钮
		updateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePush();
			}
		});
		gradeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Converts the zero-based star index into a 1-to-5 grade, e.g. the third star
				// leaves currentGrade at 2 and submits 3.
				submitGrade(currentGrade+1);
			}
		});
		//跳转评论用的激活按钮
		TextView jump = (TextView) this.findViewById(R.id.jump_comment);
		jump.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭阅读界面和本界面
				ActivityStack.getInstance().finishActivity(ImagePagerActivity.class);
				// Closing the reader as well means the user does not return to the reading screen
				// when this one finishes.
				ReadFinishedRecommend.this.finish();
			}
		});
		//作品评分等相关数据
		loadScore();
		// currentGrade is still -1 here, so every star starts unlit and disabled, and the grade
		// button stays off until a star is tapped; loadUserGrade later decides whether the stars
		// become clickable.
		setStarsState(currentGrade, false);
		setGradeEnabled(false);
		loadUserGrade();
	}
	
	/**
	 * Logged-out users never see the history section; for logged-in users it becomes visible only
	 * when a result arrives, and failures leave it as laid out.
	 */
	protected void loadUpdateList() {
		AppContext ac = AppUtils.getAppContext(this);
		if(!ac.isLoggedIn()) {
			historyLayout.setVisibility(View.GONE);
		} else {
			//加载用户的更新历史
			int userId = ac.getUserId();
			MessageListRequest3 request = new MessageListRequest3(ac, userId, new BaseRequest.RequestListener() {
				@Override
				public void onFinished() {
				}
				
				@Override
				public void onResult(Object result, Map<String, Object> bodys, Map<String, File> files) {
					// The cast relies on this request delivering a list of DownloadProgress items.
					List<DownloadProgress> progresses = (List<DownloadProgress>) result;
					// Replaces the shared static cache wholesale, which is what later instances
					// reuse.
					updateBooks.clear();
					updateBooks.addAll(progresses);
					updateAdapter.notifyDataSetChanged();
					historyLayout.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onFailure(ApiException error, Map<String, Object> bodys, Map<String, File> files) {
				}
				
				@Override
				public void onSuccess(ApiError result, Map<String, Object> bodys, Map<String, File> files) {
				}
			});
			request.startTask();
		}
	}

	
	/**
	 * Two guards stop duplicate requests: loading blocks while one is in flight, and requestGate
	 * refuses calls that come too soon after the last markActionTime.
	 */
	protected void loadBookList() {
		//加载中时不重复发起请求
		if(!loading && requestGate.checkAllowed(this, false)) {
			requestGate.markActionTime();
			AppContext ac = AppUtils.getAppContext(this);
			int userId = ac.getUserId();
			// Whatever the task returns replaces the whole list, so a refresh never appends.
			UserListTask task = new UserListTask(ac, userId, 2, "[6,7]", 3, bookId, new UserListTask.UserListListener() {
				@Override
				public void onResult(List<SourceBook> books, int nextPage, int totalPages, String bookName) {
					//添加到列表
					recommendBooks.clear();
					recommendBooks.addAll(books);
					bookAdapter.setMode(3);
					bookAdapter.notifyDataSetChanged();
				}
				
				@Override
				public void onFinish() {
					loading = false;
				}
			});
			task.startTask();
			// Cleared only in onFinish, so a task that never finishes keeps further loads blocked.
			loading = true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the info section follows the current network
		// state.
		refreshPushState();
	}

	protected void refreshPushState() {
		AppContext ac = AppUtils.getAppContext(this);
		if(!ac.isNetworkConnected()) {
			// INVISIBLE rather than GONE keeps the section's space so the layout does not jump
			// when the network returns.
			infoLayout.setVisibility(View.INVISIBLE);
		} else {
			infoLayout.setVisibility(View.VISIBLE);
			updatePushView();
		}
	}

	/**
	 * Button and hint text both follow pushEnabled, so every path that changes the flag calls this
	 * afterwards.
	 */
	protected void updatePushView() {
		if(pushEnabled) {
			updateButton.setText(R.string.cancel_update_push1);
			updateText.setText(R.string.readfinished_close_push);
		} else {
			updateButton.setText(R.string.set_update_push1);
			updateText.setText(R.string.readfinished_open_push);
		}
	}
	
	protected void togglePush() {
		AppContext ac = AppUtils.getAppContext(activity);
		int userId = ac.getUserId();
		if(!pushEnabled) {
			//加入更新推送
			PlayHistory book = new PlayHistory();
			book.setPosition(bookId);
			book.setDuration(userId);
			if(ac.isLoggedIn()) {
				CollectManager.collectRemote(ac, book, userId, new CollectManager.CollectAddTask.AddListener() {
					@Override
					public void onAdded(int userId, int bookId) {
						pushEnabled = true;
						updatePushView();
					}
					
					@Override
					public void onAddFailed(int userId, int bookId) {
						pushEnabled = false;
						updatePushView();
					}
				});
			} else {
				//用户未登录则设置本地
				pushEnabled = CollectManager.tryCollect(ac, book, 0, true);
				updatePushView();
			}
		} else {
			if(ac.isLoggedIn()) {
				CollectManager.deleteRemote(ac, bookId, userId, new CollectManager.CollectDeleteTask.DeleteListener() {
					@Override
					public void onDeleted(int userId, int bookId) {
						pushEnabled = false;
						updatePushView();
					}
					@Override
					public void onDeleteFailed(int userId, int bookId) {
						// A failed remote delete leaves the flag on.
						pushEnabled = true;
						updatePushView();
					}
				});
			} else {
				//未登录则执行本地处理
				boolean success = CollectManager.removeCollect(ac, bookId, 0, true);
				// A failed local removal leaves the flag and labels unchanged.
				if(success) {
					pushEnabled = false;
					updatePushView();
				}
			}
		}
	}

	/**
	 * Sends the opposite of the current state, 0 when push is on and 1 when off, for this single
	 * book; the button stays unclickable until onFinish, and with no network nothing is sent.
	 */
	protected void changePushSetting() {
		int push = pushEnabled ? 0 : 1;
		if(AppUtils.checkNetwork(this)) {
			updateButton.setClickable(false);
			AppContext ac = AppUtils.getAppContext(this);
			List<Integer> ids = new ArrayList<Integer>();
			ids.add(bookId);
			PushSettingRequest2 task = new PushSettingRequest2(this, ac.getUserId(), ids, push, true, new PushSettingRequest2.PushSettingListener() {
				@Override
				public void onPushSet(int push, List<Integer> ids,
						int bookInfoId, boolean start) {
					// The new state is taken from the returned bookInfoId rather than the
					// requested value: any positive id means push is on.
					pushEnabled = bookInfoId > 0;
					//同步本地收藏记录
					if(ids != null && !ids.isEmpty()) {
						// Keeps the local collect record for the first id in step with the server
						// by storing the returned bookInfoId in it.
						PlayHistory collectHistory = CollectManager.findCollect(ids.get(0));
						if(null != collectHistory) {
							collectHistory.setQuality(bookInfoId);
						}
					}
					updatePushView();
				}
				
				@Override
				public void onFinish() {
					updateButton.setClickable(true);
				}
			});
			task.startTask();
		}
	}
	
	protected void loadScore() {
		AppContext ac = AppUtils.getAppContext(this);
		// Arguments map by position into showScore: score goes to its first parameter, grade
		// becomes the rater count and load becomes the displayed average.
		ScoreRequest task = new ScoreRequest(this, ac.getUserId(), bookId, new ScoreRequest.ScoreListener() {
			@Override
			public void onScoreLoaded(int userId, int bookId, int score, int grade, double load) {
				showScore(score, grade, load);
			}
		});
		task.startTask();
	}

	protected void showGradeNum(int grade) {
		// gradeFormat carries a placeholder filled with the rater count, e.g. 42.
		String star = String.format(gradeFormat, grade);
		starNumText.setText(star);
	}
	
	/**
	 * Expects a 1-to-5 grade; only a successful callback saves it locally, repaints the stars,
	 * refreshes the stats and locks the button, and the zero-based index is stored last.
	 */
	protected void submitGrade(int grade) {
		AppContext ac = AppUtils.getAppContext(this);
		ScoreSubmitTask task = new ScoreSubmitTask(this, ac.getUserId(), bookId, grade, new ScoreSubmitTask.ScoreCallback() {
			@Override
			public void onScore(int userId, int bookId, int grade, int score, int gradeNum, double load) {
				saveGrade(bookId, grade);
				// Example: grade 3 lights the first three stars and disables all five, so the
				// rating cannot be changed again.
				setStarsState(grade, false);
				showScore(score, gradeNum, load);
				setGradeEnabled(false);
				currentGrade = grade-1;//从零开始的下标，因此设置的时候自动减1
				AppUtils.showToast(activity, R.string.grade_ok);
			}
		});
		task.startTask();
	}

	/**
	 * Stores the grade through the app's API client keyed by book id; loadGrade reads it back the
	 * same way.
	 */
	protected void saveGrade(int bookId, int grade) {
		AppUtils.getAppContext(this).getApiClient().saveBookGrade(bookId, grade);
	}

	protected int loadGrade(int bookId) {
		return AppUtils.getAppContext(this).getApiClient().getBookGrade(bookId);
	}

	/**
	 * Here grade is the number of stars to light: values above five are clamped to five, zero or
	 * negative lights none, e.g. 2 lights indexes 0 and 1. The enabled flag applies to all five
	 * stars.
	 */
	protected void setStarsState(int grade, boolean enabled) {
		int length = starViews.length;
		if(grade > length) { grade = length; }
		for(int i = 0; i < length; i++) {
			View view = starViews[i];
			if(i >= grade) {
				view.setBackgroundResource(ICON_FAVOR_NORMAL);
			} else {
				view.setBackgroundResource(ICON_FAVOR_UP);
			}
			view.setEnabled(enabled);
		}
	}

	protected void showScore(int grade, int gradeNum, double score) {
		// Locale.CHINA fixes the decimal point as a dot whatever the device locale; e.g. 3.86 is
		// shown as 3.9.
		String load = String.format(Locale.CHINA, "%.1f", score);
		starText.setText(load);
		showGradeNum(gradeNum);
	}

	protected void loadUserGrade() {
		AppContext ac = AppUtils.getAppContext(this);
		ScoreRequest2 task = new ScoreRequest2(this, ac.getUserId(), bookId, new ScoreRequest2.ScoreListener() {
			@Override
			public void onScoreLoaded(int userId, int bookId, int score) {
				// The returned score is used both as currentGrade and as the lit-star count; any
				// value above -1 counts as already graded and locks the stars, e.g. 3 lights three
				// stars and disables all five.
				currentGrade = score;
				hasGraded = currentGrade > -1;
				setStarsState(currentGrade, !hasGraded);
			}
		});
		task.startTask();
	}

	/**
	 * Enabled state and text colour are switched together so the button always looks the way it
	 * behaves.
	 */
	protected void setGradeEnabled(boolean enabled) {
		int resId = enabled ? R.color.bookdetails_bookname_color : R.color.readfinish_grade_disabled_color;
		gradeButton.setEnabled(enabled);
		gradeButton.setTextColor(getResources().getColor(resId));
	}

	/**
	 * grade stays -1 while the loop paints, so every star up to and including the tapped one is
	 * lit; the match is checked after painting, which is why the tapped star itself lights.
	 * Example: tapping the third star lights indexes 0 to 2, dims 3 and 4 and yields 2. A view not
	 * among the stars lights all five and yields -1.
	 */
	private class StarClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			//所有前面的星星亮，自己亮，后面的灭
			int len = starViews.length;
			int grade = -1;
			for(int i = 0; i < len; i++) {
				View view = starViews[i];
				if(grade == -1) {
					view.setBackgroundResource(ICON_FAVOR_UP);
				} else {
					view.setBackgroundResource(ICON_FAVOR_NORMAL);
				}
				if(view == v) {
					grade = i;
				}
			}
			// Only a change of index touches the button: it is enabled for a valid index unless
			// the user has already graded this book.
			if(grade != currentGrade) {
				currentGrade = grade;
				boolean enabled = true;
				if(currentGrade < 0) {
					enabled = false;
				} else if(hasGraded) {
					enabled = false;
				}
				setGradeEnabled(enabled);
			}
		}
	}
}
