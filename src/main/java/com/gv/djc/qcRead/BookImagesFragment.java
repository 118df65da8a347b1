/*
 * Shows a book's images in a three-column grid inside ChapterActivity and opens QcBigImageActivity
 * at the tapped image. onActivityCreated reads the book id, name and thumbnail from the host. When
 * an id exists, it queues one request on a RequestHelper. The callback's onParse stores the
 * returned image list and source host and hands both to the adapter. onDestroy cancels and shuts
 * down the helper.
 */
package com.gv.djc.qcRead;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.BookImageAdapter2;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcbean.BookImageBean;
import com.gv.djc.qcbean.JsonBaseBean;
import com.gv.djc.ui.BaseFragment;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.DensityUtil;
import com.b.a.a.a.HttpCallback;
import com.b.a.a.a.HttpRequest2;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;

import common.lee.pullrefresh.ui.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class BookImagesFragment extends BaseFragment {
	private PullToRefreshGridView gridView;
	private BookImageAdapter2 imageAdapter;
	private RequestHelper taskManager;
	private String bookId;
	String bookHost;
	String bookName, bookThumb;
	/**
	 * Parsed image list, shared between the adapter and the click handler, which passes it with
	 * bookHost to the big-image screen.
	 */
	ArrayList<BookImageBean> images;

	/**
	 * Sent as the "start" parameter; nothing in this class changes it, so every request uses 0.
	 */
	int startIndex = 0;
	String logTag = "BookImagesFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(logTag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bookimages, null);
		gridView = (PullToRefreshGridView) v.findViewById(R.id.gridview);
		imageAdapter = new BookImageAdapter2(getActivity());

		// Spacing is given in dp and converted to pixels: 12 dp horizontally and 15 dp vertically.
		gridView.getRefreshableView().setNumColumns(3);
		gridView.getRefreshableView()
				.setHorizontalSpacing((int) DensityUtil.dip2px(getActivity(), 12));
		gridView.getRefreshableView().setVerticalSpacing((int) DensityUtil.dip2px(getActivity(), 15));
		gridView.getRefreshableView().setAdapter(imageAdapter);
		// Pull-to-refresh is off, so the grid is filled only by the single load in
		// onActivityCreated.
		gridView.setPullRefreshEnabled(false);
		gridView.getRefreshableView()
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent intent = new Intent(getActivity(),
								QcBigImageActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("list", images);
						intent.putExtra("host", bookHost);
						intent.putExtra("bookname", bookName);
						intent.putExtra("bookthumb", bookThumb);
						startActivity(intent);
					}

				});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The helper is created once and reused; onDestroy nulls it again.
		if (taskManager == null)
			taskManager = new RequestHelper(getActivity());
		bookId = ((ChapterActivity) getActivity()).getBookId();
		bookThumb = ((ChapterActivity) getActivity()).getThumb();
		bookName = ((ChapterActivity) getActivity()).getBookName();
		// No request is made when the host has no book id.
		if (bookId != null)
			loadImages(startIndex);
	}

	private void loadImages(int start) {
		AppContext appContext = AppUtils.getAppContext((Context) getActivity());
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("id", bookId);
		// Logged-out users are sent with userid 0.
		params.put("userid", (appContext.isLoggedIn() ? appContext.getUserId()
				: 0));
		params.put("start", start);
		// The ui tag is the literal "CatalogueFragment", not this class's logTag.
		params.put("ui", "CatalogueFragment");
		params.put("ui_id", 0);
		HttpRequest2 request = new HttpRequest2(getActivity());
		request.setUseCache(false);
		request.setUrl(ApiConfig.URL_BOOK_PIC);
		request.setParams(params);
		HttpCallback callback = new HttpCallback() {

			@Override
			public void onStart(ResponseInfo exception) {

			}

			@Override
			public void onSuccess(Object result, ResponseInfo exception) {

			}

			@Override
			public void onFailure(ApiErrorInfo errorInfo, ResponseInfo exception) {

			}

			@Override
			public void onError(ApiErrorInfo errorInfo, ResponseInfo exception,
					Exception e) {

			}

			@Override
			public void onFinish(boolean isCached, ResponseInfo exception) {

			}

			// Only onParse does work; the other callbacks are empty, so a failed or erroring
			// request leaves the grid as it was.
			@Override
			protected ApiErrorInfo onParse(String result, ApiErrorInfo errorInfo)
					throws Exception {
				JSONObject object = new JSONObject(result);
				// The "data" field is read as a string and parsed again with Gson into a
				// JsonBaseBean that holds the image list and the source host.
				String dataString = object.getString("data");
				Gson gson = new Gson();
				JsonBaseBean<ArrayList<BookImageBean>> bean = gson.fromJson(
						dataString,
						new TypeToken<JsonBaseBean<ArrayList<BookImageBean>>>() {
						}.getType());
				images = bean.getData();
				bookHost = bean.getSrc_host();
				imageAdapter.setData(images, bookHost);
				imageAdapter.notifyDataSetChanged();
				return null;
			}
		};
		taskManager.addTask(request, callback);
		taskManager.start();

	}

	/**
	 * cancelAll and shutdown are called before the field is nulled, so a later onActivityCreated
	 * would build a fresh helper.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (taskManager != null) {
			taskManager.cancelAll();
			taskManager.shutdown();
			taskManager = null;
		}
	}
}
