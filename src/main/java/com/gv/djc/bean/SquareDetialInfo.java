/*
 * Serializable detail record for one work: its info block, picture, tag and praise lists, several
 * int flags, related theme entries and source server data, all exposed through getters and
 * setters. The getters return the stored list references themselves, so a caller that modifies a
 * returned list changes this object.
 */
package com.gv.djc.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SquareDetialInfo implements Serializable {
    private String cdn;
    private String theme;
    private int works_id;
    private int userid;
    /**
     * Main info block, typed as SquareNewstInfo.
     */
    private SquareNewstInfo work_info;
    /**
     * These three use the concrete ArrayList type rather than List, so their setters need
     * ArrayList arguments.
     */
    private ArrayList<WorkPic> work_pic;
    private ArrayList<WorkTag> work_tag;
    private ArrayList<WorkPraise> work_praise;
    /**
     * praised, taged, collected and mine are plain ints; this class converts none of them to
     * boolean.
     */
    private int praised;
    private int taged;
    private int collected;
    private int mine;
    private int taghit;
    /**
     * Reuses SquareTheme's inner ThemeData, not BookDetailTheme's ThemeData of the same name; the
     * two have different fields.
     */
    private List<SquareTheme.ThemeData> same_theme;

    /**
     * src_server_id and src_server_list are independent fields; nothing here keeps the id in step
     * with the list's src_id.
     */
    private int src_server_id;
    private ServerList src_server_list;

    public List<SquareTheme.ThemeData> getSame_theme() {
        return same_theme;
    }

    public void setSame_theme(List<SquareTheme.ThemeData> same_theme) {
        this.same_theme = same_theme;
    }

    public String getCdn() {
        return cdn;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getWorks_id() {
        return works_id;
    }

    public void setWorks_id(int works_id) {
        this.works_id = works_id;
    }

    public SquareNewstInfo getWork_info() {
        return work_info;
    }

    public void setWork_info(SquareNewstInfo work_info) {
        this.work_info = work_info;
    }

    public ArrayList<WorkPic> getWork_pic() {
        return work_pic;
    }

    public void setWork_pic(ArrayList<WorkPic> work_pic) {
        this.work_pic = work_pic;
    }

    public ArrayList<WorkPraise> getWork_praise() {
        return work_praise;
    }

    public void setWork_praise(ArrayList<WorkPraise> work_praise) {
        this.work_praise = work_praise;
    }

    public ArrayList<WorkTag> getWork_tag() {
        return work_tag;
    }

    public void setWork_tag(ArrayList<WorkTag> work_tag) {
        this.work_tag = work_tag;
    }

    public int getPraised() {
        return praised;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    public int getTaged() {
        return taged;
    }

    public void setTaged(int taged) {
        this.taged = taged;
    }

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public int getMine() {
        return mine;
    }

    public void setMine(int mine) {
        this.mine = mine;
    }

    public int getTaghit() {
        return taghit;
    }

    public void setTaghit(int taghit) {
        this.taghit = taghit;
    }

    public int getSrc_server_id() {
        return src_server_id;
    }

    public void setSrc_server_id(int src_server_id) {
        this.src_server_id = src_server_id;
    }

    public ServerList getSrc_server_list() {
        return src_server_list;
    }

    public void setSrc_server_list(ServerList src_server_list) {
        this.src_server_list = src_server_list;
    }

}
