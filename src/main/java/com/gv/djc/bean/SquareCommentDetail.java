/*
 * Holds private comment paging and status fields with no accessors; data is untyped.
 */
package com.gv.djc.bean;

public class SquareCommentDetail {

    private int start;
    private int end;
    private int comment_num;
    private Object data;
    private int cid;
    private int praised;
    private int bid;


}
