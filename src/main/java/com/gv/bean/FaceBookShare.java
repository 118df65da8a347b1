package com.gv.bean;

/**
 * The five Facebook link-share fields; GameViewFacebookSupport fills one and hands the fields to
 * ShareActivity as intent extras (ShareActivity keeps its own private copy of this shape).
 */
public class FaceBookShare {

    public String name;
    public String caption;
    public String description;
    public String link;
    public String picture;

    public void setName(String name) {
        this.name = name;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    @Override
    public String toString() {
        return "FaceBookShare [name=" + name + ", caption=" + caption
                + ", description=" + description + ", link=" + link
                + ", picture=" + picture + "]";
    }
}
