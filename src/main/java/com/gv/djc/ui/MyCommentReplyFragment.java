/*
 * Lists the comment replies the current user has received in a pull-to-refresh list and tells the
 * host activity whether any are unread. Opening the view starts a pull-down refresh, which resets
 * the page cursor and calls loadComments; pull-up calls it again with the cursor left by the last
 * reply. onResult merges the page into the shared comments list the adapter renders, stores the
 * server's end value as the next start, and completes whichever pull indicator the refreshing flag
 * names. The host must implement UnreadStateListener, since onAttach(Context) casts it.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netlib.http.client.helper.RequestHelper;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.SquareCommentAdapter2;
import com.gv.djc.comment.ApiRequest;
import com.gv.djc.model.AppUrls;
import com.gv.djc.qcbean.SquareCommentInfo;
import com.gv.djc.qcbean.SquareCommentInfoObj;
import com.gv.djc.util.AppUtils;

import common.lee.pullrefresh.ui.PullToRefreshListView;
import common.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收到的评论列表
 */
public class MyCommentReplyFragment extends BaseFragment {

    private PullToRefreshListView listView;
    private SquareCommentAdapter2 adapter;

    private RequestHelper loader;
    private boolean refreshing;
    /**
     * Cursor sent as start; 0 requests the first page, and later values come from each reply's
     * end.
     */
    private int currentPage;

    private String tag = "MyCommentReplyFragment";
    /**
     * The same list instance the adapter was given, so clearing or appending here followed by
     * notifyDataSetChanged updates the rows.
     */
    private List<SquareCommentInfo> comments = new ArrayList<>();

    public static MyCommentReplyFragment newInstance(String pageName) {
        MyCommentReplyFragment fragment = new MyCommentReplyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setPageName(tag);
        View view = inflater.inflate(R.layout.fragment_my_comment_reply, container, false);
        loader = new RequestHelper(getActivity());
        listView = (PullToRefreshListView) view.findViewById(R.id.comment_reply_pullToRefreshListView);

        initListView(view);
        return view;
    }

    public void initListView(View view) {

        adapter = new SquareCommentAdapter2(getActivity(), SquareCommentAdapter2.TYPE_PLAIN, comments);
        listView.init();
        listView.setScrollLoadEnabled(true);
        ListView refreshableView = listView.getRefreshableView();

        refreshableView.setAdapter(adapter);
        // Triggers the first load through the refresh listener below rather than a direct call.
        listView.doPullRefreshing(true, 0);
        listView.setPullLoadEnabled(true);
        refreshableView.setCacheColorHint(0x00000000);
        int space = (int) this.getResources().getDimension(R.dimen.space_10);
        // 分割线
        refreshableView.setDivider(this.getResources().getDrawable(R.drawable.item_div_bg));
        // 设置分隔线的高度
        refreshableView.setDividerHeight((int) this.getResources().getDimension(R.dimen.space_2));
        refreshableView.setSelector(R.drawable.sel_background);

        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes comments directly; the item is marked read locally
                // before the detail screen opens for a reply result.
                SquareCommentInfo info = comments.get(position);
                info.setRead_state(1);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(getActivity(), SquareCommentDetailsActivity.class);
                intent.putExtra("id", info.getM_floor_id());
                intent.putExtra("bookid", info.getBookid());
                intent.putExtra("targetid", info.getId());
                intent.putExtra("pagetype", 2);
                startActivityForResult(intent, SquareCommentDetailsActivity.REQUEST_REPLY);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // refreshing tells onResult whether to replace the list and which indicator to
                // complete; pull-down resets the cursor so the first page is requested again.
                currentPage = 0;
                loadComments();
                refreshing = true;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadComments();
                refreshing = false;
            }
        });

    }

    /**
     * Reports true and stops at the first unread item, and reports false for each read item before
     * it: read states 1, 1, 0 give false, false, true. A null or empty list reports nothing.
     */
    public void checkUnread(List<SquareCommentInfo> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        for (SquareCommentInfo info : data) {
            if (info.getRead_state() == 0) {
                if (listener != null) {
                    listener.onUnreadStateChanged(true);
                }
                return;
            } else {
                if (listener != null) {
                    listener.onUnreadStateChanged(false);
                }
            }
        }
    }

    public void loadComments() {
        AppContext appContext = AppUtils.getAppContext(getActivity());
        ApiRequest oauth2Request = new ApiRequest(getActivity(), SquareCommentInfoObj.class, new ApiRequest.ResultListener() {
            @Override
            public void onResult(Object obj) {
                List<SquareCommentInfo> data = ((SquareCommentInfoObj) obj).getData();
                int end = ((SquareCommentInfoObj) obj).getEnd();
                // Unread state is checked only for a first-page reply that has data.
                if (currentPage == 0 && data != null && data.size() != 0) {
                    checkUnread(data);
                }
                // With rows already shown, a load-more reply whose end is 0 is treated as the end
                // of the list: a toast is shown and its data is not added.
                if (comments != null && comments.size() != 0 && end == 0 && !refreshing) {
                    AppUtils.showToast(getActivity(), R.string.msg_nomore_fail);
                } else {
                    if (data != null && data.size() != 0) {
                        if (refreshing) {
                            // A refresh replaces the rows only when the reply has data; an empty
                            // refresh keeps the old rows.
                            comments.clear();//清除所有数据
                        }
                        comments.addAll(data);
                        currentPage = end;
                    } else {
                        if (comments != null && comments.size() != 0) {
                            AppUtils.showToast(getActivity(), R.string.msg_nomore_fail);
                        }
                    }
                }
                if (refreshing) {
                    listView.onPullDownRefreshComplete();
                } else {
                    listView.onPullUpRefreshComplete();
                }
                adapter.notifyDataSetChanged();
            }
        });
        oauth2Request.setUrl(AppUrls.PLAZA_COMMENT_REPLY_USER_URL);
        // Request parameters: the logged-in user id, the page cursor, and this fragment's tag as
        // the ui name with ui_id 0.
        oauth2Request.putParam("userid", appContext.getUserId());
        oauth2Request.putParam("start", currentPage);
        oauth2Request.putParam("ui", tag);
        oauth2Request.putParam("ui_id", 0);
        oauth2Request.execute();
    }


    public interface UnreadStateListener {
        public void onUnreadStateChanged(boolean hasUnread);
    }

    public UnreadStateListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement UnreadStateListener.
        listener = (UnreadStateListener) context;
    }

    @Override
    public void onAttach(Activity authenticatedUI) {
        super.onAttach(authenticatedUI);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reports unread state on return, picking up items marked read by row clicks.
        checkUnread(comments);
    }
}
