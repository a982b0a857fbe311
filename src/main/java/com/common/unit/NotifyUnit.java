/*
 * One notice: id, title, time and body text, all strings, exposed only through getters.
 */
package com.common.unit;

public class NotifyUnit {
	private String id;
	private String title;
	private String add_time;
	private String content;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getContent() {
		return content;
	}
}
