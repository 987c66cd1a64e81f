/*
 * Read-only chapter record whose part, sort order and time are all strings; Serializable, so it
 * can be put into Intent extras or Bundles.
 */
package com.cn.zennoza.bean;

import java.io.Serializable;

public class NovelChapterBean implements Serializable {
	private String id;
	private String pid;
	private String title;
	private String cn_part;
	private String cn_sort;
	private String ctime;
	public String getId() {
		return id;
	}
	public String getPid() {
		return pid;
	}
	public String getTitle() {
		return title;
	}
	public String getCn_part() {
		return cn_part;
	}
	public String getCn_sort() {
		return cn_sort;
	}
	public String getCtime() {
		return ctime;
	}
}
