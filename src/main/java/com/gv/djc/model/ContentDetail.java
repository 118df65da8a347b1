/*
 * Plain holder for a content item's title, author, summary, links, release date, region, genre,
 * image and an extra field.
 */
package com.gv.djc.model;

/**
 * No parsing or validation happens here. releaseDate is kept as text exactly as set, and every
 * field is null until its setter runs.
 */
public class ContentDetail {
    private String title;
    private String author;
    private String summary;
    private String shareUrl;
    private String releaseDate;
    private String region;
    private String genre;
    /**
     * playUrl, shareUrl and imageUrl are stored as plain strings; nothing checks that they are
     * valid URLs.
     */
    private String playUrl;
    private String imageUrl;
    /**
     * extra is free text with no structure enforced by this class.
     */
    private String extra;

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReleaseDate() {
        return this.releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getRegion() {
        return this.region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getGenre() {
        return this.genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPlayUrl() {
        return this.playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
