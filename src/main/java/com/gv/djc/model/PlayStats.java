/*
 * Plain holder for playback statistics (views, likes, shares, play time, duration, source name and
 * link, and rank).
 */
package com.gv.djc.model;

/**
 * The counters default to 0 and the strings to null. Setters store values as given, with no range
 * checks, so a negative count or rank is kept.
 */
public class PlayStats {
    private int views;
    private int likes;
    private int shares;
    /**
     * playedAt is text and is not parsed here.
     */
    private String playedAt;
    private int duration;
    private String sourceName;
    /**
     * sourceUrl is an unchecked string.
     */
    private String sourceUrl;
    private int rank;

    public int getViews() {
        return this.views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getLikes() {
        return this.likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getShares() {
        return this.shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public String getPlayedAt() {
        return this.playedAt;
    }

    public void setPlayedAt(String playedAt) {
        this.playedAt = playedAt;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceUrl() {
        return this.sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
