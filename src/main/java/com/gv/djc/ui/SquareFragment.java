/*
 * Hosts a two-page pager of hot and newest square fragments under a tab row with a sliding
 * indicator, plus a search mode that swaps the title bar and pager for a search field, a hint list
 * and a history list. Typing in the field sends TagSearchTask requests that refill the shared
 * hints list, and focusing the field reloads stored history into histories with a trailing clear
 * entry. Submitting from the keyboard, the search image or a list row starts
 * SquareGodWorkActivity, and its return leaves search mode. Tab clicks and page swipes both go
 * through switchTab, so the indicator and text colours follow the visible page.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.SearchHistoryAdapter2;
import com.gv.djc.adapter.SearchHistoryIconAdapter;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.HistoryItem;
import com.gv.djc.model.SearchHistoryItem;
import com.gv.djc.request.SourceListRequest;
import com.gv.djc.request.TagSearchTask;
import com.gv.djc.sortlist.ClearAutoCompleteTextView;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;

import common.viewpagerindicator.TouchViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SquareFragment extends BaseFragment implements TextWatcher, OnClickListener,OnFocusChangeListener,OnGlobalLayoutListener,OnItemClickListener, OnEditorActionListener {
	/**
	 * Static so that showNewestTab can reach it without an instance. It holds whichever pager the
	 * most recent onCreateView found.
	 */
	private static TouchViewPager viewPager = null;
	private SquarePagerAdapter pagerAdapter = null;
	private static final String[] titles = {"热门", "最新"};
	private String defaultKeyword= AppUrls.CDN_BASE_URL;
	/**
	 * Trimmed text from the latest text change. The hint callback reads it to drop results that
	 * arrive after the field was emptied.
	 */
	private String keyword="";
	private static final int RESULT_CODE_SEARCH=0;
	/**
	 * Array index matches pager position (0 hot, 1 newest). TabClickListener and onPageSelected
	 * both depend on this pairing.
	 */
	private Tab[] tabs = new Tab[2];
	private ImageView transIndicator;
	private TextView currentTabView;
	private ImageButton searchButton;
	private ImageButton starButton;
	private ImageView searchImage;
	private RelativeLayout backLayout;//返回按钮布局
	private RelativeLayout normalTitleLayout;//正常模式的标题布局
	private RelativeLayout searchTitleLayout;//搜索模式的标题布局
	private ImageView guideImage;	//引导图
	private ClearAutoCompleteTextView searchEdit;
	private LinearLayout searchLinear;
	private ListView hintList;//搜索候选项
	private ListView historyList;//搜索历史列表
	private SearchHistoryAdapter2 hintAdapter;
	/**
	 * Both lists back their adapters and are mutated in place followed by notifyDataSetChanged, so
	 * replacing the list objects would detach them from the adapters.
	 */
	private List<HistoryItem> hints = new ArrayList<HistoryItem>();
	private List<SearchHistoryItem> histories = new ArrayList<SearchHistoryItem>();
	private SearchHistoryIconAdapter historyAdapter = null;
	private String pageTag = "FragmentSquare";
	SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setPageName("FragmentSquare");
		View root = inflater.inflate(R.layout.fragmentsquare, container, false);
		pagerAdapter = new SquarePagerAdapter(getChildFragmentManager());
		viewPager = (TouchViewPager)root.findViewById(R.id.pagerSquare);
		// SERVERS_LOADED is static on AppUrls, so once a request reports a result, later view
		// creations skip the request.
		if(!AppUrls.SERVERS_LOADED){
			requestSquareData();
		}
		initViews(root);
		return root;
	}
	
	private void initViews(View root)
	{
		tabs[0] = new Tab();
		tabs[0].tabId = R.id.txtSquareHot;
		tabs[0].label = (TextView)root.findViewById(tabs[0].tabId);
		
		tabs[1] = new Tab();
		tabs[1].tabId = R.id.txtSquareNewest;
		tabs[1].label = (TextView)root.findViewById(tabs[1].tabId);
		
		transIndicator = (ImageView) root.findViewById(R.id.imgTransTabSquare);
		currentTabView = tabs[0].label;
		searchButton = (ImageButton) root.findViewById(R.id.squareSearch);
		starButton = (ImageButton) root.findViewById(R.id.squareStar);
		searchImage=(ImageView) root.findViewById(R.id.square_search_img);
		backLayout=(RelativeLayout) root.findViewById(R.id.square_back_relative);
		normalTitleLayout=(RelativeLayout) root.findViewById(R.id.square_title_normal);
		searchTitleLayout=(RelativeLayout) root.findViewById(R.id.square_title_search);
		guideImage=(ImageView) root.findViewById(R.id.square_guide_image);
		searchEdit=(ClearAutoCompleteTextView) root.findViewById(R.id.square_search_edit);
		searchLinear=(LinearLayout) root.findViewById(R.id.square_search_linear);
		hintList=(ListView) root.findViewById(R.id.square_search_hint_list);
		historyList=(ListView) root.findViewById(R.id.square_search_history_list);
		
		hintAdapter=new SearchHistoryAdapter2(getActivity(),hints);
		hintList.setAdapter(hintAdapter);
		
		historyAdapter=new SearchHistoryIconAdapter(getActivity(), histories);
		historyList.setAdapter(historyAdapter);
		
		bindListeners();
	}
	
	private void bindListeners()
	{
		// The global layout callback runs switchTab on the current tab once views have real
		// positions; before layout getLeft and getWidth are zero. The listener stays registered,
		// so it repeats on every layout pass.
		currentTabView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		searchButton.setOnClickListener(this);
		starButton.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		searchEdit.setOnFocusChangeListener(this);
		searchEdit.addTextChangedListener(this);
		searchEdit.setOnEditorActionListener(this);
		hintList.setOnItemClickListener(this);
		historyList.setOnItemClickListener(this);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// FIRST defaults to true, so the guide reappears on every resume until the user taps it.
		prefs=getActivity().getSharedPreferences("FRIST_SQUARE", Context.MODE_PRIVATE);
		Boolean isFirst=prefs.getBoolean("FIRST", true);
		if (isFirst) 
		{
			showGuide();
		}
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// With only two pages, an offscreen limit of 1 keeps both page fragments alive.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		TabClickListener tabClickListener = new TabClickListener();
		for(int i = 0; i< tabs.length; i++)
		{
			tabs[i].label.setOnClickListener(tabClickListener);
		}
		
		viewPager.setCurrentItem(0);
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Relies on onCreateView having already assigned the static pager.
	 */
	public static void showNewestTab()
	{
		viewPager.setCurrentItem(1);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus acts: it shows history and hides hints. Losing focus leaves the lists
		// as they are.
		if(hasFocus){
			historyList.setVisibility(View.VISIBLE);
			hintList.setVisibility(View.GONE);
			refreshHistory();
		}
	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		historyList.setVisibility(View.GONE);
		hintList.setVisibility(View.VISIBLE);
		// Empty trimmed text clears hints locally without a request. Otherwise each change starts
		// a new hint request.
		keyword =s.toString().trim();
		if(keyword.length() == 0){
			hints.clear();
			hintAdapter.notifyDataSetChanged();
		}else{
			searchHints(s.toString().trim());
		}
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
		
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the blank check, so a blank submit still dismisses it
			// but returns false.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if(!StringUtils.isBlank(searchEdit.getText().toString())){
				saveHistory(searchEdit.getText().toString());
				openResult(searchEdit.getText().toString());
				return true;
			}
		}
		return false;
	}
	
	private void switchTab(TextView currentView)
	{
		// Each offset centres the indicator under a tab. Example: old tab at left 0 and width 200,
		// indicator width 40, gives 80; new tab at left 200 gives 280, so the indicator slides
		// from 80 to 280 in 100 ms and fillAfter keeps it there. Called with the current tab, both
		// offsets are equal and it simply settles in place.
		int transX = currentTabView.getLeft() + currentTabView.getWidth()/2 - transIndicator.getWidth()/2;
		int curTransX = currentView.getLeft() + currentView.getWidth()/2 - transIndicator.getWidth()/2;
		TranslateAnimation transAnimation = new TranslateAnimation(transX, curTransX,0, 0);
		transAnimation.setDuration(100);
		transAnimation.setFillAfter(true);
		transIndicator.startAnimation(transAnimation);
		currentTabView.setTextColor(getResources().getColor(R.color.tab_title_normal));
		currentView.setTextColor(getResources().getColor(R.color.tab_title_focus));
		currentTabView = currentView;
	}

	@Override
	public void onGlobalLayout() {
		switchTab(currentTabView);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.squareSearch://搜索按钮
			// Clearing the text runs onTextChanged, which hides history, shows the hint list and
			// empties hints before search mode opens.
			searchEdit.setText("");
			setSearchMode(true);
			break;
		case R.id.squareStar://明星按钮
			AppUtils.startActivity(getActivity(), TemplateListActivity.class);
			break;
		case R.id.square_back_relative:
			setSearchMode(false);
			hints.clear();
			hintAdapter.notifyDataSetChanged();
			break;
		case R.id.square_search_img:
			// A search starts only when the field is non-empty and not blank.
			if(!searchEdit.getText().toString().equals("") && searchEdit.getText().toString()!=null && !StringUtils.isBlank(searchEdit.getText().toString())){
				saveHistory(searchEdit.getText().toString());
				openResult(searchEdit.getText().toString());
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		switch (parent.getId()) {
		case R.id.square_search_hint_list://搜索列表点击事件(按照搜索候选搜索)
			// Hint clicks save the keyword before searching. History clicks below only search,
			// because the keyword is already stored.
			saveHistory(hints.get(position).getKeyword());
			openResult(hints.get(position).getKeyword());
			break;
		case R.id.square_search_history_list://搜索列表点击事件(按照搜索历史搜索)
			// The last row is the clear entry that refreshHistory appends. Clicking it wipes the
			// stored history and rebuilds the list, leaving just that entry.
			if(position+1 == parent.getAdapter().getCount()){
				clearHistory();
				refreshHistory();
			}else{
				openResult(histories.get(position).getKeyword());
			}
			break;
		default:
			break;
		}
	}
	
	private void openResult(String content) {
		Intent intent = new Intent(getActivity(),SquareGodWorkActivity.class);
		Bundle bundle=new Bundle();
		// The keyword is trimmed here. saveHistory receives the untrimmed field text on the
		// keyboard and search-image paths.
		bundle.putString("searchContent", content.trim());
		intent.putExtras(bundle);
		startActivityForResult(intent,RESULT_CODE_SEARCH);
	}
	
	//返回回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CODE_SEARCH:
			// On return from a search, search mode is left whenever the search title is showing or
			// the normal title is hidden.
			if(searchTitleLayout.getVisibility()==View.VISIBLE || normalTitleLayout.getVisibility()==View.GONE){
				setSearchMode(false);
			}
			break;
		default:
			break;
		}
	}
	
	//若处于搜索模式则退出搜索模式,返回是否已处理
	@Override
	public boolean isStatsEnabled() {
		boolean isHandle=false;
		// Uses the same visibility test as onActivityResult.
		if(searchTitleLayout.getVisibility()==View.VISIBLE || normalTitleLayout.getVisibility()==View.GONE){
			setSearchMode(false);
			isHandle=true;
		}
		return isHandle;
	}

	
	public void setSearchMode(boolean searchMode){
		// The cast means this fragment works only inside MainUI. Entering hides the pager and the
		// activity's tab bar; leaving also hides the keyboard before restoring them.
		MainUI activity = (MainUI)getActivity();
		if(searchMode){
			normalTitleLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			activity.setTabLayoutVisible(false);
			searchTitleLayout.setVisibility(View.VISIBLE);
			searchLinear.setVisibility(View.VISIBLE);
		}else{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			searchTitleLayout.setVisibility(View.GONE);
			searchLinear.setVisibility(View.GONE);
			normalTitleLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			activity.setTabLayoutVisible(true);
		}
	}
	
	private void requestSquareData(){
		SourceListRequest task = new SourceListRequest(getActivity(),0,1,pageTag);
		task.setListener(new BaseRequest.RequestListener() {
			// Only onResult marks the servers loaded. onSuccess and onFailure reset the flag, so
			// the next onCreateView requests again.
			@Override
			public void onResult(Object object, Map<String, Object> param, Map<String, File> file) {
				AppUrls.SERVERS_LOADED = true;
			}
			@Override
			public void onSuccess(ApiError result, Map<String, Object> param,Map<String, File> file) {
				AppUrls.SERVERS_LOADED = false;
			}
			@Override
			public void onFailure(ApiException e,Map<String, Object> param, Map<String, File> file) {
				AppUrls.SERVERS_LOADED = false;
			}
			@Override
			public void onFinished() {
			}
		});
		task.startTask();
	}
	
	private void searchHints(String keyword2) {
		AppContext ctx = AppUtils.getAppContext(getActivity());
		if (ctx != null) {
			int userId = ctx.getUserId();
			TagSearchTask task=new TagSearchTask(getActivity(),userId,keyword2,new TagSearchTask.TagSearchListener() {
				@Override
				public void onResult(List<HistoryItem> tagList) {
					// The list is cleared, then refilled only while keyword is still non-empty, so
					// a reply that lands after the field was cleared shows nothing.
					hints.clear();
					if(keyword.length()!=0){
						hints.addAll(tagList);
					}
					hintAdapter.notifyDataSetChanged();
				}
			});
			task.startTask();
		}
	}
	
	
	public void clearHistory(){
		AppUtils.getAppContext(getActivity()).getApiClient().clearSearchHistory();
	}
	
	public void saveHistory(String keyword){
		AppUtils.getAppContext(getActivity()).getApiClient().saveSearchHistory(keyword);
	}
	
	public void refreshHistory(){
		histories.clear();
		List<SearchHistoryItem> listHistory=AppUtils.getAppContext(getActivity()).getApiClient().getSearchHistory();
		if(listHistory!=null)histories.addAll(listHistory);
		// Sorting happens before the clear entry is appended, so that entry always ends up last,
		// which onItemClick relies on.
		Collections.sort(histories,new HistoryComparator());
		SearchHistoryItem history = new SearchHistoryItem();
		history.setId(11);
		history.setKeyword(getString(R.string.clear_histroy));
		histories.add(history);
		if(historyAdapter != null)historyAdapter.notifyDataSetChanged();
	}
	
	//按id排序,最大的排在前面
	public class HistoryComparator implements Comparator<Object> 
		{
			@Override
			public int compare(Object o1, Object o2) {
				SearchHistoryItem history1=(SearchHistoryItem) o1;
				SearchHistoryItem history2=(SearchHistoryItem) o2;
				// Subtracting the ids orders the largest first. Example: ids 3 and 7 give 7 - 3 =
				// 4, positive, so 7 precedes 3.
				return history2.getId()-history1.getId();
			}
		}
	
	//首次显示时展示引导图
	public void showGuide(){
		guideImage.setVisibility(View.VISIBLE);
		guideImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// commit writes the flag synchronously, so the next onResume already sees
					// FIRST as false.
					prefs.edit().putBoolean("FIRST", false).commit();
					guideImage.setVisibility(View.GONE);
			}
		});
	}
	
	private class SquarePagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Set in setPrimaryItem, so it stays null until the pager first selects a primary page.
		 */
		Fragment currentFragment;
		
		public SquarePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		FragmentFactory factory = new FragmentFactory();
		
		

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the two titles.
			return titles[position % titles.length];
		}

		@Override
		public Fragment getItem(int position) {
			return factory.createFragment(position);
		}

		@Override
		public int getCount() {
			return titles.length;
		}
		
		public Fragment getCurrentFragment(){
			return currentFragment;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			currentFragment = (Fragment) object;
			super.setPrimaryItem(container, position, object);
		}
		
	}
	
	/**
	 * Pairs a tab's view id with its label so click handlers can map a view back to a page index.
	 */
	class Tab{
		public int tabId;
		public TextView label;
	}
	
	private class TabClickListener implements OnClickListener
	{
		

		@Override
		public void onClick(View v) {
			// Finds the tab whose id matches the clicked view, moves the indicator to it and shows
			// the page with the same index.
			int count = tabs.length;
			for(int i = 0; i<count; i ++)
			{
				if(tabs[i].tabId == v.getId())
				{
					switchTab(tabs[i].label);
					viewPager.setCurrentItem(i);
					break;
				}
			}
		}
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			pagerAdapter.getCurrentFragment();
		}

		@Override
		public void onPageSelected(int position) {
			int count = tabs.length;
			if(position > -1 && position < count)
			{
				// Swipes reuse the tab click path. ViewPager does not report selection again for
				// the page that is already current, so the click's setCurrentItem does not loop
				// back here.
				tabs[position].label.performClick();
			}
		}
	}
	
	private class FragmentFactory
	{
		public Fragment createFragment(int pos)
		{
			BaseFragment fragment = null;
			// Positions other than 0 and 1 return null. getCount is 2, so the pager never asks for
			// them.
			switch(pos)
			{
			case 0:
				fragment = SquareHotFragment.newInstance("SquareHot");
				break;
			case 1:
				fragment = SquareNewestFragment.newInstance("SquareNewest");
				break;
			}
			return fragment;
		}
	}
	
}
