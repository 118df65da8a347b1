/*
 * Shows a topic's header image, description text and book list, and loads more books through
 * CollectionDetailRequest as the user scrolls. The topic type and title come from the launching
 * Intent. onCreate requests the first load, and each bottom-reached event from the scroll view
 * asks for more while no request is in flight. Each response shows or hides the image and text
 * blocks, appends books to the shared list, and stores the returned page for the next request.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.EditableBookAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.Book2;
import com.gv.djc.request.CollectionDetailRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.ScrollViewSlide;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题详细
 */

public class TopicInfoActivity extends BaseActivity {
	/**
	 * Intent extra key for the topic type int; it defaults to 2 when absent.
	 */
	public static final String EXTRA_TOPIC_TITLE = "topic_title";
	/**
	 * Intent extra key for the title string; without it the title bar shows the default text.
	 */
	public static final String EXTRA_TOPIC_TITLE_NAME = "topic_title_name";
	protected ListView bookList;
	protected SimpleDraweeView topicImage;
	protected TextView topicText;
	protected EditableBookAdapter adapter;
	protected List<Book2> books = new ArrayList<Book2>();
	protected View imgLayout, txtLayout;
	protected int page, topicType;
	protected ScrollViewSlide scrollView;
	protected String topicTitleName;
	/**
	 * Set when a request starts and cleared in onError; while it is set, neither onReachBottom nor
	 * loadTopics sends another request.
	 */
	boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_info);

		Intent intent = getIntent();
		topicType = intent.getIntExtra(EXTRA_TOPIC_TITLE, 2);
		topicTitleName = intent.getStringExtra(EXTRA_TOPIC_TITLE_NAME);

		findViewById(R.id.back_layout).setOnClickListener(
				AppUtils.getBackClickListener(this));
		((TextView) findViewById(R.id.title_txt))
				.setText(topicTitleName == null ? "专题" : topicTitleName);

		imgLayout = findViewById(R.id.img_layout);
		topicImage = (SimpleDraweeView) findViewById(R.id.topic_img);

		txtLayout = findViewById(R.id.txt_layout);
		topicText = (TextView) findViewById(R.id.topic_txt);

		bookList = (ListView) findViewById(R.id.book_list);
		adapter = new EditableBookAdapter(this, books, 0);
		bookList.setAdapter(adapter);
		// The click position indexes directly into books, the same list the adapter was built on.
		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				ApiUtils.openBookDetail(TopicInfoActivity.this,
						books.get(position).getBookId());
			}
		});

		scrollView  = (ScrollViewSlide) findViewById(R.id.scroll_view);
		scrollView.setOnScrollViewSlideListener(new ScrollViewSlide.OnScrollViewSlideListener() {
			@Override
			public void onScrollStopped(int y) {

			}

			@Override
			public void onReachBottom() {
				if (!loading) {
					loadTopics(page);
				}
			}
		});

		loadTopics(0);
	}

	/**
	 * Maps topicType 3 to 8 onto topic_1 to topic_6, so 5 gives topic_3; any other value,
	 * including the default 2, gives hot_topic.
	 */
	protected int getTitleResId() {
		int res = R.string.hot_topic;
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
		}

		return res;
	}

	/**
	 * The request sends the field this.page, the value stored by the last response, as the page to
	 * fetch.
	 */
	protected void loadTopics(int page) {
		if (!loading) {
			AppContext appContext = AppUtils.getAppContext(this);
			CollectionDetailRequest request = new CollectionDetailRequest(this, appContext.getUserId(),
					topicType, this.page, new CollectionDetailRequest.DetailCallback() {
				@Override
				public void onLoaded(String img, String rec, List<Book2> books, int result,
						int page) {
					// The header image and text are refreshed only when result is 0, while books
					// are appended whatever the result.
					if (result == 0) {
						// A null or empty image address hides the whole image block, and the same
						// holds for the text block below.
						if (img != null && !img.isEmpty()) {
							imgLayout.setVisibility(View.VISIBLE);
							Uri uri = Uri.parse(img);
							topicImage.setImageURI(uri);
						} else {
							imgLayout.setVisibility(View.GONE);
						}

						if (rec != null && !rec.isEmpty()) {
							txtLayout.setVisibility(View.VISIBLE);
							topicText.setText(rec);
						} else {
							txtLayout.setVisibility(View.GONE);
						}
					}

					if (books != null) {
						TopicInfoActivity.this.books.addAll(books);
						adapter.notifyDataSetChanged();
					}
					// The page value from the response is kept for the next bottom-reached
					// request.
					TopicInfoActivity.this.page = page;
				}

				@Override
				public void onEmpty() {
					AppUtils.showToast(activity, R.string.no_more_data);
				}

				@Override
				public void onError() {
					loading = false;
				}
			});
			request.startTask();
			loading = true;
		}
	}
}
