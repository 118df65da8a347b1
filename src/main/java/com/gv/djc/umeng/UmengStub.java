/*
 * Declares an empty public class with no fields or methods.
 */
package com.gv.djc.umeng;

public class UmengStub {
}
