/*
 * Empty class: it declares no fields, methods or constructors.
 */
package com.gv.djc.bean;

public class SquareGodAttr {
}
