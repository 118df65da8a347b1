/*
 * Public-field holder for bid, coid, userid, two timestamps, favorite_num and push.
 */
package com.gv.djc.qcbean;

public class NovelAddCollect {
    public int bid;
    public int coid;
    public int userid;
    public long adddate;
    public long hit_time;
    public int favorite_num;
    public int push;
}
