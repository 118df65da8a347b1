package com.gv.djc.model;

/**
 * The same record as BookMatch, under the name the tag search uses.
 */
public class HistoryItem extends BookMatch {


}
