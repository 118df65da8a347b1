package com.gv.djc.qcbean;

import java.util.List;

/**
 * Public fields set directly; data holds the related novel details.
 */
public class NovelOtherInfo {
	public int bid;// 当前小说id
	public int start;// 网络请求，从此开始
	public int end;// 网络请求，在此结束
	public int userid;// 用户id
	public int more;// 数量
	public int type;// 所属模块
	public List<NovelDetailInfo> data;
}
