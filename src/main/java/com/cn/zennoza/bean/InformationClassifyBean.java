/*
 * Serializable holder of a classification's id, title and type strings, so it can travel in Intent
 * extras or Bundles; the setters do no checks.
 */
package com.cn.zennoza.bean;

import java.io.Serializable;

public class InformationClassifyBean implements Serializable {
	private String id;
	private String title;
	private String type;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
