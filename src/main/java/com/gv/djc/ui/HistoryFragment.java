/*
 * Shows the user's reading history in a grid and lets them select and delete entries in an edit
 * mode. bindListeners, called from onCreateView, wires the grid, the select-all box and the delete
 * button and builds the adapter; loadHistory later fetches records through ReadRecordHelper and
 * hands them to that adapter, so it must run after the view exists. The historyItems list and the
 * selectedPositions map are shared by the click handlers, the adapter and deleteSelected, and each
 * change to the selection ends in updateDeleteButton so the delete label follows it. A long press
 * outside edit mode asks the EditModeListener to enter edit mode, and a finished delete leaves it
 * through setEditMode(false).
 */
package com.gv.djc.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.HistoryListAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.DownloadProgress;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.TextLoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HistoryFragment extends BaseFragment{ 

	/**
	 * Single shared instance handed out by newInstance; volatile so the double-checked locking
	 * there sees a fully constructed fragment.
	 */
	public static  volatile HistoryFragment instance = null;

	protected PromptDialog deleteDialog; 

	/**
	 * True while the grid is in multi-select mode; decides whether a tap toggles a selection or
	 * opens the item.
	 */
	private  boolean editMode = false;

	private GridView gridView = null; 
	private LinearLayout funLayout = null;
	private  CheckBox selectAllBox = null;
	private Button deleteButton = null; 
	private TextView emptyText = null;

	private HistoryListAdapter adapter = null;
	
	protected TextLoadingDialog loadingDialog = null;
	
	/**
	 * Selected grid positions mapped to each record's getTotal() value; the same map is passed to
	 * the adapter through setCheckedMap at setup and after each load.
	 */
	private HashMap<Integer, Integer> selectedPositions = new HashMap<Integer, Integer>();
     
	/**
	 * Loaded records, in reverse of the order ReadRecordHelper returns them; null until the first
	 * load, which the handlers below check.
	 */
	private List<DownloadProgress> historyItems = null; 
    
	private  EditModeListener editModeListener = null;       
	
	private  EmptyStateListener emptyListener = null;  
	
	private SelectionListener selectionListener ; 
	
	
	 public interface EmptyStateListener{
	    	void onEmptyStateChanged(boolean empty);
	    }
	 
	 public void setSelectionListener(SelectionListener selectionListener){
		 this.selectionListener =selectionListener;
	 }
	
	/**
	 * Returns the one shared fragment, creating it on the first call; the title argument is stored
	 * only on that call, so titles passed later are ignored.
	 */
	public static HistoryFragment newInstance(String fragmenttitle) { 
		
		if (null == instance) {
			 synchronized (HistoryFragment.class) {
				 if (null == instance) {
					 instance = new HistoryFragment();
				 }
			 }

			Bundle args = new Bundle();
			args.putString("fragmenttitle",
					fragmenttitle);
			instance.setArguments(args);
			
		}
		return instance;
	}
	
		 
	 public interface EditModeListener{ 
			void onEditModeChanged(boolean editMode); 
			
		}
	 
	 public  interface SelectionListener{	 
		     void onSelectionStarted(); 
		 }
	 public void setEditModeListener(EditModeListener editModeListener) {
		 this.editModeListener = editModeListener;
	 }
	 
	 
	 public void setEmptyListener(EmptyStateListener emptyListener) {
		 this.emptyListener = emptyListener;
	 }
	    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle saveInstanceState) {
		super.setPageName("FragmentHistory");
		View v = inflater.inflate(R.layout.fragmenthistory, containers,false);
		gridView=(GridView)v.findViewById(R.id.historyGridView);
		funLayout = (LinearLayout) v.findViewById(R.id.history_funbtn_layout);
		selectAllBox =(CheckBox) v.findViewById(R.id.history_allsel); 
		deleteButton=(Button)v.findViewById(R.id.history_delbtn); 
		emptyText = (TextView) v.findViewById(R.id.no_history_txt);
		// Listeners and the adapter are set up before refreshSelectionUi, so its setChecked(false)
		// on a checked box runs the select-all listener, which clears the selection.
		bindListeners();
		
		refreshSelectionUi();
		
		return v;
	}
	
	@Override
	public void onResume() {

		super.onResume();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();  
       
        // Dialogs are dismissed and dropped so a later showDeleteConfirm or loadHistory builds
        // fresh ones.
        if (loadingDialog != null) {
        	if (loadingDialog.isShowing()) {
        		loadingDialog.dismiss();
			}
        	loadingDialog = null;
		}
        
        if (deleteDialog != null) {
        	if (deleteDialog.isShowing()) {
        		 deleteDialog.dismiss();
			}
        	deleteDialog = null;
		}
	}
	
	/**
	 * Shows a loading dialog and requests the user's records asynchronously; the result arrives in
	 * onLoaded or onError. The callbacks use adapter and emptyText, so onCreateView must have run.
	 * Nothing happens when no AppContext is found.
	 */
	public boolean loadHistory() {
		AppContext appContext = AppUtils.getAppContext(getActivity());
		if (null != appContext) {
			if (loadingDialog == null) {
				loadingDialog = new TextLoadingDialog(getActivity(), true);
			}
			loadingDialog.show();
			
			ReadRecordHelper.loadRecords(appContext, appContext.getUserId(),-1,new ReadRecordHelper.ReadRecordListener() {
				
				@Override
				public void onLoaded(List<DownloadProgress> result) {
					// The fragment may have been detached while loading; the result is then
					// dropped.
					if (null == getActivity()) {
						return;
					}
					
					if (result != null) {
						Collections.reverse(result);
					}
					historyItems = result;
					adapter.setItems(historyItems); 
					// Hand the selection map over again so the adapter draws check marks from the
					// current selection.
					adapter.setCheckedMap(selectedPositions);
					adapter.notifyDataSetChanged();
					
					// Empty-state rule, repeated in onError and setEditMode: a zero count shows
					// the no-history text and reports true to emptyListener; otherwise the text is
					// cleared and false is reported.
					if (adapter.getCount() == 0) {
						emptyText.setText(R.string.you_not_have_history);
						if (emptyListener != null) {
							emptyListener.onEmptyStateChanged(true);
						}
					} else {
						emptyText.setText(""); 
						if (emptyListener != null) {
							emptyListener.onEmptyStateChanged(false);
						}
					}  
					
					ReadRecordHelper.enabled = false;
					
				}
		      
				
				@Override
				public void onError() {
					if (loadingDialog != null) {
						 if (loadingDialog.isShowing()) {
							 loadingDialog.dismiss();
						}
					}
					 if (adapter != null) {
						 if (adapter.getCount() == 0) {
							emptyText.setText(R.string.you_not_have_history);
							if (emptyListener != null) {
								emptyListener.onEmptyStateChanged(true);
							}
						} else {
							emptyText.setText(""); 
							if (emptyListener != null) {
								emptyListener.onEmptyStateChanged(false);
							}
					  }
					   
				   }else {
					emptyText.setText(R.string.you_not_have_history);
					if (emptyListener != null) {
						emptyListener.onEmptyStateChanged(true);
					}
				}
			}
		});
		}
		return false;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    
	}
		
	/**
	 * Entering edit mode resets the selection UI and shows the select-all/delete bar; leaving
	 * hides it. The adapter is switched as well and invalidated so every cell redraws.
	 */
	public void setEditMode(boolean editMode){    
		this.editMode = editMode; 
		 if (this.editMode) { 
			 refreshSelectionUi();
			 if(funLayout!=null){
				 funLayout.setVisibility(View.VISIBLE);
			 }  
		 } else {
			 if(funLayout !=null){
				 funLayout.setVisibility(View.GONE);
			 }
		 }
		 if (adapter != null) {  
			 adapter.setEditMode(editMode);    
			 adapter.notifyDataSetInvalidated();
		
			if (adapter.getCount() == 0) {
				emptyText.setText(R.string.you_not_have_history);
				if (emptyListener != null) {
					emptyListener.onEmptyStateChanged(true);
				}
			} else {
				emptyText.setText(""); 
				if (emptyListener != null) {
					emptyListener.onEmptyStateChanged(false);
				}
			} 
	    }
	} 
	
	/**
	 * Returns select-all and delete to their idle look: box unchecked, delete not clickable and in
	 * the plain color, selection cleared. Select-all stays enabled only when at least one record
	 * is loaded.
	 */
	public void refreshSelectionUi(){
	  	selectAllBox.setChecked(false);    
		selectAllBox.setText(R.string.bsAllSel);
		deleteButton.setText(R.string.bsDel);
		int color =getActivity().getResources().getColor(R.color.recommend_plrecom_color);
		deleteButton.setTextColor(color);
		deleteButton.setClickable(false);
		selectedPositions.clear();   
		if(historyItems!=null){
			if(historyItems.size()>0){
				selectAllBox.setEnabled(true);
			}else{
				selectAllBox.setEnabled(false);
			} 
		}else{
			selectAllBox.setEnabled(false); 	
		} 
		
	}
	
	/**
	 * Redraws the grid and makes the delete button follow the selection size: with 3 selected it
	 * becomes clickable and shows the bsDel text followed by "(3)"; with 0 it falls back to the
	 * idle look.
	 */
	public void updateDeleteButton()
	{
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}  
		int count = selectedPositions.size();
		if (count > 0) {
			deleteButton.setClickable(true);
			deleteButton.setText(getContext().getString(R.string.bsDel) + "(" + count + ")");
			int color =getActivity().getResources().getColor(R.color.fun_del_txt_color_hover);
			deleteButton.setTextColor(color);
		} else {
			deleteButton.setClickable(false);
			deleteButton.setText(getContext().getString(R.string.bsDel));
			int color =getActivity().getResources().getColor(R.color.recommend_plrecom_color);
			deleteButton.setTextColor(color);
		}
		
		if(historyItems!=null){
			if(historyItems.size()>0){
				selectAllBox.setEnabled(true);
			}else{
				selectAllBox.setEnabled(false);
			} 
		}else{
			selectAllBox.setEnabled(false); 	
		} 
	}
	 
	/**
	 * Opens the detail page, passing the record's getTotal() value as the id, as the tap handler
	 * does.
	 */
	public void openItem(int ItemID){
		ApiUtils.openBookDetail(getActivity(), ItemID);
	}

	
	public  void  bindListeners(){  
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(editMode){
					
					// Toggle: an absent position is added with its record's getTotal() value, a
					// present one is removed.
					if (selectedPositions.get(position) == null) { 
						int total = historyItems.get(position).getTotal();
						selectedPositions.put(position,total);  
					} else { 
						selectedPositions.remove(position);
					}
					updateDeleteButton();
					
				} else{ 
					if(historyItems!=null){
						openItem(historyItems.get(position).getTotal());
					}
					
				}
			}
		});
		
		 //Long click enter the edit state. 
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(editMode){
					// Already editing: return false so the long press is not consumed.
					return false;
				}else{
					// Switching edit mode on is left to the EditModeListener; this handler then
					// toggles the pressed cell and returns true to consume the press.
					if (editModeListener != null) { 
						editModeListener.onEditModeChanged(true);				 
					}  
					if(selectionListener!=null){
						selectionListener.onSelectionStarted();
					}
					if (selectedPositions.get(position) == null) { 
						int total = historyItems.get(position).getTotal();
						selectedPositions.put(position,total);  
					} else { 
						selectedPositions.remove(position);
					}
					updateDeleteButton();
					return true;
				}
			}
		});
		  
		selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking selects every index from 0 to size-1 and switches the label to
				// bsAllCancel; unchecking, or checking before any load, clears all and restores
				// bsAllSel.
				if(isChecked && historyItems!=null){
					selectedPositions.clear();
					for(int i=0;i<historyItems.size();i++){
						int total = historyItems.get(i).getTotal();
						selectedPositions.put(i,total);
					}   
					updateDeleteButton(); 
					selectAllBox.setText(R.string.bsAllCancel);
				}else{ 
					selectedPositions.clear();
					updateDeleteButton(); 
					selectAllBox.setText(R.string.bsAllSel);
				}  
			}
		});   
		
		// Built while historyItems may still be null; loadHistory later gives it the records. It
		// shares selectedPositions from the start.
		adapter = new HistoryListAdapter(historyItems, getActivity(), R.layout.historygridviewitem);
		adapter.setCheckedMap(selectedPositions);
		gridView.setAdapter(adapter);
		
		deleteButton.setOnClickListener(new View.OnClickListener(){ 
			
			@Override
			public void onClick(View v) { 
				
				// The confirm dialog opens only when something is selected.
				if (selectedPositions.size() > 0) {
					showDeleteConfirm();
				}   		
			}   
			
		}); 
	}
    
	/**
	 * Builds the yes/no confirm dialog once and reuses it; only confirm acts, by calling
	 * deleteSelected.
	 */
	public void showDeleteConfirm() {
    	if (deleteDialog == null) {
			deleteDialog = new PromptDialog(getActivity(), true);
		
			Resources resources = getResources();
			String message = resources.getString(R.string.download_alert_suredelete);
			deleteDialog.setMessage(message);
			
			String confirmText = resources.getString(R.string.yes);
			deleteDialog.setConfirmText(confirmText);
			
			String cancelText = resources.getString(R.string.no);
			deleteDialog.setCancelText(cancelText);
			deleteDialog.setPromptListener(new PromptDialog.PromptDialogListener() { 
				
				@Override
				public void onShow(PromptDialog promptDialog) {
					
				}
				
				@Override
				public void onConfirm(PromptDialog dialog) {
					deleteSelected();
				}
				
				@Override
				public void onCancel(PromptDialog dialog) {
					
				}
				
				@Override
				public void onDismiss(PromptDialog dialog) {
					
				}
			});
			
		}
		
		deleteDialog.show();
	}
	
	 /**
	  * When checkNetworkAndWarn returns true, a no-network toast is shown and nothing is removed.
	  * Otherwise the selected records leave historyItems, their ids go to
	  * ReadRecordHelper.updateRecordStatus and edit mode ends.
	  */
	 public void deleteSelected() { 
		    AppContext appContext = AppUtils.getAppContext(getActivity());
			if (appContext.checkNetworkAndWarn ()) { 	
				AppUtils.showToast(appContext, R.string.bookself_del_nonetwork_error);
			}   else { 		
			     	if(historyItems!=null){
			     	// Ids are gathered first, in position order, and the list is edited
			     	// afterwards, so removals can't shift positions that are still being read.
			     	List<Integer> items = new ArrayList<Integer>();
					items.clear();
					for (int i = 0; i < historyItems.size(); i++) { 
						if (selectedPositions.get(i) != null) { 
							items.add(historyItems.get(i).getTotal());
						}
					}
	
					int delSize = items.size();
					if (delSize > 0) {
						int [] delBookIds = new int[delSize];      
						for(int i=0;i<delSize;i++){
							int delId = items.get(i);
							// Each id removes its first matching record. For example, ids [7,5,9]
							// with positions 0 and 2 selected give items [7,9]; historyItems ends
							// as [5] and delBookIds is [7,9].
							for(int j=0;j<historyItems.size();j++){
								if(historyItems.get(j).getTotal() == delId){
									delBookIds[i] = delId;
									historyItems.remove(j); 
									break;
								}
							} 
						} 
						ReadRecordHelper.updateRecordStatus(appContext, delBookIds, appContext.getUserId(),true);

						// Clear the selection, leave edit mode here and report the change to the
						// EditModeListener.
						selectedPositions.clear();
						setEditMode(false);
		                if(editModeListener !=null){
		                	editModeListener.onEditModeChanged(false); 
		                }
						
					}  
			     	}  
		    }    
		}
}
