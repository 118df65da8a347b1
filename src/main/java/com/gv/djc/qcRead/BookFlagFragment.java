/*
 * Shows the signed-in user's bookmarks for one book inside ChapterActivity, taking the book id,
 * name, thumbnail and re-read flag from that host. onResume reloads the bookmark list from the API
 * client each time the fragment resumes and switches between the list and an empty-state text.
 * Tapping a row does one of two things: while the host reports bookmark editing it toggles the
 * row's selection, and otherwise it opens ReadActivity at the bookmarked chapter. The bottom bar's
 * buttons select or clear every bookmark and delete the selected ones, and each selection change
 * recolors the delete button through updateDownloadButton.
 */
package com.gv.djc.qcRead;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.BookFlagAdapter;
import com.gv.djc.qcbean.BookFlagBean;
import com.gv.djc.qcbean.ChapterInfo;
import com.gv.djc.ui.BaseFragment;

import java.util.ArrayList;

public class BookFlagFragment extends BaseFragment implements OnClickListener {
	private ListView listView;
	/**
	 * Null until onResume loads it. Rows appear only after adapter.setData receives this same
	 * list, so row positions index it directly.
	 */
	ArrayList<BookFlagBean> flagList;
	private BookFlagAdapter adapter;
	private LinearLayout bottomLayout;
	private Button selectAllButton;
	private Button downloadButton;
	/**
	 * Tracks the select-all toggle; the select-all button flips it and it decides the button's
	 * next label.
	 */
	boolean allSelected = false;
	TextView emptyView;
	AppContext appContext;
	boolean readAgain = false; // 是否重复阅读
	int bookId;
	String bookThumb;

	String bookName;
	String logTag = "BookFlagFragment";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext)getActivity().getApplicationContext();
		setPageName(logTag);
	}

	/**
	 * Requires the host to be ChapterActivity. Its book id string goes through Integer.parseInt,
	 * so a non-numeric id throws NumberFormatException here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_bookflag, null);
		listView = (ListView) v.findViewById(R.id.lv_bookflag);
		adapter = new BookFlagAdapter(getContext());
		listView.setAdapter(adapter);

		bottomLayout = (LinearLayout) v.findViewById(R.id.ll_bottom);
		selectAllButton = (Button) v.findViewById(R.id.btn_select_all);
		selectAllButton.setOnClickListener(this);
		downloadButton = (Button) v.findViewById(R.id.btn_download);
		downloadButton.setOnClickListener(this);
		emptyView = (TextView)v.findViewById(R.id.tv_no_login);
		bookId = Integer.parseInt(((ChapterActivity)getActivity()).getBookId());
		bookThumb = ((ChapterActivity)getActivity()).getThumb();
		bookName = ((ChapterActivity)getActivity()).getBookName();
		readAgain = ((ChapterActivity)getActivity()).isAgain();
		
		listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While the host reports bookmark editing, a tap flips the row's selection and
				// refreshes both the list and the delete button color instead of opening the
				// reader.
				if(((ChapterActivity)getActivity()).isBookmarkEditing()){
					if(flagList.get(position).isSelect()){
						flagList.get(position).setIsSelect(false);
						
					}else{
						flagList.get(position).setIsSelect(true);
						
					}
					adapter.notifyDataSetChanged();
					updateDownloadButton();
				}else{
					//进入阅读界面
					BookFlagBean bookflag = flagList.get(position);
					// Looks up the bookmarked chapter by cid in the cached chapter list. If no
					// chapter matches, chapterinfo stays null and is still put into the intent.
					int cid = bookflag.getCid();
					Intent intent = new Intent(getActivity(), ReadActivity.class);
					
					ArrayList<ChapterInfo> allChapters = appContext.getApiClient().getChapters(bookId);
					
					ChapterInfo chapterinfo = null;
					for(int i=0;i<allChapters.size();i++){
						if(allChapters.get(i).getCid()==cid){
							chapterinfo = allChapters.get(i);
							break;
						}
					}
					int mindex = bookflag.getIndex();
					intent.putExtra("bookName", bookName);
					intent.putExtra("bookThumb", bookThumb);
					intent.putExtra("bookid", bookId);
					intent.putExtra("cid", cid);
					// The bookmark's index is sent as a String, e.g. index 4 becomes "4", while
					// cid and bookid go as ints.
					intent.putExtra("mindex", ""+mindex);
					intent.putExtra("chapterinfo", chapterinfo);
					intent.putExtra("chapterlist", allChapters);
					intent.putExtra("again", readAgain);
					intent.putExtra("isflag", true);//书签标识
					
					startActivity(intent);
					
					
				}
				
			}
			
		});

		return v;
	}

	/**
	 * Uses download_gray when the list is null, empty or has no selected entry, and text_gray_7
	 * otherwise. Example: with three bookmarks and none selected, the loop reaches i = 2, the last
	 * index, and sets gray; if entry 0 is selected, it sets text_gray_7 and stops at once.
	 */
	private void updateDownloadButton() {
		if (flagList==null||flagList.size() == 0) {
			downloadButton.setBackgroundColor(getResources().getColor(
					R.color.download_gray));
			return;
		}
		for (int i = 0; i < flagList.size(); i++) {
			if (flagList.get(i).isSelect()) {
				downloadButton.setBackgroundColor(getResources().getColor(
						R.color.text_gray_7));
				break;
			} else {
				if (i == flagList.size() - 1) {
					downloadButton.setBackgroundColor(getResources().getColor(
							R.color.download_gray));
				}
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	/**
	 * Reloads bookmarks on every resume, so the list reflects the API client's current data. With
	 * bookId 0 nothing changes, and a logged-out user gets the empty view without its text being
	 * set here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AppContext appContext = (AppContext)getActivity().getApplicationContext();
		boolean loggedIn = appContext.isLoggedIn();
		
		if(loggedIn){
			if(bookId!=0){
				flagList = appContext.getApiClient().getBookFlags(appContext.getUserId(), bookId);
				if (flagList.size()!=0){
					
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter.setData(flagList);
					adapter.notifyDataSetChanged();
				}else{
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					
					
					emptyView.setText("还没有添加书签╮(╯▽╰)╭");
				}
				
			}
		}else{
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Select-all flips allSelected, applies it to every bookmark and swaps the label between
	 * bsAllSel and bsAllCancel; the other button deletes the selected bookmarks. Both paths then
	 * recolor the delete button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_all:
			if (allSelected) {
				allSelected = false;
				selectAll(allSelected);
				selectAllButton.setText(R.string.bsAllSel);

			} else {
				allSelected = true;
				selectAll(allSelected);
				selectAllButton.setText(R.string.bsAllCancel);
			}
			updateDownloadButton();
			break;
		case R.id.btn_download:
			downloadSelected();
			updateDownloadButton();
			break;
		default:
			break;
		}
	}

	/**
	 * bottomLayout is null until onCreateView runs, so calls made before that are ignored.
	 */
	public void setBottomVisible(boolean visible) {
		if (bottomLayout != null) {
			if (visible)
				bottomLayout.setVisibility(View.VISIBLE);
			else
				bottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 删除书签
	 */
	private void downloadSelected() {
		// Deletes each selected bookmark through the API client, keyed by its user id and time,
		// then drops it from the local list. Removal happens in a second loop so the first loop's
		// indexes don't shift while it runs.
		if(flagList==null||flagList.size()==0)
			return;
		ArrayList<BookFlagBean> deleteList = new ArrayList<BookFlagBean>();
		for (int i = 0; i < flagList.size(); i++) {
			BookFlagBean flag = flagList.get(i);
			if (flag.isSelect()) {
				// 删除这个书签
				appContext.getApiClient().deleteBookFlag(flag.getUserid(), flag.getTime());
				deleteList.add(flag);
			}
		}
		for(int i=0;i<deleteList.size();i++){
			flagList.remove(deleteList.get(i));
		}
		deleteList.clear();
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * 全选
	 */
	private void selectAll(boolean isAll) {
		// Does nothing when bookmarks have not been loaded yet.
		if(flagList!=null){
			for (int i = 0; i < flagList.size(); i++) {
				flagList.get(i).setIsSelect(isAll);
			}
			adapter.notifyDataSetChanged();
		}
	}

}
