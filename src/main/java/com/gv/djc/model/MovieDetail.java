/*
 * Plain holder for a movie's detail page data: name, poster, people, year, region, genre,
 * language, status, update time, tags, summary and link.
 */
package com.gv.djc.model;

/**
 * Every field is a String that starts as null and is stored as given, with no parsing or
 * validation.
 */
public class MovieDetail {
    private String name;
    private String poster;
    private String director;
    /**
     * actors and tags are each a single string and are not split here.
     */
    private String actors;
    /**
     * year and updateTime are text, so date logic has to parse them first.
     */
    private String year;
    private String region;
    private String genre;
    private String language;
    private String status;
    private String updateTime;
    private String tags;
    private String summary;
    /**
     * link and poster are unchecked strings.
     */
    private String link;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPoster() {
        return this.poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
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

    public String getYear() {
        return this.year;
    }

    public void setYear(String year) {
        this.year = year;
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

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getTags() {
        return this.tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
