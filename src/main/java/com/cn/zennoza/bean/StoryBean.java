/*
 * Read-only story record with id, title and description.
 */
package com.cn.zennoza.bean;

public class StoryBean {
	private String id;
	private String title;
	private String description;
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
}
