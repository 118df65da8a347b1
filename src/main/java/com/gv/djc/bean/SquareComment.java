/*
 * Comment page data: paging fields plus a list of comment entries, each carrying its own replies.
 * Each entry keeps a small display state for how many replies to show. setMore moves it from 0 to
 * 1 to 2 and stops there. getShowSize maps the state to 3 or 10 visible replies. isShowMore and
 * getMoreText drive a more button from that state and reply_count.
 */
package com.gv.djc.bean;

import java.text.SimpleDateFormat;
import java.util.List;

public class SquareComment {
    public int start;
    public int end;
    public int comment_num;
    public int bid;
    public int type;
    public List<SquareCommentInfo> data;

    public class SquareCommentInfo {
        /**
         * Reply caps: 3 while status is STATUS_0, 10 in STATUS_1 and STATUS_2.
         */
        public static final int MAX_SIZE_0 = 3;
        public static final int Max_SIZE_1 = 10;

        public static final int STATUS_0 = 0;
        public static final int STATUS_1 = 1;
        public static final int STATUS_2 = 2;

        private int status = STATUS_0;

        public int id;
        public int bookid;
        public String username;
        public int userid;
        public int support;
        public String content;
        public long creat_at;
        public int reply_count;
        public int user_type;
        public String head;
        public int floor_id;
        public int m_floor_id;
        public List<SquareCommentReply> reply;

        /**
         * Builds the floor label from m_floor_id, not floor_id.
         */
        public String getFloor() {
            return "第" + m_floor_id + "楼";
        }

        /**
         * creat_at is passed to SimpleDateFormat.format as epoch milliseconds; a new formatter is
         * built on every call.
         */
        public String getTime() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            return format.format(creat_at);
        }

        public List<SquareCommentReply> getReply() {
            return reply;
        }

        /**
         * Advances one step per call; STATUS_2 is terminal, so further calls leave it at 2.
         */
        public void setMore() {
            if (status == STATUS_0) {
                status = STATUS_1;
            } else if (status == STATUS_1) {
                status = STATUS_2;
            }
        }

        /**
         * Always false while reply is null, however large reply_count is. Example: reply_count 5
         * shows more at status 0 (5 > 3) but not at status 1 (5 <= 10).
         */
        public boolean isShowMore() {
            boolean isMore = false;
            if (reply != null) {
                if (status == STATUS_0) {
                    isMore = reply_count > MAX_SIZE_0 ? true : false;
                } else {
                    isMore = reply_count > Max_SIZE_1 ? true : false;
                }
            }

            return isMore;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Returns the same cap that isShowMore compares reply_count against for the current state.
         */
        public int getShowSize() {
            if (status == STATUS_0) {
                return MAX_SIZE_0;
            } else if (status == STATUS_1 || status == STATUS_2) {
                return Max_SIZE_1;
            } else {
                return 0;
            }
        }

        /**
         * STATUS_1 and every later state return the same text.
         */
        public String getMoreText() {
            if (status == STATUS_0) {
                return "查看更多";
            } else if (status == STATUS_1) {
                return "查看全部";
            } else {
                return "查看全部";
            }
        }
    }

    /**
     * A reply entry; target_floor_id is held as a String while floor_id is an int.
     */
    public class SquareCommentReply {
        public int bookid;
        public int user_type;
        public int support;
        public int id;
        public int userid;
        public int floor_id;
        public int reply_count;
        public String head;
        public String username;
        public long creat_at;
        public String content;
        public String target_username;
        public String target_floor_id;
        public int target_userid;

    }
}
