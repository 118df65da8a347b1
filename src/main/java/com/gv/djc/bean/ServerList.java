/*
 * Serializable holder for two strings and a source id (out, cdn, src_id), set and read through
 * getters and setters; SquareDetialInfo keeps one as its src_server_list.
 */
package com.gv.djc.bean;

import java.io.Serializable;

public class ServerList implements Serializable {
    private String out;
    private String cdn;
    private int src_id;


    public String getOut() {
        return out;
    }

    public void setOut(String out) {
        this.out = out;
    }

    public int getSrc_id() {
        return src_id;
    }

    public void setSrc_id(int src_id) {
        this.src_id = src_id;
    }

    public String getCdn() {
        return cdn;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }
}
