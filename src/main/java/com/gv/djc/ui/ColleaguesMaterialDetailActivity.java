/*
 * Lets the user pick materials from a book's chapters and passes them to EditorMainActivity: up to
 * nine, or one when the intent's isNeedRequest flag is set. onCreate starts requests for the
 * resource host, the book details and the chapter list. The chapters fill pages, which the list
 * shows through materialAdapter; choosing a chapter builds a new MaterialDetailAdapter and reloads
 * that chapter's materials into the grid. Both adapters share one selections map, keyed
 * "chapterPosition-picturePosition". selectedPaths holds the update-time strings of the chosen
 * materials and drives the counter text and the edit button. The sort button reverses pages and
 * moves selection keys to the mirrored chapter positions.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.ChapterListAdapter2;
import com.gv.djc.adapter.MaterialDetailAdapter;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;
import com.gv.djc.model.DownloadConfig;
import com.gv.djc.model.MovieBrief;
import com.gv.djc.request.BookDetailRequest;
import com.gv.djc.request.CategoryPagesRequest;
import com.gv.djc.request.ChapterListTask;
import com.gv.djc.request.ThemeUrlRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.ScrollGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColleaguesMaterialDetailActivity extends BaseActivity implements View.OnClickListener,Animation.AnimationListener {
	
	/**
	 * Rebuilt each time the grid switches chapter; it is given the same materials list and
	 * selections map, so a notify shows their current contents.
	 */
	protected MaterialDetailAdapter detailAdapter;
	protected ChapterListAdapter2 materialAdapter;
	/**
	 * Shared instance from Book2.getInstance(), filled by both the detail request and the chapter
	 * request.
	 */
	protected Book2 book;
	
	private View backLayout;
	private SimpleDraweeView coverView;
	private ScrollGridView gridView;
	private TextView titleView,chooseText,editButton;
	private ListView materialList;
	private RelativeLayout sortLayout;
	/**
	 * Starts as the CDN base and is replaced when the theme URL request succeeds; grid adapters
	 * built before that receive the CDN base.
	 */
	private String sourceUrl = AppUrls.CDN_BASE_URL;
	/**
	 * -1 means the intent carried no "bookid"; loadBook and loadMaterials then only show an error
	 * toast.
	 */
	protected int bookId = -1;
	/**
	 * Flips on each sort: false selects the 0→180 arrow rotation next, true the 180→360 one.
	 */
	private boolean sortReversed;
	/**
	 * Each rotation is created lazily on first use and reused afterwards.
	 */
	private RotateAnimation sortAnimUp = null;
	private RotateAnimation sortAnimDown = null;
	private ImageView sortImage;
	/**
	 * In single-pick mode, the picture half of the chosen key, e.g. "4" for key "2-4"; toggleSort
	 * uses it to rebuild the mirrored key.
	 */
	String chapterId;
	private String chooseLabel;
	/**
	 * Chapter configs in display order; sorting reverses it in place, and materialAdapter reads
	 * it.
	 */
	protected List<DownloadConfig> pages = new ArrayList<DownloadConfig>();
	/**
	 * Maps "chapter-picture" keys to checked state; false entries stay in the map after a
	 * deselection or a rejected pick.
	 */
	HashMap<String, Boolean> selections = new HashMap<String, Boolean>();
	/**
	 * Update-time strings of the chosen materials in pick order; its size is the count on
	 * chooseText, and the list goes to the editor as "paths".
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Materials of the chapter shown in the grid; it is cleared and refilled in place, so the
	 * adapter holding it keeps seeing the current list.
	 */
	ArrayList<MovieBrief> materials = new ArrayList<>();
	/**
	 * Read from "isNeedRequest": true limits the pick to one material, false to nine.
	 */
	private boolean needRequest=false;
	/**
	 * True while the edit button's slide-in has yet to play for the current non-empty selection.
	 */
	private boolean editVisible = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_colleagues_material_detail);
		
		book = Book2.getInstance();
		
		bookId = getIntent().getIntExtra("bookid", -1);
		needRequest = getIntent().getBooleanExtra("isNeedRequest",false);
		
		chooseLabel = getString(R.string.choose_material);
		
		// Started first so the theme host may already be in sourceUrl when the chapters arrive;
		// until then the CDN base is used.
		loadSourceUrl();
		initViews();
		
		// initViews has already run, so materialAdapter and the views exist when the chapter and
		// detail callbacks use them.
		loadBook(bookId);
		loadMaterials(bookId, 0);
	}
	
	private void initViews() {
		TextView titleTextView = (TextView)findViewById(R.id.title_txt);
		backLayout = findViewById(R.id.back_layout);
		titleView = (TextView)findViewById(R.id.colleagues_material_title);
		coverView = (SimpleDraweeView)findViewById(R.id.colleagues_material_cover);
		materialList = (ListView)findViewById(R.id.meterail_detail_listview);
		gridView = (ScrollGridView)findViewById(R.id.colleagues_material_gridview);
		chooseText = (TextView)findViewById(R.id.colleagues_material_choose);
		editButton = (TextView)findViewById(R.id.meterail_detail_edit);
		sortLayout = (RelativeLayout)findViewById(R.id.colleagues_material_detail_sort);
		sortImage = (ImageView)findViewById(R.id.colleagues_material_detail_sort_img);
		
		titleTextView.setText(R.string.colleagues_material);	
		
		//刚进入时，如果没有选中的素材，编辑按钮不显示
		if (selectedPaths.size() == 0) {
			editButton.setVisibility(View.GONE);
		}
		// 显示素材的默认个数
		if (needRequest) {
			chooseText.setText(getString(R.string.choose_material)+"0/1");
		}else {
			chooseText.setText(getString(R.string.choose_material)+"0/9");
		}
		
		
		materialAdapter = new ChapterListAdapter2(this, bookId, pages, selections, new ChapterListAdapter2.OnChapterClickListener() {
			@Override
			public void onChapterClick(final int position, View chapterView, DownloadConfig config) {
				// Highlights the tapped chapter, swaps in a grid adapter for it and fetches its
				// materials by the chapter's quality value. The grid listener captures this
				// chapter position, so a tap on picture 0 of chapter 3 toggles key "3-0".
				materialAdapter.setSelectedPosition(position);
				materialAdapter.notifyDataSetChanged();
				
				detailAdapter = null;
				detailAdapter = new MaterialDetailAdapter(ColleaguesMaterialDetailActivity.this, sourceUrl,materials,position, selections);
				
				System.gc();
				gridView.setAdapter(detailAdapter);
				if (sourceUrl != null) {
					loadMaterialList(pages.get(position).getQuality());
				}
				
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int picturePosition, long id) {

						toggleMaterial(position, picturePosition);
					}
				});

				detailAdapter.notifyDataSetChanged();
			}
		});
		materialList.setAdapter(materialAdapter);
		bindListeners();
	}
	
	private void bindListeners() {
		backLayout.setOnClickListener(this);
		editButton.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
	}
	
	
	/**
	 * Flips one picture's checked state and keeps selectedPaths, the counter and the edit button
	 * in step. Below the limit (9, or 1 in single-pick mode), a checked key is unchecked and any
	 * other key is checked. At the limit only unchecking works; any other tap stores false and
	 * shows a toast naming the limit. For example, with nine chosen, tapping a new picture leaves
	 * the counter at 9/9 and shows the toast, while tapping a chosen one drops it to 8/9.
	 */
	private void toggleMaterial(int position,int picturePosition) {
		String key = position+"-"+picturePosition;
		if (!needRequest) {
			if (selectedPaths.size() < 9) {
				if(selections.containsKey(key)) {
					boolean isSelected = selections.get(key);
					if(isSelected) {
						selections.put(key,false);
						selectedPaths.remove(materials.get(picturePosition).getUpdateTime());
						chooseText.setText(chooseLabel + selectedPaths.size() + "/9");
					}else {
						selections.put(key, true);
						selectedPaths.add(materials.get(picturePosition).getUpdateTime());
						chooseText.setText(chooseLabel + selectedPaths.size() + "/9");
					}
				}else {
					selections.put(key, true);
					selectedPaths.add(materials.get(picturePosition).getUpdateTime());
					chooseText.setText(chooseLabel + selectedPaths.size() + "/9");
				}
			}else {
				if(selections.containsKey(key)) {
					boolean isSelected = selections.get(key);
					if(isSelected) {
						selections.put(key,false);
						selectedPaths.remove(materials.get(picturePosition).getUpdateTime());
						chooseText.setText(chooseLabel + selectedPaths.size() + "/9");
					}else {
						selections.put(key, false);
						AppUtils.showTextToast(this, getString(R.string.material_most)+"9", 1);
					}
				}else {
					selections.put(key, false);
					AppUtils.showTextToast(this, getString(R.string.material_most)+"9", 1);
				}
			}
		}else {
			if (selectedPaths.size() < 1) {
				if(selections.containsKey(key)) {
					boolean isSelected = selections.get(key);
					if(isSelected) {
						selections.put(key,false);
						selectedPaths.remove(materials.get(picturePosition).getUpdateTime());
						chooseText.setText(chooseLabel + selectedPaths.size() + "/1");
					}else {
						selections.put(key, true);
						// Keeps the picture position from the key so toggleSort can remap the
						// single selection.
						chapterId = key.split("-")[1];
						selectedPaths.add(materials.get(picturePosition).getUpdateTime());
						chooseText.setText(chooseLabel + selectedPaths.size() + "/1");
					}
				}else {
					selections.put(key, true);
					chapterId = key.split("-")[1];
					selectedPaths.add(materials.get(picturePosition).getUpdateTime());
					chooseText.setText(chooseLabel + selectedPaths.size() + "/1");
				}
			}else {
				if(selections.containsKey(key)) {
					boolean isSelected = selections.get(key);
					if(isSelected) {
						selections.put(key,false);
						selectedPaths.remove(materials.get(picturePosition).getUpdateTime());
						chooseText.setText(chooseLabel + selectedPaths.size() + "/1");
					}else {
						selections.put(key, false);
						AppUtils.showTextToast(this, getString(R.string.material_most)+"1", 1);
					}
				}else {
					selections.put(key, false);
					AppUtils.showTextToast(this, getString(R.string.material_most)+"1", 1);
				}
			}
		}
		// Both adapters read selections, so both redraw to show the changed checks.
		detailAdapter.notifyDataSetChanged();
		materialAdapter.notifyDataSetChanged();
		
		//选中素材后显示编辑按钮
		updateEditButton();
	}
	
	
	/**
	 * Three cases. The first selection after an empty state shows the button and plays the
	 * slide-in once. An empty selection hides the button and re-arms the slide-in. Any other
	 * non-empty state just keeps the button visible.
	 */
	private void updateEditButton() {
		
		if (selectedPaths.size() > 0 && editVisible) {
			editButton.setVisibility(View.VISIBLE);
			// Slides up into place from two of its own heights below over 200 ms; the activity is
			// the listener, so onAnimationEnd runs afterwards.
			TranslateAnimation transAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 2.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			transAnim.setAnimationListener(this);
			transAnim.setDuration(200);
			transAnim.setInterpolator(new AccelerateInterpolator());
			transAnim.setFillAfter(true);
			editButton.startAnimation(transAnim);
			
			editVisible = false;
			
		}else if (selectedPaths.size() == 0) {
			TranslateAnimation transAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 2.0f);
			transAnim.setDuration(200);
			transAnim.setInterpolator(new AccelerateInterpolator());
			transAnim.setFillAfter(true);
			editButton.startAnimation(transAnim);
			// The animation is cleared and the button hidden straight away; editVisible is reset
			// so the next selection replays the slide-in.
			editButton.clearAnimation();
			
			editButton.setVisibility(View.GONE);
			editVisible = true;
			
		}else if (selectedPaths.size() > 0 && !editVisible) {
			editButton.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	/**
	 * Runs only after the slide-in, the one animation given this listener. It shifts the button
	 * down by 30% of its height over 50 ms and holds it there. The new animation has no listener,
	 * so the shift does not repeat.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		TranslateAnimation transAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.3f);
		transAnim.setDuration(50);
		transAnim.setFillAfter(true);
		editButton.startAnimation(transAnim);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	
	/**
	 * If the request fails, sourceUrl keeps the CDN base.
	 */
	protected void loadSourceUrl() {
		ThemeUrlRequest request = new ThemeUrlRequest(this, 0, new ThemeUrlRequest.ThemeUrlCallback() {

			@Override
			public void onSuccess(String host2) {
				sourceUrl = host2;
			}

			@Override
			public void onError(String error) {
			}
		});
		request.startTask();
	}
	
	/**
	 * Fetches details for the given book into the shared book instance and shows the title and
	 * cover once a non-null book arrives; with -1 it only shows a toast.
	 */
	protected void loadBook(int bookId) { 
		if(bookId == -1) {
			AppUtils.showToast(this, R.string.CartoonBookId_Error);
		}else {
			AppContext appContext = AppUtils.getAppContext(this);
			int userId = appContext.getUserId();

			BookDetailRequest detailTask = new BookDetailRequest(appContext, bookId, book, new BookDetailRequest.BookDetailListener() {
				@Override
				public void onBookLoaded(Book2 book) {
					if(book != null) {
						showBook(book);
					}
				}
				@Override
				public void onFinish() {
				}
			}, true, userId);
			detailTask.startTask();
		}
	}
	

	/**
	 * Requests the book's chapters and appends them to pages, then selects the first chapter and
	 * loads its materials into the grid.
	 */
	protected void loadMaterials(int bookId, int lastChapterId) {
		if(bookId == -1) {
			AppUtils.showToast(this, R.string.CartoonBookId_Error);
		}else {
			AppContext appContext = AppUtils.getAppContext(this);
			ChapterListTask chaptersTask = new ChapterListTask(appContext, bookId, book, new ChapterListTask.ChapterListCallback() {
				@Override
				public void onFinished() {
				}
				@Override
				public void onChaptersLoaded(Book2 book) {
					// Appends rather than replaces, so the delivered chapters go after any already
					// in pages.
					int count = book.getChapters().size();
					for (int i = 0; i <= count - 1; i++) {
						pages.add(book.getChapters().get(i));
					}
					materialAdapter.setSelectedPosition(0);
					materialAdapter.notifyDataSetChanged();
					
					// With no chapters, or a null sourceUrl, the grid gets no adapter here.
					if (sourceUrl != null) {
						if (pages.size() > 0) {
							detailAdapter = null;
							detailAdapter = new MaterialDetailAdapter(ColleaguesMaterialDetailActivity.this, sourceUrl,materials,0, selections);
							
							System.gc();
							gridView.setAdapter(detailAdapter);
							loadMaterialList(pages.get(0).getQuality());
							
							gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									
									// Fixed chapter 0, because this listener serves the first
									// chapter shown after loading.
									toggleMaterial(0, position);
								}
							});
						}
					}
				}
				
				@Override
				public void onChapter(int chapterIndex, int index, DownloadConfig chapter) {
				}
			});
			
			chaptersTask.startTask();
		}
	}

/**
 * Fetches material briefs for the value passed in, which callers take from a chapter's
 * getQuality(). It replaces materials in place, then redraws whichever grid adapter is current
 * when the callback runs.
 */
protected void loadMaterialList(int lastChapterId) {
		
		AppContext appContext = AppUtils.getAppContext(this);
		CategoryPagesRequest request = new CategoryPagesRequest(appContext, lastChapterId, new CategoryPagesRequest.PagesCallback() {
			@Override
			public void onPagesLoaded(ArrayList<MovieBrief> mlist) {
				materials.clear();
				materials.addAll(mlist);
				detailAdapter.notifyDataSetChanged();
			}
		});
		
		request.startTask();
	}
	
	private void showBook(Book2 book) {
		titleView.setText(book.getTitle());
		
		// The thumbnail string is parsed into a Uri, and the Fresco view loads the image from it.
		Uri materialUri = Uri.parse(book.getThumb());
		coverView.setImageURI(materialUri);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.colleagues_material_detail_sort:
			toggleSort(sortReversed);
			break;
		case R.id.meterail_detail_edit:
			// Sends the chosen update-time strings and the current source host to the editor.
			Intent editorIntent = new Intent(this,EditorMainActivity.class);
			editorIntent.putExtra("type", 0);
			editorIntent.putExtra("paths", selectedPaths);
			editorIntent.putExtra("srcUrl", sourceUrl);
			// An editor that opened the material picker is brought back (onNewIntent fills its panel).
			editorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(editorIntent);
			break;
		case R.id.back_layout:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Reverses chapter order and points selections at the mirrored positions. With n chapters,
	  * position i maps to n-1-i, so with 5 chapters position 1 becomes 3. Does nothing while pages
	  * is empty or the chapter adapter is missing.
	  */
	 private void toggleSort(boolean reversed) {
		if(pages.size() > 0 && materialAdapter !=null){
			Collections.reverse(pages);
			materialAdapter.setSelectedPosition(0);
			// Rebuilds the grid for the new first chapter and reloads its materials.
			rebuildGridAdapter();
			// In multi-pick mode every key is mirrored at once; single-pick mode relies on the key
			// move below.
			if (!needRequest) {
				mirrorSelections();
			}
			if(sortReversed){
				if (sortAnimUp == null) {
					sortAnimUp = new RotateAnimation(180.0f, 360.0f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				}
				
				sortAnimUp.setDuration(500);
				sortAnimUp.setFillAfter(true);
				sortLayout.startAnimation(sortAnimUp);
				// Takes the chapter part of a checked key. HashMap order is unspecified, so with
				// several checked keys the last one iterated wins; with none, index stays -1.
				int index = -1;
				for(Map.Entry entry : selections.entrySet()){
					String[] str = ((String) entry.getKey()).split("-");
					if((Boolean) entry.getValue()){
						index = Integer.parseInt(str[0]);
					}
				}
				// Example with 5 chapters, index 1 and chapterId "4": "1-4" becomes false and
				// "3-4" becomes true.
				String key1 = String.valueOf(pages.size() - 1 - index) + "-" + chapterId;
				String key2 = String.valueOf(index) + "-" + chapterId;
				if(selections.containsKey(key2)){
					if(selections.get(key2)){
						selections.put(key2, false);
						selections.put(key1, true);
					}
				}				
				sortReversed = false;
			}else{
				if (sortAnimDown == null) {
					sortAnimDown = new RotateAnimation(0.0f, 180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				}
				
				sortAnimDown.setDuration(500);
				sortAnimDown.setFillAfter(true);
				sortLayout.startAnimation(sortAnimDown);
				// Same key move as in the other branch; only the arrow rotation differs.
				int index = -1;
				for(Map.Entry entry : selections.entrySet()){
					String[] str = ((String) entry.getKey()).split("-");
					if((Boolean) entry.getValue()){
						index = Integer.parseInt(str[0]);
					}
				}
				int key1 = pages.size() - 1 - index;
				String key2 = String.valueOf(index) + "-" + chapterId;
				String key3 = String.valueOf(key1) + "-" + chapterId;
				if(selections.containsKey(key2)){
					if(selections.get(key2)){
						selections.put(key2, false);
						selections.put(key3, true);
					}
				}
				sortReversed = true;
			}
			// Both adapters redraw, since the order of pages and the selections have changed.
			materialAdapter.notifyDataSetChanged();
			detailAdapter.notifyDataSetChanged();
		}
	}
	 

	/**
	 * Moves every key in selections to the mirrored chapter position, keeping the same map object.
	 */
	private void mirrorSelections() {
		// Built into a separate map so entries are not rewritten while being iterated; with 4
		// chapters, "0-7" becomes "3-7".
		HashMap<String, Boolean> mirrored = new HashMap<String, Boolean>();
		for (Map.Entry<String, Boolean> entry : selections.entrySet()) {
			String[] str = entry.getKey().split("-");
			mirrored.put((pages.size() - 1 - Integer.parseInt(str[0])) + "-" + str[1], entry.getValue());
		}
		// The same object is refilled because both adapters hold this map reference.
		selections.clear();
		selections.putAll(mirrored);
	}

	/**
	 * Points the grid at the first chapter in pages with a new adapter, a fresh material fetch and
	 * a click listener that records keys under chapter 0. pages must be non-empty because
	 * pages.get(0) is read; toggleSort checks this before calling.
	 */
	private void rebuildGridAdapter() {
			if (sourceUrl != null) {
				if (pages.size() >= 0) {
					detailAdapter = null;
					detailAdapter = new MaterialDetailAdapter(ColleaguesMaterialDetailActivity.this, sourceUrl,materials,0, selections);
					
					System.gc();
					gridView.setAdapter(detailAdapter);
					loadMaterialList(pages.get(0).getQuality());
					
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							toggleMaterial(0, position);
						}
					});
				}
			}
	}
	
}
