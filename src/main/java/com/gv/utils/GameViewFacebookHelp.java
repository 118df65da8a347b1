/*
 * Declares an empty class with no fields or methods.
 */
package com.gv.utils;

public class GameViewFacebookHelp {
}
