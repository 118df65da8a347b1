/*
 * Holds a list of NovelReadhistory entries in data, read and replaced through its getter and
 * setter.
 */
package com.gv.djc.qcbean;

import java.util.List;

public class NovelReadhistoryInfo {
    private List<NovelReadhistory> data;

    public List<NovelReadhistory> getData() {
        return data;
    }

    public void setData(List<NovelReadhistory> data) {
        this.data = data;
    }
}
