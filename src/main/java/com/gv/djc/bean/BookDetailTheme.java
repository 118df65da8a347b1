package com.gv.djc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so it can be written out with its fields; same_theme holds the serializable
 * inner ThemeData type.
 */
public class BookDetailTheme implements Serializable{
    public String cdn;
    public List<ThemeData> same_theme;

    /**
     * Non-static inner class: each ThemeData keeps a reference to its enclosing BookDetailTheme.
     */
    public class ThemeData implements Serializable{
        public int id;
        public String labelname;
        public String label_id;
        public int bookid;
        public String title;
        public String thumb;
        public int book_type;
        public int work_num;
    }
}
