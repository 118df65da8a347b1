package com.gv.djc.qcbean;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class ChangeSexinfo {


}
