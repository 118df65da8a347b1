package com.gv.djc.qcbean;

/**
 * Plain holder pairing a book id and coid with an update time. No checks.
 */
public class NovelUpdateTimeInfo {
    private int bookid;
    private int coid;
    private long updatetime;
    /**
     * @return the bookid
     */
    public int getBookid() {
        return bookid;
    }
    /**
     * @param bookid the bookid to set
     */
    public void setBookid(int bookid) {
        this.bookid = bookid;
    }
    /**
     * @return the coid
     */
    public int getCoid() {
        return coid;
    }
    /**
     * @param coid the coid to set
     */
    public void setCoid(int coid) {
        this.coid = coid;
    }
    /**
     * @return the updatetime
     */
    public long getUpdatetime() {
        return updatetime;
    }
    /**
     * @param updatetime the updatetime to set
     */
    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    
}
