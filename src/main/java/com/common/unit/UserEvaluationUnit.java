/*
 * One rating left by a user: icon, name, user level, given level, comment text and time. Every
 * field is a string, the levels included.
 */
package com.common.unit;

public class UserEvaluationUnit {
	private String icon;
	private String name;
	private String user_level;
	private String level;
	private String content;
	private String add_time;

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getUser_level() {
		return user_level;
	}

	public String getLevel() {
		return level;
	}

	public String getContent() {
		return content;
	}

	public String getAdd_time() {
		return add_time;
	}
}
