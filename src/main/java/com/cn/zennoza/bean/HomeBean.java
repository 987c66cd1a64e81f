/*
 * Holds one home-screen item as fifteen String fields, each with a plain getter and setter, plus a
 * toString.
 */
package com.cn.zennoza.bean;

/**
 * The fields are declared in three separate groups, but all are plain Strings with no defaults,
 * checks or links between them.
 */
public class HomeBean {
	private String medium_url;
	private String id;
	private String original_url;
	private String title;
	private String activity_id;
	private String update_time;
	private String sound_id;
	private String data;
	private String information_cate_id;
	public String getMedium_url() {
		return medium_url;
	}
	public void setMedium_url(String medium_url) {
		this.medium_url = medium_url;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOriginal_url() {
		return original_url;
	}
	public void setOriginal_url(String original_url) {
		this.original_url = original_url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getActivity_id() {
		return activity_id;
	}
	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getSound_id() {
		return sound_id;
	}
	public void setSound_id(String sound_id) {
		this.sound_id = sound_id;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	
	/**
	 * Declared between accessor blocks, these fields behave like the earlier ones and stay null
	 * until set.
	 */
	private String fiction_id;
	private String ctime;
	private String url;
	
	
	
	
	public String getFiction_id() {
		return fiction_id;
	}
	public void setFiction_id(String fiction_id) {
		this.fiction_id = fiction_id;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getInformation_cate_id() {
		return information_cate_id;
	}
	public void setInformation_cate_id(String information_cate_id) {
		this.information_cate_id = information_cate_id;
	}
	public String getFiction_cate_id() {
		return fiction_cate_id;
	}
	public void setFiction_cate_id(String fiction_cate_id) {
		this.fiction_cate_id = fiction_cate_id;
	}
	public String getSound_cate_id() {
		return sound_cate_id;
	}
	public void setSound_cate_id(String sound_cate_id) {
		this.sound_cate_id = sound_cate_id;
	}
	public String getInformation_id() {
		return information_id;
	}
	public void setInformation_id(String information_id) {
		this.information_id = information_id;
	}
	/**
	 * Declared after their getters, which is legal in Java because field order does not limit use
	 * within methods.
	 */
	private String fiction_cate_id;
	private String sound_cate_id;
	private String information_id;
	/**
	 * Lists the fields in an order that differs from their declaration order: the category ids
	 * come before fiction_id, ctime and url. A null field prints as "null".
	 */
	@Override
	public String toString() {
		return "HomeBean [medium_url=" + medium_url + ", id=" + id
				+ ", original_url=" + original_url + ", title=" + title
				+ ", activity_id=" + activity_id + ", update_time="
				+ update_time + ", sound_id=" + sound_id + ", data=" + data
				+ ", information_cate_id=" + information_cate_id
				+ ", fiction_cate_id=" + fiction_cate_id + ", sound_cate_id="
				+ sound_cate_id + ", fiction_id=" + fiction_id + ", ctime="
				+ ctime + ", url=" + url + ", information_id=" + information_id
				+ "]";
	}
	
	
	
	
}
