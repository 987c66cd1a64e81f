/*
 * Read-only novel list entry: id, title, description, small thumbnail, author and time as strings.
 * Serializable, so it can travel in Intent extras.
 */
package com.cn.zennoza.bean;

import java.io.Serializable;

public class NovelListBean implements Serializable {
	private String id;
	private String title;
	private String description;
	private String thumb_small;
	private String author;
	private String ctime;
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getThumb_small() {
		return thumb_small;
	}
	public String getAuthor() {
		return author;
	}
	public String getCtime() {
		return ctime;
	}
}
