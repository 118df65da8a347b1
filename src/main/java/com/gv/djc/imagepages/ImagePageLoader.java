/*
 * Holds one chapter's page list, loads it either from a local cache file or from the server, and
 * reports to an ImageLoadListener. loadChapter reads the first file in the chapter's cache
 * directory on a background thread and parses its data array into ImageItems. It hands the list
 * back through a Handler, so items is replaced and onLoadData fires on the Handler's thread.
 * loadChapterCached starts an ImageLoadTask, a BaseRequest that fetches the catalog URL. Its
 * onDone replaces items from the response and calls onLoadData, and both onOk and onError store
 * items in DownCartoonQueue and call onLoadFinished. The loader also carries book and chapter
 * metadata, an idle, cached or done state, named extras, and the values a download list reads.
 */
package com.gv.djc.imagepages;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gv.app.ApiException;
import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ImageItem;
import com.gv.djc.ui.DownCartoonQueue;
import com.gv.djc.ui.ImageDownloadTask;
import com.gv.djc.util.BaseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ImagePageLoader is a loader class to load image list objects from server.
 */
public class ImagePageLoader {
	/**
	 * Changed in place by clear and addAll and never replaced here, so a list obtained from
	 * getItems or a listener call reflects later loads.
	 */
	protected List<ImageItem> items                  = new ArrayList<ImageItem>();
	protected List<String>    names                  = new ArrayList<String>();
	protected ImageLoadListener listener;
	protected int bookId;
	protected int chapterId;
	/**
	 * One of the STATE_ constants; it starts idle, setDone moves it to done and
	 * CachedImagePageLoader sets it to cached.
	 */
	protected int state;
	protected int totalPages;
	protected int imageCount;
	protected int pageIndex;
	protected long updateTime;
    protected String title;
    protected String chapterName;
    protected String bookName;
	protected AppContext context;
	/**
	 * True from loadChapterCached until the task's onDone, onOk or onError runs; loadChapter does
	 * not change it.
	 */
	protected boolean loading = false;
	/**
	 * Values stored by name; setDefaultObject uses DEFAULT_OBJ_KEY.
	 */
	protected HashMap<String, Object> extras = new HashMap<String, Object>();
	protected ImageDownloadTask  downloadTask     = null;
	protected String 			 baseUrl          = AppUrls.CDN_BASE_URL;
	/**
	 * Copied into every item that parseItems creates.
	 */
	protected int 				 quality 		  = 0;
	public static final String DEFAULT_OBJ_KEY = "default_obj";
    public static final String CID_KEY         = "cid";
    public static final String CPOS_KEY        = "cpos";
	protected static final int STATE_IDLE    = 0;
    protected static final int STATE_CACHED  = 1;
    protected static final int STATE_DONE    = 2;
    public ImagePageLoader(AppContext context) {
    	this.context = context;
    	state        = ImagePageLoader.STATE_IDLE;
    	chapterName  = "";
    	bookName     = "";
    }
    
    public boolean isIdle() {
    	return state == STATE_IDLE;
    }
    
    public boolean isCached() {
    	return state == STATE_CACHED;
    }
    
    public void setDone() {
    	state = STATE_DONE;
    }
    
    public boolean isDone() {
    	return state == STATE_DONE;
    }
    
    public void setDownloadTask(ImageDownloadTask task) {
    	downloadTask = task;
    }
    
    public ImageDownloadTask getDownloadTask() {
    	return downloadTask;
    }
    
    public void setTitle(String t) {
    	// A null argument throws, as new String(null) does; setBaseUrl, setChapterName and
    	// setBookName behave the same way.
    	title = new String(t);
    }
    
    public String getTitle() {
    	return title;
    }
    
    public void setUpdateTime(long t) {
    	updateTime = t;
    }
    
    public long getUpdateTime() {
    	return updateTime;
    }
    
    public void setBaseUrl(String b) {
    	baseUrl = new String(b);
    }
    
    public String getBaseUrl() {
    	return baseUrl;
    }
    
    public void setQuality(int q) {
    	quality = q;
    }
    
    public int getQuality() {
    	return quality;
    }
    
    public void setImageCount(int c) {
    	imageCount = c;
    }
    
    public int getImageCount() {
    	return imageCount;
    }
    
    public void setPageIndex(int index) {
    	pageIndex = index;
    }
    
    public int getPageIndex() {
    	return pageIndex;
    }
    
	public void setListener(ImageLoadListener s) {
		this.listener = s;
	}

	public List<ImageItem> getItems(){
		return this.items;
	}

	public int getItemCount(){
		return this.items.size();
	}
	
	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int id) {
		chapterId = id;
	}
	
    public int getBookId()
    {
        return bookId;
    }

    public void setBookId(int bookId)
    {
        this.bookId = bookId;
    }
    
    public void setChapterName(String name) {
    	this.chapterName = new String(name);
    }
    
    public String getChapterName() {
    	return chapterName;
    }
    
    public void setBookName(String name) {
    	this.bookName = new String(name);
    }
    
    public String getBookName() {
    	return bookName;
    }
    
    public void setTotalPages(int pages) {
    	totalPages = pages;
    }
    
    public int getTotalPages() {
    	return totalPages;
    }
    
    public boolean isLoading() {
    	return loading;
    }
    
    public void setDefaultObject(Object o) {
    	putExtra(DEFAULT_OBJ_KEY, o);
    }
    
    public Object getDefaultObject() {
    	return getExtra(DEFAULT_OBJ_KEY);
    }
    
    public interface ImageLoadListener {
    	public void    onLoadData(ImagePageLoader loader, JSONObject json, List<ImageItem> items);
    	public void    onLoadFinished(ImagePageLoader loader);
    }
    
    /**
     * Inner class, so it writes the enclosing loader's items and loading. The chapter id travels
     * in the request bundle under CID_KEY, which is the same "cid" string the callbacks read back.
     */
    public class ImageLoadTask extends BaseRequest {
        public ImageLoadTask(Context context, int cid) {
            super(context);
            getBundle().putInt(CID_KEY, cid);
        }

        @Override
        protected void onDone(final Message msg) {
        	loading = false;
        	ApiResponse.ResponseHolder response = (ApiResponse.ResponseHolder)msg.obj;
        	JSONObject json = response.getJsonObject();
        	// Without a data member the previous items are kept, yet onLoadData is still called
        	// with them.
        	if(json.has("data")) {
		    	items.clear();
		    	parseItems(json, items);
        	}
        	if(ImagePageLoader.this.listener != null) {
        		ImagePageLoader.this.listener.onLoadData(ImagePageLoader.this, json, items);
        	}
        	response.clear();
        }

        @Override
        protected void onOk(Message msg) {
            super.onOk(msg);
            loading = false;
            int cid  = getBundle().getInt("cid");
            // onOk and onError both store the current items, whatever they hold, in
            // DownCartoonQueue for this book and chapter before calling onLoadFinished.
            DownCartoonQueue.getInstance().putDownData(ImagePageLoader.this.getBookId(), cid, items, this.getContext());
        	if(ImagePageLoader.this.listener != null) {
        		ImagePageLoader.this.listener.onLoadFinished(ImagePageLoader.this);
        	}
        }

        @Override
        protected void onError(Message msg) {
            super.onError(msg);
            loading = false;
            int cid  = getBundle().getInt("cid");
            DownCartoonQueue.getInstance().putDownData(ImagePageLoader.this.getBookId(), cid, items, this.getContext());
        	if(ImagePageLoader.this.listener != null) {
        		ImagePageLoader.this.listener.onLoadFinished(ImagePageLoader.this);
        	}
        }

        @Override
        protected String getRequestUrl() throws ApiException {
            return ApiUtils.fetchCatalog(getAppContext(), getBundle().getInt("cid"));
        }

        @Override
        protected String parseResponse(String jsonStr, Message msg) throws ApiException {
            return parseJsonResponse(jsonStr, msg);
        }

    }
    
    public void putExtra(String name, Object o) {
    	extras.put(name, o);
    }
    
    public Object getExtra(String name) {
    	return extras.get(name);
    }
    
    /**
     * Returns at once; the result arrives later through the Handler. The no-argument Handler binds
     * to the calling thread's Looper, so this must be called on a thread that has one, and
     * onLoadData runs there.
     */
    public void loadChapter(int bookId, int cid) {
    	
    	this.bookId = bookId;
    	this.chapterId = cid;
    	final Handler handler = new Handler() {  
	    	@Override
	    	public void handleMessage(Message msg) {
	    		
		    	super.handleMessage(msg);   		
		    	switch (msg.what) {
		    		// The worker only sends what = 1; 0 and other values are ignored.
		    		case 0:
		    			break;
		    		case 1:
		    			// obj stays null when the cache content has no data member or is not valid
		    			// JSON; items is then left as it was, but the listener is still called.
		    			if(msg.obj != null) {
		    				items.clear();
		    				items.addAll((List<ImageItem>)msg.obj);
		    			}
		            	if(listener != null) {
		            		listener.onLoadData(ImagePageLoader.this, null, items);
		            	}
		    			break;
		    		default:
		    			;
		    	}   
	    	}  
    	};
    	
    	Thread loadThread = new Thread() { 
			@SuppressWarnings("static-access")
			@Override
			public void run() {  
	    		super.run();
	        	Message msg = new Message();   
	        	msg.what = 1;			    
		        try {   
					Thread.currentThread().sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}  
				Integer id = new Integer(bookId);
				Integer chapter = new Integer(cid);
				// 读取本地缓存的章节图片列表
				String cacheDir = AppConstants.CHAPTER_CACHE_DIR + id.toString() + File.separator + chapter.toString();
				String content = ApiUtils.readFirstFile(cacheDir);
				try {
					JSONObject json = new JSONObject(content);
			    	if(json.has("data")) {
			    		List<ImageItem> parsed = new ArrayList<ImageItem>();
			    		// Parsing goes into a new list on the worker, so the shared items list is
			    		// only changed on the Handler's thread.
			    		parseItems(json, parsed);
			    		msg.obj = parsed;
			    	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);  
	    	} 
    	};
    	
    	loadThread.start();
    }
    
    /**
     * Fetches from the server through ImageLoadTask; loading is set before the task starts, so
     * isLoading reports true at once.
     */
    public void loadChapterCached(int bookId, int cid) {
    	this.bookId = bookId;
    	this.chapterId = cid;
    	loading = true;
    	new ImageLoadTask(context, cid).startTask();
    }
    
    /**
     * Appends to the given list without clearing it; callers clear first. Missing or null keys
     * give "" or 0. Example: {"data":[{"image":"p1.jpg","id":5},{"id":6}]} adds two items, the
     * second with an empty URL. On a JSONException, such as data not being an array, the loop
     * stops and the items already added stay. The method then returns true, as it does on success.
     */
    public boolean parseItems(JSONObject responseJson, List<ImageItem> items) {
        try {
	    	JSONArray    json  = responseJson.getJSONArray("data");
	    	ImageItem    image = null;
	    	JSONObject   item  = null;
	    	int          len   = json.length();
	    	Log.d("parseJsonBegin", "length:" + len);	    	
	        for(int i = 0; i < len; ++i) {
	        	item  = json.getJSONObject(i);
	        	image = new ImageItem();
	        	image.setImageUrl(item.isNull("image")  ? "" : new String(item.getString("image")));
	        	image.setImageUniqueId(item.isNull("id")     ? 0  : item.getInt("id"));
	        	image.setQuality(quality);
	        	image.setExpireTime(item.isNull("size")   ? 0   : item.getLong("size"));
	        	image.setUpdateTime(item.isNull("n_size") ? 0   : item.getLong("n_size"));
	        	image.setCreateTime(item.isNull("l_size") ? 0   : item.getLong("l_size"));
	        	items.add(image);
	        }
        } catch (JSONException e) {  
            return true;
        }
        return true;
    }
    
    // Download task fields. A loader queued for download stands for one chapter download; the
    // download lists store these values in a DownloadTask (CartoonDownloadData.addDownTask; the
    // cover as its url, the chapter name as its file name, as DbManager.saveDownloadComplete
    // stores them).
    protected String  thumb;
    protected int     chapterCount;
    protected String  savePath;
    protected int     bufferSize;
    protected int     selectedCount;
    /**
     * volatile, so a cancel made on one thread is seen by other threads reading isCancelled.
     */
    protected volatile boolean cancelled = false;

    public void setThumb(String thumb) {
    	this.thumb = thumb;
    }

    public String getBookThumb() {
    	return thumb;
    }

    public void setChapterCount(int count) {
    	chapterCount = count;
    }

    /**
     * Returns the value set by setChapterCount.
     */
    public int getBookCount() {
    	return chapterCount;
    }

    public void setSavePath(String path) {
    	savePath = path;
    }

    public String getSavePath() {
    	return savePath;
    }

    /**
     * The chapter's place in the book's chapter order.
     */
    public void setBufferSize(int size) {
    	bufferSize = size;
    }

    public int getChapterIndex() {
    	return bufferSize;
    }

    public void setSelectedCount(int count) {
    	selectedCount = count;
    }

    /**
     * Returns the value set by setSelectedCount.
     */
    public int getSortOrder() {
    	return selectedCount;
    }

    public void cancel() {
    	cancelled = true;
    }

    public boolean isCancelled() {
    	return cancelled;
    }

    /**
     * The chapter id doubles as the task id, so two loaders for the same chapter share one.
     */
    public int getTaskId() {
    	return chapterId;
    }

    public String getUrl() {
    	return thumb;
    }

    public String getFileName() {
    	return savePath;
    }

    /**
     * Reports updateTime as the size, and getTotalSize returns the same value; getDownloadedSize
     * always returns 0.
     */
    public long getFileSize() {
    	return updateTime;
    }

    public long getTotalSize() {
    	return getFileSize();
    }

    public long getDownloadedSize() {
    	return 0;
    }

    /**
     * The number of images of the chapter, or the total pages set when none are loaded.
     */
    public int getPageCount() {
    	// Example: with no items and totalPages 30 this gives 30; once 12 items are loaded it
    	// gives 12.
    	return items.size() > 0 ? items.size() : totalPages;
    }

}
