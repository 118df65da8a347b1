package com.gv.djc.ui;

/**
 * Lock object for the fragment singletons: newInstance synchronizes on this class while it
 * creates the shared instance.
 */
final class FragmentLock {

	private FragmentLock() {
	}
}
