/*
 * Publishes a post made of pictures in stages that share the state, draftId and book fields. After
 * setPostInfo, setPictures and the listeners are set, submitPost records the post in the local
 * database and keeps draftId. startPublish then has SaveWorkTask create the work on the server. An
 * active saved work finishes at once. Otherwise the pictures are uploaded one page at a time, and
 * each PageUploader reply starts the next page. Progress goes to the ProgressListener as a
 * fraction, and notifySuccess or notifyFailure writes the final status back to the database.
 */
package com.gv.djc.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.garmelor.api.DbManager;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.dispatch.SensitiveWordFilter;
import com.gv.djc.editor.EditorFileUtil;
import com.gv.djc.editor.entry.DraftInfo;
import com.gv.djc.editor.entry.EditorDraftText;
import com.gv.djc.request.SaveWorkTask;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.core.FileNameGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class SquarePublisher {
    /**
     * State values shared with the database: notifySuccess and notifyFailure store DONE and FAILED
     * there, and uploadPageAt compares the stored value with STATE_FAILED.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_UPLOADING = 1;
    
    public static final int STATE_FAILED = 2;
    public static final int STATE_DONE = 3;
    /**
     * Delay before showToast puts up its message.
     */
    public static final int TOAST_DELAY_MS = 1500;
	private Context context;
	/**
	 * Local picture paths; the path at index i is uploaded as page i + 1.
	 */
	private List<String> pictures;
	private int userId;
	private String content;
	
	private String draftPath;
	private String dataPath;
	private ArrayList<EditorDraftText> draftTexts;
	private ArrayList<DraftInfo> draftBitmaps;
	private String themeId;
	/**
	 * Written by the callbacks. Before each page it is replaced by the status read from the
	 * database, so it can hold any value the database returns.
	 */
	private int state = STATE_NONE;
	
	private boolean isLocal;
	private Book book;
	/**
	 * Row id returned by saveEditorUpload. submitPost must run before startPublish, or later
	 * database updates use the default 0.
	 */
	private int draftId;
	private DbManager dbManager;
	private PublishListener publishListener;
	private ProgressListener progressListener;
	private int userType;
	
	public SquarePublisher(Context ctx) {
		context = ctx;
		dbManager = AppUtils.getAppContext(context).getApiClient();
	}
	
	public void setEditorData(ArrayList<EditorDraftText> draftTexts,
			ArrayList<DraftInfo> draftBitmaps) {
		this.draftTexts = draftTexts;
		this.draftBitmaps = draftBitmaps;
	}
	
	public void setUserType(int userType) {
	    this.userType=userType;
	}
	
	/**
	 * Content goes through SensitiveWordFilter.replaceSensitive with "*" as the replacement. A
	 * null or empty result is stored as "" so later code never sees null.
	 */
	public void setPostInfo(int userId, String content, String themeId) {
	    SensitiveWordFilter filter = new SensitiveWordFilter(context);
		this.userId = userId;
		this.content = filter.replaceSensitive(content, "*");
		if(TextUtils.isEmpty(this.content)) {
		    this.content = "";
		}
		this.themeId = themeId;
	}
	
	public void setPictures(List<String> pictures, String draftPath, String dataPath) {
		this.pictures = pictures;
		this.draftPath = draftPath;
		this.dataPath = dataPath;
	}
	
	public void setProgressListener(ProgressListener listener) {
	    progressListener = listener;
	}
	
	/**
	 * Builds the local record of the post: the time in seconds, the first picture as thumbnail and
	 * one WorkPic per picture path. Author and avatar are filled only when logged in. Id and page
	 * count are filled only once a saved book exists, and a non-numeric book description then
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public SquareNewstInfo buildPostInfo() {
        SquareNewstInfo newstInfo = new SquareNewstInfo();
        AppContext appContext = AppUtils.getAppContext(context);
        if (appContext.isLoggedIn()) {
            User user = appContext.loadUserFromPrefs();
            newstInfo.setAuthor(user.getUsername());
            newstInfo.setHead(user.getHead());
        }
        newstInfo.setTime(System.currentTimeMillis() / 1000);
        newstInfo.setUserid(userId);
        newstInfo.setContent(content);
        newstInfo.setIsLocal(true);
        if (pictures != null && pictures.size() > 0) {
            newstInfo.setThumb(pictures.get(0));
            ArrayList<WorkPic> workPics = new ArrayList<WorkPic>();
            for (String picturePath : pictures) {
                WorkPic workPic = new WorkPic();
                workPic.setThumb(picturePath);
                workPics.add(workPic);
            }
            newstInfo.setWork_pic(workPics);
        }
        
        if(book!=null) {
            newstInfo.setId(Integer.valueOf(book.getDescription()));
            newstInfo.setPage_count(book.getChapterCount());
        }
        newstInfo.setPath(draftPath);
        newstInfo.setThemeId(themeId);
        newstInfo.setStatus(1);
        return newstInfo;
	}
	
	/**
	 * With no pictures nothing is saved, and draftId keeps its previous value.
	 */
	public void submitPost() {
	     if(pictures == null || pictures.size()==0) {
	         return;
	     }
	     SquareNewstInfo newstInfo = buildPostInfo();
	    
	     draftId = dbManager.saveEditorUpload(newstInfo);
	 }

	public void prepare() { submitPost(); }
	 
	/**
	 * Needs pictures to be non-null, since its size is sent as the page count.
	 */
	public void startPublish() {
	    new SaveWorkTask(context, userId, pictures.size(), content,  themeId, userType, 
	            new SaveWorkTask.WorkSaveCallback() {
            @Override
            public void onWorkSaved(Book savedBook) {
                // A null work ends the publish with a FAILED progress report, without changing
                // state or the database record.
                if(savedBook == null) {
                    showToast(context.getString(R.string.failed_to_post));
                    if(progressListener!=null) {
                        progressListener.onProgress(STATE_FAILED, 0);
                    }
                    return;
                } else {
                    state = STATE_IDLE;
                    book = savedBook;
                    // Stores the server's work id, held in the book description, on the local
                    // record.
                    dbManager.updateEditorUploadWorksId(draftId, book.getDescription());
                    if(book.isActive()) {
                        notifySuccess();
                    } else {
                        if(progressListener!=null) {
                            // The saved work counts as one step of chapterCount + 1: with 3
                            // chapters this reports 0.25.
                            double progress = 1.0/(book.getChapterCount()+1);
                            progressListener.onProgress(state, progress);
                        }
                        uploadPages();
                    }
                }
            }
	    }).startTask();
	}
	
	/**
	 * Starts the page chain at index 0 over book.getChapterCount() pages; pictures must hold at
	 * least that many entries.
	 */
	private void uploadPages() {
	    state = STATE_UPLOADING;
	    
	    uploadPageAt(book, 0, book.getChapterCount());
	}
	
	/**
	 * Uploads the picture at pageIndex; the reply then recurses with pageIndex + 1 until the index
	 * passes count - 1, where state becomes DONE with no notification. With count 3, indexes 0, 1
	 * and 2 are sent as pages 1, 2 and 3, and index 3 ends the chain.
	 */
	private void uploadPageAt(final Book book, final int pageIndex, final int count) {
        if(pageIndex > count - 1) {
            state = STATE_DONE;
        } else {
            // Rereads the stored status before each page, so a failure recorded in the database
            // stops the chain here.
            state = dbManager.getEditorUploadStatus(draftId);
            if(state == STATE_FAILED) {
                notifyFailure();
                return;
            }
            
            final int nextPageIndex = pageIndex + 1;
            // The request's userid comes from the book's id, not from the publisher's userId
            // field, which this local shadows.
            int userId = book.getBookId();
            String worksId = book.getDescription();
            String imagePath = pictures.get(pageIndex);
            File userHead = new File(imagePath);
            String uploadUrl = book.getLink();
            String testFlag = book.getLastUpdate();
            String srcServerId = book.getCategory();
            int isEn = book.getRating();
            
            PageListener pageListener = new PageListener() {
                // Status 0 from the server ends the whole upload as a success. Any other status
                // reports progress and sends the next page, so a non-zero reply for the last page
                // stops with state DONE and no success notice.
                public void onPageUploaded(int pageNo, int status) {
                    if(status == 0) {
                        notifySuccess();
                    } else {
                        if(progressListener!=null) {
                            // The server's page number over chapterCount + 1: page 2 with 3
                            // chapters gives 0.5.
                            double progress = (double)(pageNo)/(book.getChapterCount()+1);
                            progressListener.onProgress(state, progress);
                        }
                        uploadPageAt(book, nextPageIndex, count);
                    }
                }
            };
            
            new PageUploader(context, userId, pageIndex+1, worksId, userHead, uploadUrl, testFlag, 
                    srcServerId, isEn, pageListener).startTask();
        }
	}
	
	/**
	 * Removes the draft record and stores DONE off the main thread, then reports full progress and
	 * shows the success toast from onPostExecute.
	 */
	private void notifySuccess() {
	    state = STATE_DONE;
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                dbManager.deleteEditorDraft(draftPath);
                dbManager.updateEditorUploadStatus(draftId, STATE_DONE);
                return true;
            }
            
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if(progressListener!=null) {
                    progressListener.onProgress(state, 1.0f);
                }
                showToast(context.getString(R.string.upload_success));
            }
            
        }.execute();
	}
	
	/**
	 * The Handler is built with no arguments, so it binds to the calling thread's Looper; callers
	 * must run on a thread that has one.
	 */
	private void showToast(final String msg) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }, TOAST_DELAY_MS);
	}
	
	/**
	 * Like notifySuccess but keeps the draft record: it stores FAILED and shows the toast before
	 * the final progress report.
	 */
	private void notifyFailure() {
	    state = STATE_FAILED;
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                dbManager.updateEditorUploadStatus(draftId, STATE_FAILED);
                return true;
            }
            
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                showToast(context.getString(R.string.upload_failed));

                if(progressListener!=null) {
                    progressListener.onProgress(state, 1.0f);
                }
            }
            
        }.execute();
	}
	
	public void markFinished() {
	    state = STATE_DONE;
	}
	
	/**
	 * One page upload: getRequestUrl sends the picture as a multipart request, and onDone hands
	 * the server's page number and status to the PageListener.
	 */
	class PageUploader extends BaseRequest {
        private int page;
        private String worksId;
        private int userId;
        private File userHead;
        private String uploadUrl;
        private String testFlag;
        private String srcServerId;
        private int isEn;
        private PageListener listener;
        private String key;
        
        public PageUploader(Context context, int userId, int page, String worksId, 
                File userHead, String uploadUrl, String testFlag, String srcServerId, 
                int isEn, PageListener listener) {
            super(context);
            this.page = page;
            this.worksId = worksId;
            this.userId = userId;
            this.userHead = userHead;
            this.uploadUrl = uploadUrl;
            this.testFlag = testFlag;
            this.srcServerId = srcServerId;
            this.isEn = isEn;
            this.listener = listener;
            // The key input joins userId, worksId and page as text, followed by a fixed suffix;
            // for example 12, "34" and page 2 give "12342" plus the suffix. This text is then
            // passed to FileNameGenerator.generator.
            key = FileNameGenerator.generator(this.userId + this.worksId + this.page + "UPLOAD_KEY_SALT");
        }
        
        @Override
        protected void onOk(Message msg) {
            super.onOk(msg);
            notifyFailure();
        }
        
        /**
         * A request error fails the whole publish instead of retrying the page.
         */
        @Override
        protected void onError(Message msg) {
            super.onError(msg);
            notifyFailure();
        }

        /**
         * Expects msg.obj to be the ResponseHolder built from the reply. Without a "data" object
         * the listener isn't called and the chain stops. The holder is cleared afterwards to drop
         * the response and JSON.
         */
        @Override
        protected void onDone(Message msg) {
            super.onDone(msg);
            
            ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;
            try {
                JSONObject json = holder.getJsonObject();
                if(json.has(ApiResponse.KEY_DATA)) {
                    JSONObject data = json.getJSONObject(ApiResponse.KEY_DATA);
                    int pageNo = (data.isNull("page")==true) ? 0 : data.getInt("page");
                    int status = (data.isNull("status")==true) ? 0 : data.getInt("status");
                    if(listener != null) {
                        listener.onPageUploaded(pageNo, status);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            holder.clear();
        }

        /**
         * Performs the upload itself and returns the reply text, or null when there is no picture
         * file. The picture goes in the "userhead" part. An ApiException passes through unchanged,
         * and other exceptions are wrapped in one.
         */
        @Override
        protected String getRequestUrl() throws ApiException {
            String reval = null;
            
            if( userHead != null) {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("ui", 0);
                    params.put("ui_id", 0);
                    params.put("userid", userId);
                    params.put("page", page);
                    params.put("works_id", worksId);
                    params.put("key", key);
                    params.put("test", testFlag);
                    params.put("src_server_id", srcServerId);
                    params.put("is_en", isEn);
                    Map<String, File> files = new HashMap<String, File>();
                    files.put("userhead", userHead);
                    
                    String str = sendMultipart(uploadUrl, params, files);
                    reval = str;
                    System.out.println("------mUrl:"+uploadUrl);
                    System.out.println("------str:"+str);
                } catch (Exception e) {
                    if (e instanceof ApiException) {
                        throw (ApiException) e;
                    }
                    throw ApiException.wrap(e);
                }
            }
            
            return reval;
        }

        @Override
        protected String parseResponse(String text, Message msg) throws ApiException {
            return parseJsonResponse(text, msg);
        }
        
    }

    public List<String> getPictures() {
        return pictures;
    }
    
    public void setPublishListener(PublishListener publishListener) {
        this.publishListener = publishListener;
    }
    
    /**
     * Deletes the original draft directory and its database entry on a background thread.
     */
    private void cleanupDraft() {
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {  
                EditorFileUtil.deleteRecursive(new File(draftPath));
                dbManager.deleteEditorDraft(draftPath);
                return true;
            }
        }.execute();

    }
    
    /**
     * Re-saves the draft under a name built from dataPath and draftPath, rewriting each bitmap and
     * text path with toFailedPath, and then removes the original draft. draftBitmaps and
     * draftTexts must be non-null, since both loops iterate them.
     */
    private void uploadEditorData() {
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {  
                
                String draftPath = EditorFileUtil.buildDraftPath(dataPath, SquarePublisher.this.draftPath);
                dbManager.saveEditorDraftName(draftPath, null, themeId);
                
                for(DraftInfo bitmapDraft : draftBitmaps) {
                    bitmapDraft.setPath(toFailedPath(bitmapDraft.getPath()));
                    bitmapDraft.setThumbPath(toFailedPath(bitmapDraft.getThumbPath()));
                    dbManager.saveEditorDraftBitmap(bitmapDraft);
                }
                
                for(EditorDraftText textDraft : draftTexts) {
                    textDraft.setPath(toFailedPath(textDraft.getPath()));
                    dbManager.saveEditorDraftText(textDraft);
                }
                return true;
            }
            
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                
                cleanupDraft();
                
                showToast(context.getString(R.string.upload_failed_2));
            }
            
        }.execute();
    }
    
    /**
     * Order matters: "publish" is replaced first, so "/x/publish/p.jpg" and "/x/drafts/p.jpg" both
     * become "/x/publish_fail/p.d". Replacing "drafts" first would let the "publish" step turn the
     * inserted text into "publish_fail_fail".
     */
    private String toFailedPath(String path) {
        return path.replace("publish", "publish_fail").replace("drafts", "publish_fail").replace(".jpg", ".d");
    }
    
    public static interface PublishListener {
        public void onSuccess();
        public void onFailure();
    }
    
    /**
     * page is the page number the server reports, and status 0 means the whole upload is done.
     */
    public static interface PageListener {
        public void onPageUploaded(int page, int status);
    }
    
    /**
     * status is one of the STATE_ values, and progress is a fraction of the work that reaches 1.0
     * at the end.
     */
    public static interface ProgressListener {
        public void onProgress(int status, double progress);
    }
}
