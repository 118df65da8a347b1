/*
 * Public-field holder for a list of BookImageBean pages plus id, start, end, userid and src_host.
 */
package com.gv.djc.qcbean;

import java.util.List;

public class NovelDetailPic {

    public List<BookImageBean> data;
    public int id;
    public int start;
    public int end;
    public int userid;
    public String src_host;
}
