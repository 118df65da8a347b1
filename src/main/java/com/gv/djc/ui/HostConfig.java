/*
 * Holds one public, mutable host name that starts with a fixed default value.
 */
package com.gv.djc.ui;

public class HostConfig {
	public String host = "files.test.example";
}
