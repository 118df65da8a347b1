/*
 * Screen that lets the user pick chapters of one book, grouped into volumes, and queue them for
 * download. onCreate reads the book from the intent and loads its chapters, from the API client's
 * local cache or, when none are cached and the network is up, from the server. It then groups them
 * by spage into the volumes list shown by the expandable adapter. Each chapter's state number
 * drives the flow: clicks toggle 0 and 1, toggleDownload moves 1 to 2 and hands those chapters to
 * the download queue, and queue completions set 3 and count down the current batch.
 */
package com.gv.djc.qcdownload;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.a.a.HttpCallback;
import com.b.a.a.a.HttpRequest2;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.VolumeChapterAdapter;
import com.gv.djc.comment.ApiRequest;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.ChapterInfo;
import com.gv.djc.qcbean.NovelAddCollect;
import com.gv.djc.qcbean.VolumeInfo;
import com.gv.djc.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class QcDownloadActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener {
	private ExpandableListView chapterListView;
	private LinearLayout bottomLayout;
	private Button selectAllBtn;
	private Button downLoadBtn;
	private VolumeChapterAdapter adapter;
	private RequestHelper httpManager;
	private int bookId;
	private String bookName;
	private String bookThumb;
	/**
	 * Chapters of the batch currently being downloaded. It is filled by collectSelectedChapters
	 * and cleared when the batch finishes or is cancelled.
	 */
	protected ArrayList<ChapterInfo> chapterlist = new ArrayList<ChapterInfo>();
	/**
	 * Volumes passed to the adapter, in the order their spage first appears in the chapter data.
	 * Chapter states are changed in place inside these volumes and shown after
	 * notifyDataSetChanged.
	 */
	private ArrayList<VolumeInfo> volumes = new ArrayList<VolumeInfo>();
	ArrayList<ChapterInfo> chapters;
	AppContext appContext;
	boolean allSelect = false;
	TextView title_txt;
	/**
	 * True from the start of a batch until it completes or is cancelled. While it is set, group
	 * and child clicks only show a toast.
	 */
	boolean isDownloading = false;
	/**
	 * Number of chapters in the current batch reported complete; it is compared with the batch
	 * size to detect the end of the batch.
	 */
	int count = 0;
	String tag = "QcDownloadActivity";
	protected DownloadManager mDownloadManager;
	protected DownloadQueue mDownQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ac_qcdownload);
		this.setPageName(tag);
		Intent intent = getIntent();
		// The id extra must be a numeric string, since parseInt throws on a missing or non-numeric
		// value. An id of 0 skips loading entirely.
		bookId = Integer.parseInt(intent.getStringExtra("id"));
		bookName = intent.getStringExtra("name");
		bookThumb = intent.getStringExtra("thumb");
		System.out.println("--接收到书id--"+bookId+",name---"+bookName+",bookthumb----"+bookThumb);
		chapterListView = (ExpandableListView) findViewById(R.id.expandlistview);
		chapterListView.setGroupIndicator(null);
		chapterListView.setOnChildClickListener(this);
		
		adapter = new VolumeChapterAdapter(this, true);
		chapterListView.setAdapter(adapter);
		chapterListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View vIew, int groupPosition, long id) {
				// Tapping a volume header toggles all of its selectable chapters between
				// unselected (0) and selected (1); queued (2) and downloaded (3) chapters are left
				// alone. Returning true consumes the click, so the group does not collapse.
				if (isDownloading) {
					Toast.makeText(QcDownloadActivity.this, "正在下载,请稍后操作...", Toast.LENGTH_SHORT).show();
				}else if (!volumes.get(groupPosition).isSelect()) {
					for (int i = 0; i < volumes.get(groupPosition).getChapterlist().size(); i++) {
						if (volumes.get(groupPosition).getChapterlist().get(i).getState() == 0) {
							volumes.get(groupPosition).getChapterlist().get(i).setState(1);
						}
					}
					volumes.get(groupPosition).setIsSelect(true);
					adapter.notifyDataSetChanged();
				}else {
					for (int i = 0; i < volumes.get(groupPosition).getChapterlist().size(); i++) {
						if (volumes.get(groupPosition).getChapterlist().get(i).getState() == 1) {
							volumes.get(groupPosition).getChapterlist().get(i).setState(0);
						}
					}
					volumes.get(groupPosition).setIsSelect(false);
					adapter.notifyDataSetChanged();
				}
				return true;
			}
		});

		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		selectAllBtn = (Button) findViewById(R.id.btn_select_all);
		selectAllBtn.setOnClickListener(this);
		downLoadBtn = (Button) findViewById(R.id.btn_download);
		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText("下载选择");
		downLoadBtn.setOnClickListener(this);
		appContext = (AppContext) getApplicationContext();
		initDownloader();
		if (bookId != 0) {
			// Cached chapters are used when present. Only a null or empty cache with a live
			// network triggers a server request; offline, nothing is shown.
			chapters = appContext.getApiClient().getChapters(bookId);
			if (chapters == null || chapters.size() == 0) {
				if (appContext.isNetworkConnected())
				{
					if (httpManager == null) {
						httpManager = new RequestHelper(this);
					}
					requestChapters();
				}
			}else{
				for(int i = 0 ;i < chapters.size() ;i++){
					ChapterInfo info = chapters.get(i);
					int bId = info.getBookid();
					int cId = info.getCid();
					// A chapter whose 1.json exists under the download directory is marked
					// downloaded (state 3), so clicks can no longer select it.
					File jsonFile = new File(AppConstants.DOWNLOAD_DIR + bId + "/" + cId + "/" + "1.json");
					if (jsonFile.exists()) {
						info.setState(3);
					}
				}
				groupIntoVolumes(chapters);
				adapter.setVolumes(volumes);
				adapter.notifyDataSetChanged();
				// Every group is expanded after the data is set, so all chapters are visible
				// without the user opening each volume.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					chapterListView.expandGroup(i);
				}
			}
		}else{
			System.out.println("bookid===="+bookId);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_all:
			// The button alternates between select-all and cancel. It is tracked by allSelect, not
			// by the chapters' actual states.
			if (allSelect == false) {
				allSelect = true;
				selectAllChapters(true);
				adapter.notifyDataSetChanged();
				selectAllBtn.setText(R.string.cancel);
				selectAllBtn.setBackgroundColor(getResources().getColor(R.color.download_gray));
			}else{
				allSelect = false;
				selectAllChapters(false);
				adapter.notifyDataSetChanged();
				selectAllBtn.setText(R.string.bsAllSel);
				selectAllBtn.setBackgroundColor(getResources().getColor(R.color.text_gray_7));
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_download:
			if (appContext.isNetworkConnected()) {
				// If the book is not yet in the local collection, it is first added on the server.
				// Only a non-null result records it locally and starts the download, so a request
				// that fails queues nothing.
				if (appContext.getApiClient().getCollect(bookId, appContext.getUserId()) == null) {
					ApiRequest request = new ApiRequest(this,NovelAddCollect.class,new ApiRequest.ResultListener() {
						@Override
						public void onResult(Object result) {
							if (result != null) {
								setResult(RESULT_OK);
								//加入书架
								appContext.getApiClient().addCollect(bookId,appContext.getUserId(),bookName,bookThumb);
								toggleDownload();
							}
						}

					});
					request.setErrorListener(new ApiRequest.ErrorListener() {

						@Override
						public void onError() {
						}
						
					});
					request.putParam("bid", bookId);
					request.putParam("userid", appContext.getUserId());
					request.setUiName(tag);
					request.setUiId(0);
					request.setUrl(ApiConfig.URL_ADD_COLLECT);
					request.setCacheable(true);
					request.execute();
				} else {
					toggleDownload();
				}
			} else {
				Toast.makeText(this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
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
	 * Moves every chapter between states 0 and 1 in the requested direction. A volume's flag
	 * changes only when at least one of its chapters changed, so a volume whose chapters are all
	 * queued or downloaded keeps its previous flag.
	 */
	private void selectAllChapters(boolean select){
		if (volumes == null || volumes.size() == 0) {
			return;
		}
		for(int i = 0 ;i < volumes.size() ;i++){
			for(int j = 0 ;j < volumes.get(i).getChapterlist().size() ;j++){
				if (select) {
					if (volumes.get(i).getChapterlist().get(j).getState() == 0) {
						volumes.get(i).getChapterlist().get(j).setState(1);
						volumes.get(i).setIsSelect(true);
					}
				}else{
					if (volumes.get(i).getChapterlist().get(j).getState() == 1) {
						volumes.get(i).getChapterlist().get(j).setState(0);
						volumes.get(i).setIsSelect(false);
					}
				}
			}
		}
		
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if (isDownloading) {
			Toast.makeText(QcDownloadActivity.this, "正在下载,请稍后操作...", Toast.LENGTH_SHORT).show();
		}else{
			ChapterInfo child = volumes.get(groupPosition).getChapterlist().get(childPosition);
			// Only states 0 and 1 toggle; queued or downloaded chapters ignore the tap.
			if (child.getState() == 1) {
				child.setState(0);
			} else if (child.getState() == 0) {
				child.setState(1);
			}
			adapter.notifyDataSetChanged();
		}
		
		return true;
	}
	private void requestChapters() {
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("id", bookId);
		// Users who are not logged in send userid 0.
		params.put("userid", appContext.isLoggedIn() ? appContext.getUserId() : 0);
		params.put("ui", "CatalogueFragment");
		params.put("ui_id", 0);
		
		HttpRequest2 request = new HttpRequest2(this);
		request.setCacheable(false);
		request.setUrl(ApiConfig.URL_CHAPTER_LIST);
		request.setParams(params);
		HttpCallback callback = new HttpCallback() {
			@Override
			protected ApiErrorInfo onParse(String result,
					ApiErrorInfo errorInfo) throws Exception {
				// The data field is read as text and parsed twice: once by Gson into the chapter
				// list, and once to read cdn into the shared ApiConfig.cdnUrl. A missing key makes
				// getString throw, which aborts the parse.
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				BaseBean<ArrayList<ChapterInfo>> bean;
				Gson gson = new Gson();
				TypeToken<BaseBean<ArrayList<ChapterInfo>>> typeToken = new TypeToken<BaseBean<ArrayList<ChapterInfo>>>() {};
				bean = gson.fromJson(data, typeToken.getType());
				chapters = bean.getData();
				ApiConfig.cdnUrl = new JSONObject(data).getString("cdn");
				
				for(int i = 0 ;i < chapters.size() ;i++){
					ChapterInfo info = chapters.get(i);
					int bId = info.getBookid();
					int cId = info.getCid();
					File jsonFile = new File(AppConstants.DOWNLOAD_DIR + bId + "/" + cId + "/" + "1.json");
					if (jsonFile.exists()) {
						info.setState(3);
					}
				}
				// groupIntoVolumes appends to volumes without clearing it. This path runs only
				// when the cache gave no chapters, so the list starts empty.
				groupIntoVolumes(chapters);
				adapter.setVolumes(volumes);
				adapter.notifyDataSetChanged();
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					chapterListView.expandGroup(i);
				}
				return null;
			}
			@Override
			public void onStart(ResponseInfo e) {
			}
			@Override
			public void onFailure(ApiErrorInfo error, ResponseInfo ex) {
				System.out.println("fail----"+error.getMessage()+"url-----"+ex.getUrl());
			}
			@Override
			public void onSuccess(Object result, ResponseInfo e) {
			}
			@Override
			public void onFinish(boolean multipleChoice, ResponseInfo e) {
			}
			@Override
			public void onError(ApiErrorInfo error, ResponseInfo ex, Exception e) {
			}
		};
		httpManager.addRequest(request, callback);
		httpManager.start();
	}
	/**
	 * Buckets chapters by spage in a LinkedHashMap, so volumes keep the order in which their spage
	 * first appears. The first chapter of each spage supplies the volume's bookid, sid and sname.
	 * The results are appended to volumes.
	 */
	private void groupIntoVolumes(ArrayList<ChapterInfo> chapters) {
		LinkedHashMap<Integer, VolumeInfo> volumeMap = new LinkedHashMap<Integer, VolumeInfo>();
		for (int i = 0; i < chapters.size(); i++) {
			ChapterInfo chapter = chapters.get(i);
			if (volumeMap.containsKey(chapter.getSpage())) {
				ArrayList<ChapterInfo> chapterList = volumeMap.get(chapter.getSpage()).getChapterlist();
				if (chapterList.size() > 0) {
					// A chapter is added only after the whole list has been scanned without a
					// matching cid, so duplicates are dropped. For example, with cids [5, 6] and a
					// new 7, j=0 and j=1 both miss and 7 is added at j=1. The loop then reaches
					// the new entry, matches it and breaks.
					for (int j = 0; j < chapterList.size(); j++) {
						if (chapter.getCid() == chapterList.get(j).getCid()) {
							break;
						}else if (j == chapterList.size() - 1){
							chapterList.add(chapter);
						}
					}
				}else{
					chapterList.add(chapter);
				}
			} else {
				VolumeInfo volume = new VolumeInfo();
				volume.setBookid(chapter.getBookid());
				volume.setSid(chapter.getSid());
				volume.setSname(chapter.getSname());
				volume.setSpage(chapter.getSpage());
				volume.setChapter(chapter);
				volumeMap.put(volume.getSpage(), volume);
			}
		}
		Collection<VolumeInfo> volumeValues = volumeMap.values();
		Iterator<VolumeInfo> volumeValuesInterator = volumeValues.iterator();
		while (volumeValuesInterator.hasNext()) {
			VolumeInfo volume = volumeValuesInterator.next();
			volumes.add(volume);
		}
		volumeMap.clear();
	}
	private void initDownloader(){
        mDownloadManager = DownloadManager.getInstance();
        // 根据bid,初始化下载的Queue
        mDownQueue = mDownloadManager.getQueue(bookId,this);
        mDownloadManager.setAutoResume(false);
        // This listener updates this screen's chapters and batch as tasks finish; onDestroy
        // removes it.
        mDownQueue.setQueueListener(new DownloadQueue.QueueListener() {
            
            @Override
            public void onTaskProgress(DownloadTask task, int index) {
                
            }

            @Override
            public void onTaskWaiting(int outIndex, int inId, QcDownloadList list,
                    DownloadTask task) {
                Log.d("--waitdowntask---", "bid--"+task.getBookId()+"sid--"+task.getSid()+"cid---"+task.getCid());
            }
            
            @Override
            public void onTaskComplete(int outIndex, int inId, QcDownloadList list,
                    DownloadTask task) {
            	System.out.println("completeDownTask sid=="+task.getSid() + ",info.cid===" + task.getCid());
    			// Each matching chapter becomes state 3, and one in the current batch adds one to
    			// count. The break leaves only the inner loop, so other volumes are still scanned.
    			if (volumes != null && volumes.size() != 0 && task != null) {
	    			for(int i  = 0 ;i < volumes.size() ;i++){
	    				for(int j  = 0 ;j < volumes.get(i).getChapterlist().size() ;j++){
	    					if (volumes.get(i).getChapterlist().get(j).getSid() == task.getSid() && volumes.get(i).getChapterlist().get(j).getCid() == task.getCid()) {
	    						if (chapterlist.contains(volumes.get(i).getChapterlist().get(j))) {
	    							count++;
	    						}
	    						volumes.get(i).getChapterlist().get(j).setState(3);
	    						break;
	    					}
	    				}
	    			}
	    			adapter.notifyDataSetChanged();
    			}
    			// The batch ends when count reaches the batch size; for example, three queued
    			// chapters end on the third completion. The check also passes when both are 0,
    			// which only reapplies the idle button text.
    			if (count == chapterlist.size()) {
					isDownloading = false;
					chapterlist.clear();
					count = 0;
					downLoadBtn.setText(R.string.bookselfTitle_DownLoad);
				}
            }
            
            @Override
            public void onTaskError(int outIndex, int inId, QcDownloadList list,
                    DownloadTask task, boolean isNetError) {
            }
            
        });
    }
	/**
	 * Starts or cancels depending on isDownloading. Cancelling asks the manager to cancel each
	 * state-2 chapter and returns it to unselected; chapters already completed keep state 3.
	 */
	public void toggleDownload() {
		if (isDownloading) {
			for(int i = 0 ; i < volumes.size() ;i++){
				for(int j  = 0 ;j < volumes.get(i).getChapterlist().size() ;j++){
					ChapterInfo info = volumes.get(i).getChapterlist().get(j);
					if (info.getState() == 2) {
						mDownloadManager.cancelTask(info.getBookid(), info.getSid(), info.getCid(), null, this);
						info.setState(0);
					}
				}
			}
			
			isDownloading = false;
			chapterlist.clear();
			count = 0;
			downLoadBtn.setText("下载");
		} else {
			collectSelectedChapters();
			// If nothing is selected, no batch starts and the button keeps its label.
			if (!chapterlist.isEmpty()) {
				isDownloading = true;
				downLoadBtn.setText("取消下载");
				startDownloads(mDownQueue, chapterlist,bookName,bookThumb);
			}
		}
	}
	/**
	 * Appends each selected chapter to the batch and marks it queued (2), so it no longer toggles
	 * on click and cancel can find it.
	 */
	private void collectSelectedChapters(){
		if (volumes == null || volumes.size() == 0) {
			return;
		}
		for(int i  = 0 ;i < volumes.size() ;i++){
			for(int j  = 0 ;j < volumes.get(i).getChapterlist().size() ;j++){
				if(volumes.get(i).getChapterlist().get(j).getState() == 1){
					chapterlist.add(volumes.get(i).getChapterlist().get(j));
					volumes.get(i).getChapterlist().get(j).setState(2);
				}
			}
		}
	}

    // 开始下载，在下载队列中添加下载任务
    private void startDownloads(DownloadQueue downQueue,ArrayList<ChapterInfo> chapters,String bookName,String thumb){
         
        QcDownloadList list = downQueue.getDownloadList();
        if(list != null){
            // 第0个任务处于等待状态时先将其移除
            if(list.getCount()!=0 && list.getTask(0).isWaiting()){
                Log.d("down", "remove normal 0");
                list.removeTask(0);
            }
            // Each chapter's fields are copied into a new task, which is added to the queue's list
            // and started at once, keyed by its cid.
            for(int i=0;i<chapters.size();i++){
                DownloadTask taskInfo = new DownloadTask();
                
                taskInfo.setBookId(chapters.get(i).getBookid());
                taskInfo.setBookName(bookName);
                taskInfo.setThumb(thumb);
                taskInfo.setSid(chapters.get(i).getSid());
                taskInfo.setSname(chapters.get(i).getSname());
                taskInfo.setSpage(chapters.get(i).getSpage());
                taskInfo.setSize(chapters.get(i).getSize());
                taskInfo.setCid(chapters.get(i).getCid());
                taskInfo.setName(chapters.get(i).getName());
                taskInfo.setPage(chapters.get(i).getPage());
                taskInfo.setSubmitTime(chapters.get(i).getSubmit_time());
                taskInfo.setUpdateTime(chapters.get(i).getUpdatetime());
                taskInfo.setUrlZip(chapters.get(i).getUrlzip());
                list.addTask(taskInfo);
                // 开始下载
                mDownloadManager.startTask(this,
                        taskInfo, new Integer[]{Integer.valueOf(taskInfo.getCid())});
            }
        }
    } 
	@Override 
	public void onDestroy() {
		super.onDestroy();
		// Detaching the listener keeps later queue callbacks from updating this activity's views
		// and lists after it is destroyed.
		if (mDownQueue != null) {
			mDownQueue.setQueueListener(null);
		}
		if(httpManager !=null ){
			// Pending chapter requests are cancelled and the helper is released, so its parse
			// callback no longer runs.
			httpManager.cancel();
			httpManager.release();
			httpManager = null;
		}
		if (volumes != null) {
			volumes.clear();
			volumes = null;
		}
		System.gc();
	}
}
