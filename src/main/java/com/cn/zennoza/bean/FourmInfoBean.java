/*
 * Holds one forum topic record as twenty String fields, each with a plain getter and setter, plus
 * a toString that lists them all.
 */
package com.cn.zennoza.bean;

/**
 * Every field, counts and flags included, is stored as a String, so any numeric or boolean use
 * needs parsing by the caller.
 */
public class FourmInfoBean {
	/**
	 * No field has an initial value, so each getter returns null until its setter is called.
	 */
	private String uid;
	private String keywords;
	private String closecomment;
	private String updatetime;
	private String ord;
	private String favorites;
	private String avatar;
	private String node_id;
	private String lastreply;
	private String content;
	private String username;
	private String addtime;
	private String title;
	private String ruid;
	private String in_favorites;
	private String views;
	private String is_hidden;
	private String is_top;
	private String topic_id;
	private String comments;
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public String getClosecomment() {
		return closecomment;
	}
	public void setClosecomment(String closecomment) {
		this.closecomment = closecomment;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getOrd() {
		return ord;
	}
	public void setOrd(String ord) {
		this.ord = ord;
	}
	public String getFavorites() {
		return favorites;
	}
	public void setFavorites(String favorites) {
		this.favorites = favorites;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getNode_id() {
		return node_id;
	}
	public void setNode_id(String node_id) {
		this.node_id = node_id;
	}
	public String getLastreply() {
		return lastreply;
	}
	public void setLastreply(String lastreply) {
		this.lastreply = lastreply;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRuid() {
		return ruid;
	}
	public void setRuid(String ruid) {
		this.ruid = ruid;
	}
	public String getIn_favorites() {
		return in_favorites;
	}
	public void setIn_favorites(String in_favorites) {
		this.in_favorites = in_favorites;
	}
	public String getViews() {
		return views;
	}
	public void setViews(String views) {
		this.views = views;
	}
	public String getIs_hidden() {
		return is_hidden;
	}
	public void setIs_hidden(String is_hidden) {
		this.is_hidden = is_hidden;
	}
	public String getIs_top() {
		return is_top;
	}
	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}
	public String getTopic_id() {
		return topic_id;
	}
	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	/**
	 * Builds the text in field declaration order; a null field prints as "null", and the content
	 * field is included in full.
	 */
	@Override
	public String toString() {
		return "FourmInfoBean [uid=" + uid + ", keywords=" + keywords
				+ ", closecomment=" + closecomment + ", updatetime="
				+ updatetime + ", ord=" + ord + ", favorites=" + favorites
				+ ", avatar=" + avatar + ", node_id=" + node_id
				+ ", lastreply=" + lastreply + ", content=" + content
				+ ", username=" + username + ", addtime=" + addtime
				+ ", title=" + title + ", ruid=" + ruid + ", in_favorites="
				+ in_favorites + ", views=" + views + ", is_hidden="
				+ is_hidden + ", is_top=" + is_top + ", topic_id=" + topic_id
				+ ", comments=" + comments + "]";
	}
	
	
	
}
