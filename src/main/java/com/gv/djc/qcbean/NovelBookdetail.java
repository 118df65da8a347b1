package com.gv.djc.qcbean;

/**
 * The same search-result page as NovelBookCategroyObj (data, start, end), under the name the
 * novel search reads it by.
 */
public class NovelBookdetail extends NovelBookCategroyObj {
}
