/*
 * An activity subclass with no members; it adds nothing to BaseActivity.
 */
package com.gv.djc.ui;

public class PlaceholderFragment extends BaseActivity {
}
