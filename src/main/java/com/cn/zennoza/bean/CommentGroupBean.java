/*
 * Read-only comment record: author name, avatar, text and reply time, all as strings, with no
 * setters.
 */
package com.cn.zennoza.bean;

public class CommentGroupBean {
	private String username;
	private String avatar;
	private String content;
	private String replytime;
	public String getUsername() {
		return username;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getContent() {
		return content;
	}
	public String getReplytime() {
		return replytime;
	}
}
