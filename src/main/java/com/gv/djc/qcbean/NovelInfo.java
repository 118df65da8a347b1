/*
 * Wraps a NovelDetailInfo with its collect flag; getCollect is true only when collect is 1.
 */
package com.gv.djc.qcbean;

public class NovelInfo {
	public NovelDetailInfo data;
	public int collect;
	public String label_src_host;// 标签的域名。

	public boolean getCollect() {
		return collect == 1 ? true : false;
	}

}
