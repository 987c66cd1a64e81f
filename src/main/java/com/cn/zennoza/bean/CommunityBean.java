/*
 * Read-only post record; CommunityListAdapter shows its title, description and username, and its
 * subclasses share that display.
 */
package com.cn.zennoza.bean;

public class CommunityBean {
	private String topic_id;
	private String title;
	private String description;
	private String img;
	private String username;
	public String getTopic_id() {
		return topic_id;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getImg() {
		return img;
	}
	public String getUsername() {
		return username;
	}
}
