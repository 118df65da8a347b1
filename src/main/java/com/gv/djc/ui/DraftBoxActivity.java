/*
 * Shows saved editor drafts as a grid, one cell per draft directory, and lets the user reopen or
 * delete them. On each resume the draft paths are reloaded from the database and turned into
 * groups of file paths by collectDraftGroups. DraftBoxAdapter holds the same draftGroups list and
 * selectedPositions map, so changes to them appear after a notify call. A long press or the delete
 * checkbox switches to edit mode, where taps toggle entries in selectedPositions and
 * refreshBottomBar updates the delete button. Confirming the prompt dialog removes the chosen
 * directories from disk and from the database.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.DraftBoxAdapter;
import com.garmelor.api.DbManager;
import com.gv.djc.editor.EditorFileUtil;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.PromptDialog.PromptDialogListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DraftBoxActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener, OnCheckedChangeListener, PromptDialogListener {
	private DraftBoxAdapter adapter;
	private View backLayout;
	private GridView gridView;
	private CheckBox delCheckBox;
	private LinearLayout funBtnLayout;
	private CheckBox allSelCheckBox;
	private Button delButton;

	/**
	 * Reports whether at least one grid item is selected.
	 */
	public interface SelectionListener {
		public void onSelectionChanged(boolean hasSelection);
	}
	/**
	 * When true, taps toggle selection instead of opening a draft, and the function button bar is
	 * visible.
	 */
	private boolean editMode = false;
	private SelectionListener selectionListener = null;
	/**
	 * Keys are grid positions of selected groups; the value 100 is only a marker, so the presence
	 * of a key is what counts. The adapter is given this same map.
	 */
	private HashMap<Integer, Integer> selectedPositions = new HashMap<Integer, Integer>();
	private AppContext appContext;
	
	/**
	 * Draft directory paths as stored in the database; its size drives the full-box warning and
	 * whether select-all is enabled.
	 */
	ArrayList<String> draftPaths = new ArrayList<String>();
	/**
	 * One list of child file paths per non-empty draft directory, in database order; these indexes
	 * are the grid positions, which can differ from draftPaths indexes when directories are
	 * skipped.
	 */
	ArrayList<ArrayList<String>> draftGroups = new ArrayList<ArrayList<String>>();
	
	protected PromptDialog deleteDialog;
	/**
	 * Set once in initViews and cleared after the first warning, so the full-box toast appears at
	 * most once per activity instance.
	 */
	private boolean showFullWarning;
	
	String draftDir = EditorFileUtil.DRAFT_DIR;
	String draftFileName = EditorFileUtil.DRAFT_FILE_NAME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draft_box);

		initViews();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		//重新拉数据，刷新列表
		draftPaths.clear();
		// Both lists are cleared in place rather than replaced, because the adapter keeps a
		// reference to draftGroups.
		draftGroups.clear();
		List<String> pathList = loadDraftPaths();
		if (pathList != null) {
			draftPaths.addAll(pathList);
		}
		// With 12 or more stored drafts the toast fires only on the first resume; later resumes
		// skip it because the flag is now false.
		if (draftPaths.size() >= 12 && showFullWarning) {
			AppUtils.showToast(this, getString(R.string.draft_already_full), Toast.LENGTH_LONG);
			showFullWarning = false;
		}
		// Rebuilding the groups also deletes any empty draft directories on disk.
		draftGroups.addAll(collectDraftGroups(draftPaths));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
	} 

	private void initViews() {
		TextView titleTv = (TextView) findViewById(R.id.title_txt);
		backLayout = findViewById(R.id.back_layout);
		gridView = (GridView) findViewById(R.id.draft_box_grid);
		delCheckBox = (CheckBox) findViewById(R.id.draft_del_checkbox);
		funBtnLayout = (LinearLayout) findViewById(R.id.draft_funbtn_layout);
		allSelCheckBox = (CheckBox) findViewById(R.id.draft_allsel);
		delButton = (Button) findViewById(R.id.draft_delbtn);

		titleTv.setText(R.string.draft_box);
		
		initImageLoader();
		
		showFullWarning = true;
		
		// The adapter starts over the still-empty draftGroups list; onResume fills it afterwards
		// and notifies.
		adapter = new DraftBoxAdapter(this, draftGroups);
		adapter.setCheckedMap(selectedPositions);
		gridView.setAdapter(adapter);
		
		bindListeners();
		
	}

	private void initImageLoader() {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(30));
		optionsBuilder.build();
	}
	
	private void bindListeners() {
		backLayout.setOnClickListener(this);
		delCheckBox.setOnCheckedChangeListener(this);
		allSelCheckBox.setOnCheckedChangeListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		delButton.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	public void onPathChanged(String newPath) {
		
	}
	
	/**
	 * A new DbManager is created on each call; the result may be null, which both callers check.
	 */
	private List<String> loadDraftPaths() {
		return new DbManager(this).getEditorDraftPaths();
	}
	
	/**
	 * Entries that are regular files, or whose listing is null, produce no group. An existing
	 * empty directory is deleted and also produces no group. Otherwise every child path, with no
	 * filtering by type, forms one group. Example: paths A holding 1 and 2 and an empty B give one
	 * group [A/1, A/2], and B is removed from disk.
	 */
	private ArrayList<ArrayList<String>> collectDraftGroups(ArrayList<String> draftPaths) {
		ArrayList<ArrayList<String>> draftGroups = new ArrayList<ArrayList<String>>();
		if(draftPaths == null){
			return draftGroups; 
		}
		
		for (int i = 0; i < draftPaths.size(); i++) {
			
			ArrayList<String> imgPaths = new ArrayList<String>();
			
			File file = new File(draftPaths.get(i));
			if(!file.isFile()){
				File[] fileArr = file.listFiles();
				if(fileArr != null && fileArr.length == 0){
		        	file.delete();
				}else{
					if(fileArr != null){ 
						for(int j=0; j<fileArr.length; j++) { 
							imgPaths.add(fileArr[j].getPath());
				        }
					 	draftGroups.add(imgPaths);
					}
				}
			}
		}
		return draftGroups;
	}
	

	/**
	 * Returns paths of direct child files whose suffix after the last dot, compared
	 * case-insensitively, is one of the listed image suffixes or .d; returns null when the path
	 * cannot be listed. Example: photo.JPG is kept, while notes.txt is skipped.
	 */
	public ArrayList<String> listImageFiles(String file) {

		ArrayList<String> imgarr = new ArrayList<String>();
	
    	File file1f = new File(file);
    	File[] fileArr = file1f.listFiles();
    	if(fileArr == null){
    		return null;
    	}
    	for(int i=0; i<fileArr.length; i++) { 
    		File f = fileArr[i];    		
    		if(f.isFile()){
    			int idx = f.getPath().lastIndexOf(".");
    			if(idx <= 0){
    				continue;
    			}
    			System.out.println("------------->"+f.getPath());
    			String suffix = f.getPath().substring(idx);
    			if(suffix.toLowerCase().equals(".jpg") ||
    				suffix.toLowerCase().equals(".jpeg") ||
    				suffix.toLowerCase().equals(".bmp") ||
    				suffix.toLowerCase().equals(".png") ||
    				suffix.toLowerCase().equals(".gif") ||
    				suffix.toLowerCase().equals(".d")){
    				imgarr.add(f.getPath());
    			}
    		}    		
    	}
    	
		return imgarr;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.draft_delbtn:
			if(selectedPositions.size() > 0){
				showDeleteDialog();
			}
			break;
		case R.id.back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 编辑状态下切换选中，否则打开草稿继续编辑
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// In edit mode a tap adds or removes the position and refreshes the bar; otherwise the
		// draft's directory is sent to the editor.
		if(editMode){
			//编辑状态下切换选中
			if (selectedPositions.get(position) == null) {
				selectedPositions.put(position, 100);
			} else {
				selectedPositions.remove(position);
			}
			refreshBottomBar();
		}else {
			Intent preView = new Intent(this, EditorMainActivity.class);
			ArrayList<String> imgPaths = new ArrayList<String>();
			//取组图所在目录
			int idx = draftGroups.get(position).get(0).lastIndexOf("/");
			String saveKey = draftGroups.get(position).get(0).substring(0, idx);
			preView.putExtra("type", 1);
			preView.putExtra("saveKey", saveKey);
			startActivity(preView);
			
		}
	}
	  
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside edit mode a long press enters edit mode, toggles the pressed item and returns
		// true to consume the event; in edit mode it returns false and leaves the event
		// unconsumed.
		if(editMode){
			return false;
		}else{
			setEditMode(true);
			if (selectedPositions.get(position) == null) {
				selectedPositions.put(position, 100);
			} else {
				selectedPositions.remove(position);
			}
			refreshBottomBar();	
			return true;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The delete checkbox toggles edit mode; the select-all checkbox selects or clears every
		// group.
		switch(buttonView.getId()){
		case R.id.draft_del_checkbox:
			setEditMode(isChecked);
			break;
		case R.id.draft_allsel:
			selectAll(isChecked);
			break;
		}
	}
	
	/**
	 * The dialog is built on first use and reused; confirming it reaches onConfirm, which runs
	 * deleteSelected.
	 */
	public void showDeleteDialog() {

		if (deleteDialog == null) {
			deleteDialog = new PromptDialog(this, true);
			Resources resources = getResources();
			String msg = resources.getString(R.string.draft_box_suredelete);
			deleteDialog.setMessage(msg);
			String confirm = resources.getString(R.string.yes);
			deleteDialog.setConfirmText(confirm);
			String cancel = resources.getString(R.string.no);
			deleteDialog.setCancelText(cancel);
			deleteDialog.setPromptListener(this);
		}
		deleteDialog.show();
	}
	
	/**
	 * Selected groups are gathered first and removed from draftGroups only after the loop, so
	 * indexes stay in step with the map while it is read. Each group's parent directory is deleted
	 * from disk and its database draft record is removed by the same path. The UI then leaves edit
	 * mode and resets both checkboxes.
	 */
	private void deleteSelected() {
		appContext = AppUtils.getAppContext(this);
		//删除位置组里面的选项
		List<List<String>> selectedGroups = new ArrayList<List<String>>();
		selectedGroups.clear();
		for (int i=0; i < draftGroups.size(); i++) {
			List<String> pathlist = draftGroups.get(i);//获取组图路径
			if(selectedPositions.get(i) != null){
				selectedGroups.add(pathlist);
				selectedPositions.remove(i);
			}
		}
		System.out.println("---------------------------sel_map.size:" + selectedPositions.size());
		for(List<String> pathlist : selectedGroups){
			if(pathlist.get(0) != null){
				int idx = pathlist.get(0).lastIndexOf("/");
				String file = pathlist.get(0).substring(0,idx);//组图目录
				//直接删除组图文件,需要进行递归删除
		    	File f = new File(file);
		    	deleteRecursively(f);
		    	//删除数据库中保存的草稿
		    	appContext.getApiClient().deleteEditorDraft(file);
			}
		}
		
		// removeAll compares lists by content, so any group equal to a selected one is removed.
		draftGroups.removeAll(selectedGroups);
		allSelCheckBox.setChecked(false);
		delCheckBox.setChecked(false);
		setEditMode(false);
		refreshBottomBar();	
		funBtnLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Depth first: children go before their directory, because File.delete fails on a non-empty
	 * directory. A path that is neither a file nor a directory, such as one that no longer exists,
	 * is left alone.
	 */
	public void deleteRecursively(File path) {
    	if(path.isFile()) { 
        	path.delete();
        } else if(path.isDirectory()) {
        	File[] fileArr = path.listFiles();
        	if(fileArr == null || fileArr.length == 0){
        		path.delete();
            	return;
        	}
        	for(int i=0; i<fileArr.length; i++) { 
        		deleteRecursively(fileArr[i]);
            }
        	path.delete();
        }
    }
	
	/**
	 * Reloads the paths from the database and marks positions 0..n-1, where n is the number of
	 * shown draft groups.
	 */
	private void selectAll(boolean isSelectedAll) {
		
		if(isSelectedAll && draftPaths != null){
			draftPaths.clear();
			List<String> pathList = loadDraftPaths();
			if (pathList != null) {
				draftPaths.addAll(pathList);
			}
			selectedPositions.clear();
			
			// Positions come from draftGroups, since grid positions index the groups.
			for (int i = 0; i < draftGroups.size(); i++) {
				selectedPositions.put(i, 100);
			}
			
			refreshBottomBar();
			// The label switches to the cancel text while everything is selected.
			allSelCheckBox.setText(R.string.bsAllCancel);
		}else{
			selectedPositions.clear();
			
			refreshBottomBar();
			allSelCheckBox.setText(R.string.bsAllSel);
		}
		
	}

	private void setEditMode(boolean isEditMode) {
		
		editMode = isEditMode;
		if(isEditMode){
			funBtnLayout.setVisibility(View.VISIBLE);
		}else {
			funBtnLayout.setVisibility(View.GONE);
			// Any selection is cleared here; unchecking select-all also resets its label.
			selectedPositions.clear();
			allSelCheckBox.setChecked(false);
		}
		if(adapter != null){
			adapter.setEditMode(isEditMode);
			// Invalidating, rather than only notifying a change, asks the grid to refresh all
			// cells for the new mode.
			adapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Refreshes the grid, then sets the delete button from the selection size. With 3 selected it
	 * is clickable, reads the delete label plus (3) and uses the hover color; with none it is not
	 * clickable and shows the plain label in the muted color. Select-all is enabled only while
	 * draftPaths has entries.
	 */
	private void refreshBottomBar() {
		
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		
		int count = selectedPositions.size();
		System.out.println("----------------------------size:" + selectedPositions.size());
		if(count > 0){
			delButton.setClickable(true);
			delButton.setText(getString(R.string.bsDel) + "(" + count + ")");
			int color = getResources().getColor(R.color.fun_del_txt_color_hover);
			delButton.setTextColor(color);
		}else{
			delButton.setClickable(false);
			delButton.setText(R.string.bsDel);
			int color = getResources().getColor(R.color.recommend_plrecom_color);
			delButton.setTextColor(color);
		}
		
		if(draftPaths != null){
			if(draftPaths.size() > 0){
				allSelCheckBox.setEnabled(true);
			}else{
				allSelCheckBox.setEnabled(false);
			}
		}else{
			allSelCheckBox.setEnabled(false);
		}
	}

	@Override
	public void onCancel(PromptDialog promptDialog) {
		
	}

	@Override
	public void onConfirm(PromptDialog promptDialog) {
		deleteSelected();
	}

	@Override
	public void onShow(PromptDialog promptDialog) {
		
	}

	@Override
	public void onDismiss(PromptDialog promptDialog) {
		
	}
}
