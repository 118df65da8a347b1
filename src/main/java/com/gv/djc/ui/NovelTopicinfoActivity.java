/*
 * Shows one topic page: an optional header image and description, then a list of novels that grows
 * page by page from the topic endpoint. onCreate reads the topic type and title from the intent,
 * sizes the header image, wires item taps to the novel detail screen and requests the first page
 * with loadTopics(0). Reaching the bottom of the scroll view requests the next page from
 * nextStart, which the previous response set. The loading flag is set once a request is queued and
 * cleared in onError and onFinish, so the bottom listener never starts a second overlapping load.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.NovelDetailListAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.qcbean.TopicInfo;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.ScrollViewSlide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovelTopicinfoActivity extends BaseActivity {
    /**
     * Intent key for the topic type; a missing extra falls back to 2 in onCreate.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE_NAME = "topic_title_name";

    protected String TAG = "NovelTopicinfoActivity";
    protected ScrollViewSlide scrollView;
    protected View imageLayout;
    protected SimpleDraweeView topicImage;
    protected TextView topicText;
    protected ListView bookList;
    protected NovelDetailListAdapter bookAdapter;
    protected int topicType;
    protected String topicTitle;
    /**
     * Rows shown by the list; onSuccess fills it in place and then calls notifyDataSetChanged.
     */
    protected List<NovelDetailInfo> books = new ArrayList<NovelDetailInfo>();
    /**
     * Offset for the next page, taken from the last response's end; 0 before the first response
     * and when the server reports no more pages, and either case blocks onReachBottom.
     */
    protected int nextStart;
    /**
     * True from request start until onError or onFinish; onSuccess leaves it unchanged.
     */
    boolean loading;
    private RequestHelper requestHelper;
    private String thumbUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(TAG);

        setContentView(R.layout.activity_novel_topicinfo);

        requestHelper = new RequestHelper(this);
        Intent intent = getIntent();
        topicType = intent.getIntExtra(EXTRA_TYPE, 2);
        topicTitle = intent.getStringExtra(EXTRA_TITLE_NAME);

        View backView = findViewById(R.id.back_layout);
        backView.setOnClickListener(AppUtils.getBackListener(this));

        TextView titleText = (TextView) findViewById(R.id.title_txt);
        titleText.setText(topicTitle == null ? "专题" : topicTitle);

        imageLayout = findViewById(R.id.img_layout);
        topicImage = (SimpleDraweeView) findViewById(R.id.topic_img);
        topicText = (TextView) findViewById(R.id.topic_text);
        //图片宽度屏幕宽度，图片高度为宽度的1/2.4
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = topicImage.getLayoutParams();
        layoutParams.width = width;
        // The cast truncates, so a 1000 px wide screen gives a 416 px tall image.
        layoutParams.height = (int) (width / 2.4);
        topicImage.setLayoutParams(layoutParams);

        bookList = (ListView) findViewById(R.id.book_list);
        bookAdapter = new NovelDetailListAdapter(this, books);
        bookList.setAdapter(bookAdapter);
        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes books directly, and the numeric book id is turned
                // into a string by concatenation.
                ApiUtils.openNovelDetail(NovelTopicinfoActivity.this, books.get(position).getBookid() + "", false);
            }
        });

        scrollView = (ScrollViewSlide) findViewById(R.id.scroll_view);
        scrollView.setOnScrollViewSlideListener(new ScrollViewSlide.OnScrollViewSlideListener() {

            @Override
            public void onScrollStopped(int y) {

            }

            @Override
            public void onReachBottom() {
                // Checking nextStart stops paging before the first page arrives and after the last
                // one; checking loading stops a repeated bottom event from queuing the same page
                // twice.
                if (nextStart != 0 && !loading) {
                    loadTopics(nextStart);
                }
            }
        });
        loadTopics(0);
    }

    /**
     * Types 3 to 8 map in order to topic_1 through topic_6, so type 5 gives topic_3; any other
     * type, including the default 2, gives hot_topic.
     */
    protected int getTitleRes() {
        int res = 0;
        switch (topicType) {
            case 3:
                res = R.string.topic_1;
                break;
            case 4:
                res = R.string.topic_2;
                break;
            case 5:
                res = R.string.topic_3;
                break;
            case 6:
                res = R.string.topic_4;
                break;
            case 7:
                res = R.string.topic_5;
                break;
            case 8:
                res = R.string.topic_6;
                break;
            default:
                res = R.string.hot_topic;
        }
        return res;
    }

    private void loadTopics(int start) {
        // Recreated here if it is missing, so a load never runs without a helper.
        if (requestHelper == null) {
            requestHelper = new RequestHelper(this);
        }
        AppContext app = AppUtils.getAppContext(this);
        // Without an app context no request is sent and loading stays false, so a later bottom
        // event can try again.
        if (app != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ui", TAG);
            params.put("ui_id", 0);
            // Guests are sent user id 0.
            params.put("userid", app.isLoggedIn() ? app.getUserId() : 0);
            params.put("type", topicType);
            params.put("start", start);
            PageRequest request = new PageRequest(requestHelper, this,
                    ApiConfig.URL_TOPIC_INFO,
                    1, params,
                    new TypeToken<BaseBean<TopicInfo>>(){}.getType(), true,
                    new PageRequest.PageResultListener() {
                        @Override
                        public void onSuccess(Object result, String state, int page, int num, int next) {
                            // The result is assumed to be the TopicInfo payload named by the
                            // TypeToken above.
                            TopicInfo data = (TopicInfo) result;
                            List<NovelDetailInfo> bookList = data.getData();
                            int start = data.getStart();
                            int end = data.getEnd();
                            thumbUrl = data.getThumb();
                            String text = data.getDescription();
                            // The start echoed by the server decides whether this is the first
                            // page; only the first page sets the header text and image, and each
                            // is hidden when its value is null or empty.
                            if (start == 0) {
                                if (text != null && !text.isEmpty()) {
                                    topicText.setVisibility(View.VISIBLE);
                                    topicText.setText(text);
                                } else {
                                    topicText.setVisibility(View.GONE);
                                }
                                if (thumbUrl != null && !thumbUrl.isEmpty()) {
                                    imageLayout.setVisibility(View.VISIBLE);
                                    Uri uri = Uri.parse(thumbUrl);
                                    topicImage.setImageURI(uri);
                                } else {
                                    imageLayout.setVisibility(View.GONE);
                                }

                            }
                            // An empty or null page leaves the current rows as they are; a
                            // non-empty page at start 0 replaces them, and any other page is
                            // appended.
                            if (bookList != null && bookList.size() != 0) {
                                if (start == 0) {
                                    books.clear();
                                }
                                books.addAll(bookList);
                                bookAdapter.notifyDataSetChanged();
                            }
                            // Set even when the page was empty, so an end of 0 stops further
                            // loads.
                            nextStart = end;
                        }

                        @Override
                        public void onError(ApiErrorInfo errorInfo) {
                            loading = false;
                        }

                        @Override
                        public void onFinish(ResponseInfo apiException) {
                            loading = false;
                        }
                    });
            request.setMode(1);
            request.showLoading();
            // Set only after the request is built and its loading indicator shown.
            loading = true;
        }
    }
}
