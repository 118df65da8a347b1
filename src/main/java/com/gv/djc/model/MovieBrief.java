/*
 * Plain holder for a movie's summary listing data: title, cover, subtitle, score, category,
 * people, status, tags, description, remark and page link.
 */
package com.gv.djc.model;

/**
 * Every field is a String that starts as null and is stored exactly as set; nothing is parsed,
 * trimmed or checked.
 */
public class MovieBrief {
    private String title;
    private String coverUrl;
    private String subtitle;
    private String updateTime;
    /**
     * score is text, so any numeric comparison or sorting has to parse it first.
     */
    private String score;
    private String category;
    private String director;
    /**
     * actors and tags are each one string; splitting them into parts is left to callers.
     */
    private String actors;
    private String status;
    private String tags;
    private String description;
    private String remark;
    /**
     * pageUrl is an unchecked string.
     */
    private String pageUrl;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getScore() {
        return this.score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDirector() {
        return this.director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActors() {
        return this.actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTags() {
        return this.tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPageUrl() {
        return this.pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
