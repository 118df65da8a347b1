package com.gv.djc.widget;

/**
 * The progress spinner helper of ProgressAnimation under the name some screens use.
 */
public class ProgressHelper extends ProgressAnimation {
}
