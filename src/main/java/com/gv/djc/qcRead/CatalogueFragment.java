/*
 * Shows a book's chapter catalogue inside ChapterActivity as an expandable list grouped by volume.
 * onCreateView reads book data from the host and first tries the API client's cached chapters;
 * when there are none and the device is online, it fetches the list over HTTP. Both sources go
 * through the same pipeline. reorderChapters copies chapters into flatChapters in the requested
 * order and marks downloaded ones, groupByVolume turns flatChapters into volumes, and the adapter
 * receives volumes with every group expanded. Tapping a chapter opens ReadActivity with that
 * chapter and the full chapter list.
 */
package com.gv.djc.qcRead;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.VolumeChapterAdapter;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.ChapterInfo;
import com.gv.djc.qcbean.VolumeInfo;
import com.gv.djc.ui.BaseFragment;
import com.b.a.a.a.HttpCallback;
import com.b.a.a.a.HttpRequest2;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class CatalogueFragment extends BaseFragment implements
		OnChildClickListener {
	private ExpandableListView listView;
	private VolumeChapterAdapter adapter;
	private boolean collected;
	private RequestHelper taskManager;
	/**
	 * Groups shown by the adapter; groupByVolume appends to it, so callers clear it before
	 * regrouping.
	 */
	private ArrayList<VolumeInfo> volumes = new ArrayList<VolumeInfo>();
	private int bookId;
	private String bookName;
	/**
	 * chapters holds the list as loaded; flatChapters holds its reordered copy and is rebuilt by
	 * reorderChapters.
	 */
	ArrayList<ChapterInfo> chapters, flatChapters;
	/**
	 * Taken from the response's "cdn" field and also written to ApiConfig.cdnUrl.
	 */
	String cdn;
	AppContext appContext;

	/**
	 * Refreshed from the host in onResume and forwarded to ReadActivity.
	 */
	boolean again = false;// 阅读进度
	private String bookThumb;
	String logTag = "CatalogueFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getActivity().getApplicationContext();
		flatChapters = new ArrayList<ChapterInfo>();
		setPageName(logTag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_catalogue, null);
		listView = (ExpandableListView) v.findViewById(R.id.expandlistview);
		// Removing the indicator hides the expand arrows; all groups are expanded after loading,
		// and the group click listener below keeps them so.
		listView.setGroupIndicator(null);
		listView.setOnChildClickListener(this);

		adapter = new VolumeChapterAdapter(getActivity(), false);
		listView.setAdapter(adapter);

		// Returning true marks the tap as handled, so the list never collapses or expands a group
		// on its own.
		listView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		// parseInt throws NumberFormatException for a non-numeric book id; a parsed 0 skips
		// loading entirely.
		bookId = Integer.parseInt(((ChapterActivity) getActivity()).getBookId());
		bookThumb = ((ChapterActivity) getActivity()).getThumb();
		bookName = ((ChapterActivity) getActivity()).getBookName();
		collected = ((ChapterActivity) getActivity()).isCollected();
		AppContext appContext = (AppContext) getActivity().getApplicationContext();

		if (bookId != 0) {
			chapters = appContext.getApiClient().getChapters(bookId);

			// With no cached chapters and no network, nothing is loaded and the list stays empty.
			if (chapters == null || chapters.size() == 0) {
				if(appContext.isNetworkConnected()){
					if (taskManager == null)
						taskManager = new RequestHelper(getActivity());
					loadChapters();
				}
				
			} else {
				System.out.println("bendi list-------" + chapters);
				volumes.clear();
				reorderChapters(true);
				
				groupByVolume(flatChapters);
				adapter.setVolumes(volumes);
				adapter.notifyDataSetChanged();

				// Every group is expanded after each load because group taps are swallowed and
				// could not open them otherwise.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
			}
		} else {
			System.out.println("bookid====" + bookId);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Requests the chapter list for bookId, sending userid 0 when logged out. taskManager must
	 * already exist; onCreateView creates it just before calling this.
	 */
	private void loadChapters() {
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("id", bookId);
		params.put("userid", (appContext.isLoggedIn() ? appContext.getUserId()
				: 0));
		params.put("ui", logTag);
		params.put("ui_id", 0);

		HttpRequest2 request = new HttpRequest2(getActivity());
		request.setUseCache(false);
		request.setUrl(ApiConfig.URL_CHAPTER_LIST);
		request.setParams(params);

		HttpCallback callback = new HttpCallback() {

			@Override
			protected ApiErrorInfo onParse(String result, ApiErrorInfo errorInfo)
					throws Exception {
				// The "data" field is parsed twice: once by Gson into the chapter list and once as
				// JSON to read its "cdn" string.
				JSONObject object = new JSONObject(result);
				String dataString = object.getString("data");
				System.out.println("---------" + dataString);
				Gson gson = new Gson();
				BaseBean<ArrayList<ChapterInfo>> bean = gson
						.fromJson(
								dataString,
								new TypeToken<BaseBean<ArrayList<ChapterInfo>>>() {
								}.getType());
				chapters = bean.getData();
				JSONObject object2 = new JSONObject(dataString);
				cdn = object2.getString("cdn");
				ApiConfig.cdnUrl = cdn;
				// Passing true keeps the server's order.
				reorderChapters(true);

				groupByVolume(flatChapters);
				adapter.setVolumes(volumes);
				adapter.notifyDataSetChanged();

				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}

				return null;
			}

			@Override
			public void onStart(ResponseInfo exception) {

			}

			@Override
			public void onSuccess(Object result, ResponseInfo exception) {

			}

			@Override
			public void onFailure(ApiErrorInfo errorInfo, ResponseInfo exception) {
				System.out.println("fail----" + errorInfo.getMessage() + "url-----"
						+ exception.getUrl());
			}

			@Override
			public void onError(ApiErrorInfo errorInfo, ResponseInfo exception,
					Exception e) {

			}

			@Override
			public void onFinish(boolean isCached, ResponseInfo exception) {

			}
		};
		taskManager.addTask(request, callback);
		taskManager.start();
	}

	/**
	 * Builds volumes keyed by spage, with the LinkedHashMap keeping volumes in first-seen order. A
	 * volume's VolumeInfo is made from its first chapter. A later chapter with the same spage is
	 * appended to that volume's chapter list only if no chapter with the same cid is already
	 * there. Example: with list cids [5, 7], chapter 9 differs at both indexes, reaches the last
	 * index and is added, while a second chapter 5 matches at j = 0 and is dropped.
	 */
	private void groupByVolume(ArrayList<ChapterInfo> chapterList2) {
		LinkedHashMap<Integer, VolumeInfo> tempVolumes = new LinkedHashMap<Integer, VolumeInfo>();
		for (int i = 0; i < chapterList2.size(); i++) {
			ChapterInfo chapter = chapterList2.get(i);
			if (tempVolumes.containsKey(chapter.getSpage())) {
				VolumeInfo temp = tempVolumes.get(chapter.getSpage());
				ArrayList<ChapterInfo> innerList = temp.getChapterlist();
				if (innerList.size() > 0) {
					// 判断章节是否存在
					for (int j = 0; j < innerList.size(); j++) {
						if (chapter.getCid() != innerList.get(j).getCid()) {

							if (j == innerList.size() - 1)
								innerList.add(chapter);

						} else {
							// 章节重复

							break;
						}
					}
				} else {
					innerList.add(chapter);
				}
			} else {
				VolumeInfo volume = new VolumeInfo();
				volume.setBookid(chapter.getBookid());
				volume.setSid(chapter.getSid());
				volume.setSname(chapter.getSname());
				volume.setSpage(chapter.getSpage());
				volume.setChapter(chapter);

				tempVolumes.put(volume.getSpage(), volume);

			}

		}

		// Results are appended after any existing entries, so volumes must be cleared beforehand
		// to avoid duplicate groups.
		Iterator<VolumeInfo> iter = tempVolumes.values().iterator();
		while (iter.hasNext()) {
			volumes.add(iter.next());
		}

		tempVolumes.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (taskManager != null) {
			taskManager.cancelAll();
			taskManager.shutdown();
			taskManager = null;
		}
		if (volumes != null) {
			volumes.clear();
			volumes = null;
		}
		if (flatChapters != null) {
			flatChapters.clear();
			flatChapters = null;
		}

		if (volumes != null) {
			volumes.clear();
			volumes = null;
		}
		System.gc();
	}

	/**
	 * The positions index volumes, the same list handed to the adapter. The reader receives the
	 * original chapters list, not the reordered copy.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		ChapterInfo chapterInfo = volumes.get(groupPosition).getChapterlist()
				.get(childPosition);
		Intent intent = new Intent(getActivity(), ReadActivity.class);
		intent.putExtra("chapterinfo", chapterInfo);
		intent.putExtra("bookid", bookId);
		intent.putExtra("bookName", bookName);
		intent.putExtra("bookThumb", bookThumb);
		intent.putExtra("chapterlist", chapters);
		intent.putExtra("collected", collected);
		// 阅读进度
		intent.putExtra("again", again);
		startActivity(intent);

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 阅读进度；
		again = (((ChapterActivity) getActivity()).isAgain());
	}

	/**
	 * Rebuilds flatChapters from chapters: true keeps the original order and false reverses it,
	 * e.g. [A, B, C] gives [A, B, C] or [C, B, A]. Either way, a chapter gets state 3 when its
	 * file DOWNLOAD_DIR + bookid + "/" + cid + "/1.json" exists; book 12, chapter 345 checks
	 * DOWNLOAD_DIR + "12/345/1.json". Returns early, leaving flatChapters unchanged, when chapters
	 * is null or empty.
	 */
	private void reorderChapters(boolean isDesc) {
		if (chapters == null || chapters.size() == 0)
			return;

		flatChapters.clear();
		if (isDesc) {
			for (int i = 0; i < chapters.size(); i++) {
				ChapterInfo chapter = chapters.get(i);
				int bookid = chapter.getBookid();
				int cid = chapter.getCid();
				File file = new File(AppConstants.DOWNLOAD_DIR + bookid + "/" + cid
						+ "/1.json");
				if (file.exists()) {
					chapter.setState(3);
				}
				flatChapters.add(chapters.get(i));
			}
		} else {
			for (int i = 0; i < chapters.size(); i++) {
				ChapterInfo chapter = chapters.get(i);
				int bookid = chapter.getBookid();
				int cid = chapter.getCid();
				File file = new File(AppConstants.DOWNLOAD_DIR + bookid + "/" + cid
						+ "/1.json");
				if (file.exists()) {
					chapter.setState(3);
				}
				// Inserting at i while i counts up acts as an append, so position i receives the
				// element i places from the end.
				flatChapters.add(i, chapters.get(chapters.size() - 1 - i));
			}
		}
	}

	/**
	 * Regroups in the requested order without reloading from network or cache; volumes is cleared
	 * first because groupByVolume appends. Unlike the load paths, it does not re-expand groups.
	 */
	public void reloadChapters(boolean isDesc) {
		volumes.clear();
		reorderChapters(isDesc);

		groupByVolume(flatChapters);
		adapter.setVolumes(volumes);
		adapter.notifyDataSetChanged();
	}
}
