/*
 * Serializable record of one praise on a work: work id, user id, an event time as a long and a
 * head string, each with a getter and setter.
 */
package com.gv.djc.bean;

import java.io.Serializable;

public class WorkPraise implements Serializable {
    private int work_id;
    private int userid;
    /**
     * Stored as a long; no unit or format is applied in this class.
     */
    private long event_time;
    private String head;

    public int getWork_id() {
        return work_id;
    }

    public void setWork_id(int work_id) {
        this.work_id = work_id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public long getEvent_time() {
        return event_time;
    }

    public void setEvent_time(long event_time) {
        this.event_time = event_time;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
