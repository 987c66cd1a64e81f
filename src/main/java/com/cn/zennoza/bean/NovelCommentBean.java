/*
 * Read-only comment on a novel: commenter avatar and nickname, pid_name, text and time, all
 * strings with no setters.
 */
package com.cn.zennoza.bean;

public class NovelCommentBean {
	private String id;
	private String avatar;
	private String nickname;
	private String pid_name;
	private String content;
	private String ctime;
	public String getId() {
		return id;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPid_name() {
		return pid_name;
	}
	public String getContent() {
		return content;
	}
	public String getCtime() {
		return ctime;
	}
}
