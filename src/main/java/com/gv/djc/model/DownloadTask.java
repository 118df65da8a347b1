/*
 * Holds the state of one download: source and local paths, byte counts, a four-value status, a
 * page count and the view that shows it. The status changes only through setStatus, which
 * markComplete, pause, resume and reset call with fixed values without checking the current one,
 * so any transition is allowed. Progress is worked out from downloadedSize and totalSize when
 * asked for. The item view kept in viewState and displayView exclude each other: setting either
 * one to a non-null view clears the other.
 */
package com.gv.djc.model;

import android.view.View;

import java.util.List;

public class DownloadTask{

    public enum DownStatus {
        DownStatus_Wait,
        DownStatus_Downing,
        DownStatus_Pause,
        DownStatus_Complete
    }
    protected String fileName;
    protected String url;
    protected long totalSize = 0;
    protected long downloadedSize = 0;
    protected String localPath;
    protected String thumbUrl;
    protected String fileHash;
    /**
     * Owns the item view; getView and setView go through it rather than through a field here.
     */
    protected DownloadViewHolder viewState = new DownloadViewHolder();
    protected DownStatus status = DownStatus.DownStatus_Wait;
    protected int priority;
    protected int errorCode;
    protected int version;
    /**
     * Starts as the CDN base URL until setSavePath replaces it.
     */
    protected String savePath = AppUrls.CDN_BASE_URL;
    protected int sortOrder = 0;
    protected int lastPercent;
    protected List<ImageItem> children;
    
    protected int pages;
    protected View displayView;
    
    public boolean isNoError() {
    	return errorCode == 0;
    }
    
    public int getErrorCode() {
    	return errorCode;
    }
    
    public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

    public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	   public String getLocalPath() {
	        return localPath;
	    }

	    public void setLocalPath(String localPath) {
	        this.localPath = localPath;
	    }
	    
	    public String getUrl() {
	    	return url;
	    }
	    
	    public void setUrl(String url) {
			this.url = url;
		}
	    
	    public int getLastPercent() {
	    	return lastPercent;
	    }
	    
	    public void setLastPercent(int lastPercent) {
			this.lastPercent = lastPercent;
		}
	
    public boolean isComplete() {
        return status == DownStatus.DownStatus_Complete;
    }
    
    public boolean isWaiting() {
        return status == DownStatus.DownStatus_Wait;
    }
    
    public boolean isPaused() {
        return status == DownStatus.DownStatus_Pause;
    }
    
    public boolean isDownloading() {
        return status == DownStatus.DownStatus_Downing;
    }
    
    public void markComplete() {
        setStatus(DownStatus.DownStatus_Complete);
    }
    
    public void pause() {
        setStatus(DownStatus.DownStatus_Pause);
    }
    
    public void resume() {
        setStatus(DownStatus.DownStatus_Downing);
    }
    
    public void reset() {
        setStatus(DownStatus.DownStatus_Wait);
    }
    
    protected void setStatus(DownStatus status) {
        this.status = status;
    }
    
   
    
    public String getFileName() {
        return fileName;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public long getTotalSize() {
        return totalSize;
    }
    
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
    
    public long getDownloadedSize() {
        return downloadedSize;
    }
	
	/**
	 * Adds to the running byte count with no cap, so it can pass totalSize; setDownloadedSize
	 * overwrites it instead.
	 */
	public void addDownloadedSize(long value) {
		downloadedSize += value;
	}
    
    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
    
	/**
	 * Integer percentage, truncated: 150 of 400 bytes gives 15000/400 = 37. A zero total returns 0
	 * instead of dividing by zero. The result can exceed 100 when more bytes were counted than the
	 * total.
	 */
	public long getProgressPercent() {
		if(getTotalSize()==0) {
			return 0L;
		}
		return downloadedSize*100/getTotalSize();
	}

	public int getPages() {
		return pages;
	}

	/**
	 * Only raises the count: with pages at 5, setPages(3) is ignored and setPages(8) stores 8.
	 */
	public void setPages(int pages) {
		if(pages>=this.pages){
			this.pages = pages;
		}
	}
    
	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public View getView() {
		return viewState.getItemView();
	}
	
	/**
	 * Clearing the display view passes null back, which skips that setter's own clearing step, so
	 * the two setters don't call each other endlessly.
	 */
	public void setView(View view) {
		viewState.setItemView(view);
		if(view!=null) {
			setDisplayView((View)null);
		}
	}
	public DownloadViewHolder getViewState() {
		return viewState;
	}

	public View getDisplayView() {
		return displayView;
	}

	/**
	 * Mirror of setView: a non-null display view clears the item view, and the null passed back
	 * stops the recursion.
	 */
	public void setDisplayView(View displayView) {
		this.displayView = displayView;
		if(this.displayView!=null) {
			setView((View)null);
		}
	}

	public List<ImageItem> getChildren() {
		return children;
	}

	public void setChildren(List<ImageItem> children) {
		this.children = children;
	}


	public String getSavePath() {
		return savePath;
	}


	/**
	 * Stores a new String copy; a null argument throws NullPointerException from the String
	 * constructor.
	 */
	public void setSavePath(String savePath) {
		this.savePath = new String(savePath);
	}


	public int getSortOrder() {
		return sortOrder;
	}


	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

}
