/*
 * Read-only essay record with id, title, description and small thumbnail address, all strings.
 */
package com.cn.zennoza.bean;

public class EssayBean {
	private String id;
	private String title;
	private String description;
	private String thumb_small;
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
}
