/*
 * Records playback state for one item: position, duration, url, title, timing, episode, media type
 * and quality. copyFrom fills some fields from a Book2 and stamps the time, and isExpired compares
 * updateTime against expireTime.
 */
package com.gv.djc.model;

public class PlayHistory {
    protected int position;
    protected int duration;
    protected String url;
    protected String title;
    protected long startTime;
    protected long updateTime;
    protected long expireTime;
    protected int episode;
    protected int mediaType;
    protected int quality;

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public int getEpisode() {
        return this.episode;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return this.quality;
    }

    /**
     * Maps Book2 fields as follows: bookId goes into position, title into url, thumb into title
     * and extraFlag into episode. Duration, updateTime, mediaType and quality are left as they
     * were.
     */
    public void copyFrom(Book2 book2) {
        setPosition(book2.getBookId());
        setUrl(book2.getTitle());
        String thumb = book2.getThumb();
        if (thumb != null) {
            // keep only the part starting at the http:// address, if any
            int indexOf = thumb.indexOf("http://");
            setTitle(indexOf != -1 ? new String(thumb.substring(indexOf)) : new String(thumb));
        }
        long currentTimeMillis = System.currentTimeMillis();
        setStartTime(currentTimeMillis);
        setEpisode(book2.getExtraFlag());
        // startTime and expireTime get the same instant.
        setExpireTime(currentTimeMillis);
    }

    /**
     * Strictly greater: with expireTime 5000, an updateTime of 6000 counts as expired and 5000
     * does not.
     */
    public boolean isExpired() {
        return this.updateTime > this.expireTime;
    }
}
