/*
 * Shows the current user's comments in a pull-to-refresh list, loads them page by page through
 * CommentListTask, and opens a detail screen when a row is tapped. A pull down resets page to 0
 * and sets refreshing, so the next batch replaces the list. A pull up keeps page and appends the
 * batch. Each task callback reads refreshing to choose which of the two refresh indicators to
 * stop, so the flag has to match the gesture that started the load. Results from the detail screen
 * either drop a comment or update its reply count, and both match on getId().
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.CommentListAdapter;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.request.CommentListTask;
import com.gv.djc.util.AppUtils;

import common.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyCommentFragment extends BaseFragment{
	protected CommentListAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Filled in place by the load callback and shortened by removeComment; item clicks index into
	 * it by list position.
	 */
	private List<TaskInfo> comments = new ArrayList<TaskInfo>();
	/**
	 * Page number sent with the next CommentListTask; a pull down resets it to 0, and a non-empty
	 * batch replaces it with the newPage the callback returns.
	 */
	private int page;
	/**
	 * True after a pull down and false after a pull up; it decides whether a batch replaces or
	 * appends, and which completion call the callbacks make.
	 */
	private boolean refreshing;
	public static MyCommentFragment newInstance(String param1, String param2) {
        MyCommentFragment fragment = new MyCommentFragment();
        
        return fragment;
    }
	public MyCommentFragment() {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_aboutme, container, false);
		initViews(view);
		return view;
	}
	@SuppressWarnings({ "deprecation", "unchecked" })
	public void initViews(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.myComment_pullToRefreshListView);
		adapter = new CommentListAdapter(getActivity(), comments, CommentListAdapter.STATE_DISABLED, new CommentListAdapter.OnCommentRemovedListener() {
            @Override
            public void onCommentRemoved(int position, int userId) {

            }
        });
		listView.init();
		listView.setScrollLoadEnabled(true);

		ListView mListView =  listView.getRefreshableView();
		mListView.setAdapter(adapter);
		// Asks for an immediate pull-down refresh, with a delay of 0 ms, once the adapter is
		// attached.
		listView.doPullRefreshing(true, 0L);
		listView.setPullLoadEnabled(true);
		// A cache color hint of 0 makes the list's scroll cache transparent.
		mListView.setCacheColorHint(0);

		int padding = (int)getResources().getDimension(R.dimen.space_10);
		mListView.setDivider(getResources().getDrawable(R.drawable.item_div_bg));
		// Divider height reuses the space_10 dimension, truncated to whole pixels.
		mListView.setDividerHeight((int) getResources().getDimension(R.dimen.space_10));
		mListView.setSelector(R.drawable.sel_background);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions at or beyond comments.size() are ignored, so only rows backed by a
                // loaded comment open the detail screen.
                if (position < comments.size()) {
                    TaskInfo comment = comments.get(position);
                    Intent intent = new Intent(getActivity(), BookCommentDetailsActivity.class);
                    // The detail screen gets getId() as "id" and getBookId() as "bookid".
                    // onActivityResult matches returned ids against the same getId() value.
                    intent.putExtra("id", comment.getId());
                    intent.putExtra("bookid", comment.getBookId());
                    // The request code lets onActivityResult recognise the reply from this screen.
                    startActivityForResult(intent, BookCommentDetailsActivity.REQUEST_DELETE);
                }

            }
        });

		listView.setOnRefreshListener(new common.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(common.lee.pullrefresh.ui.PullToRefreshBase<ListView> refreshView) {
				// Page 0 together with refreshing set to true makes the callback clear the list
				// before it adds the new batch.
				page = 0;
                loadComments();
				refreshing= true;
			}

			@Override
			public void onPullUpToRefresh(common.lee.pullrefresh.ui.PullToRefreshBase<ListView> refreshView) {
                // A pull up reuses the current page value, which the last non-empty batch set.
                loadComments();
                refreshing = false;
			}

			
		});
	}
    /**
     * Builds a CommentListTask for the current user id and page and starts it; the callback merges
     * the results into comments.
     */
    public void loadComments() {
        AppContext appContext = AppUtils.getAppContext(getActivity());
        int userId = appContext.getUserId();
        CommentListTask task = new CommentListTask(
                getActivity(), page, userId, new CommentListTask.CommentListCallback() {
            @Override
            public void onCommentsLoaded(int result,int newPage, List<TaskInfo> newComments, int type) {
                // A null or empty batch leaves comments and page as they are. The no-more-data
                // toast appears only when something is already listed, so an empty first load
                // shows nothing.
                if (newComments == null || newComments.size() == 0) {
                    if (comments == null || comments.size() == 0) {

                    } else {
                        AppUtils.showToast(getActivity(), R.string.no_more_data);
                    }
                } else {
                    // For example, with 10 comments listed and a batch of 5, a pull down leaves
                    // just those 5, while a pull up leaves 15.
                    if (refreshing) {
                        MyCommentFragment.this.comments.clear();
                    }
                    MyCommentFragment.this.comments.addAll(newComments);
                    // Page only changes on a non-empty batch, so a pull up that follows an empty
                    // one asks for the same page again.
                    page = newPage;
                }
                // Every callback chooses listView.onPullDownRefreshComplete() or listView.onPullUpRefreshComplete() by the same refreshing flag.
                if (refreshing){
                	listView.onPullDownRefreshComplete();
                }else{
                	listView.onPullUpRefreshComplete();
                }
                // Runs even when the batch was empty, after the indicator has been stopped.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
                // Cancel, start and end each stop the indicator by the same refreshing test that
                // the load result uses.
                if (refreshing){
                	listView.onPullDownRefreshComplete();
                }else{
                	listView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onStarted() {
                if (refreshing){
                	listView.onPullDownRefreshComplete();
                }else{
                	listView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onEnded() {
                if (refreshing){
                	listView.onPullDownRefreshComplete();
                }else{
                	listView.onPullUpRefreshComplete();
                }
            }
        });
        task.startTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to the REQUEST_DELETE launch made from item clicks are handled, and only
        // with RESULT_OK and a non-null Intent.
        if (requestCode == BookCommentDetailsActivity.REQUEST_DELETE) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                // A positive del_id removes that comment and returns, so reply_count is not read
                // in that case.
                int delId = data.getIntExtra("del_id", 0);
                if (delId > 0) {
                    removeComment(delId);
                    return;
                }
                // Otherwise a positive "id" extra selects the comment whose reply count is set
                // from reply_count, which defaults to 0 when absent.
                int replyId = data.getIntExtra("id", 0);
                if (replyId > 0) {
                    updateReplyCount(replyId, data.getIntExtra("reply_count", 0));
                }
            }
        }
    }

    /**
     * Removes only the first comment whose getId() equals id. Breaking right after the remove
     * keeps the loop within the shortened list.
     */
    protected void removeComment(int id) {
        int size = comments.size();
        for (int i = 0; i < size; i++) {
            TaskInfo comment = comments.get(i);
            if (comment.getId() == id) {
                comments.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Like removeComment, this changes only the first item whose getId() matches; an id that is
     * not in the list changes nothing.
     */
    protected void updateReplyCount(int id, int count) {
        int size = comments.size();
        for (int i = 0; i < size; i++) {
            TaskInfo item = comments.get(i);
            if (item.getId() == id) {
                // The reply count is stored through setReplyCount.
                item.setReplyCount(count);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
