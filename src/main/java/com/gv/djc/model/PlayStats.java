package com.gv.djc.model;

/**
 * Numbers default to 0 rather than a "not set" marker, so a fresh object reads as zero views,
 * likes and shares.
 */
public class PlayStats {
    private int views;
    private int likes;
    private int shares;
    /**
     * A plain string, unlike the long timestamps in PlayHistory, stored as given.
     */
    private String playedAt;
    private int duration;
    private String sourceName;
    private String sourceUrl;
    private int rank;

    public int getViews() {
        return this.views;
    }

    public void setViews(int i) {
        this.views = i;
    }

    public int getLikes() {
        return this.likes;
    }

    public void setLikes(int i) {
        this.likes = i;
    }

    public int getShares() {
        return this.shares;
    }

    public void setShares(int i) {
        this.shares = i;
    }

    public String getPlayedAt() {
        return this.playedAt;
    }

    public void setPlayedAt(String str) {
        this.playedAt = str;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int i) {
        this.duration = i;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public void setSourceName(String str) {
        this.sourceName = str;
    }

    public String getSourceUrl() {
        return this.sourceUrl;
    }

    public void setSourceUrl(String str) {
        this.sourceUrl = str;
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(int i) {
        this.rank = i;
    }
}
