/*
 * Read-only nickname and content; only reflection can set them.
 */
package com.cn.zennoza.bean;

public class CommentChlidBean {
	private String nickname;
	private String content;
	public String getNickname() {
		return nickname;
	}
	public String getContent() {
		return content;
	}
}
