/*
 * Plain holder for a download's file name, path and numeric progress fields.
 */
package com.gv.djc.model;

public class DownloadProgress {
    private String fileName;
    private String filePath;
    /**
     * The numbers start at -1 rather than 0, so a value never set reads as -1 and can be told
     * apart from a reported 0.
     */
    private int total = -1;
    private int offset = -1;
    private int length = -1;
    private int progress = -1;

    /**
     * Stored as given; nothing here relates progress to total, offset or length or keeps it in
     * range.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return this.length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
