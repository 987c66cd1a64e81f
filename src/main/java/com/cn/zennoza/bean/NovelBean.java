/*
 * Read-only novel record; both novel list adapters show its title.
 */
package com.cn.zennoza.bean;

public class NovelBean {
	private String id;
	private String title;
	private String author;
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getAuthor() {
		return author;
	}
}
