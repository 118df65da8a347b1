/*
 * Serializable page of theme entries with paging fields, a cdn string and a userid.
 */
package com.gv.djc.bean;

import java.io.Serializable;
import java.util.List;

public class SquareTheme implements Serializable {


    public int start;
    public int end;
    public int home;
    public int userid;
    public String cdn;
    public List<ThemeData> data;

    /**
     * Non-static inner class, so each ThemeData holds a reference to its enclosing SquareTheme,
     * and serializing an entry writes that outer object too.
     */
    public class ThemeData implements Serializable {
        public int id;
        public int userid;
        public String nickname;
        public long create_time;
        public String labelname;
        public String label_id;
        public int bookid;
        public String title;
        public String thumb;
        public int book_type;
        public int work_num;
        public String head;

    }
}
