/*
 * Public-field holder carrying only a favorite_num count and a userid.
 */
package com.gv.djc.qcbean;

public class NovelDeleteCollect {
    public int favorite_num;
    public int userid;
}
