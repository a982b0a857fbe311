/*
 * One entry in a partner or friend list: name, add time, a new-entry marker and an icon, all
 * strings.
 */
package com.common.unit;

public class PartnerAndLittleFriendsUnit {
	private String name;
	private String add_time;
	private String new_partnerorlittlefriend;
	private String icon;

	public String getName() {
		return name;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getNew_partnerorlittlefriend() {
		return new_partnerorlittlefriend;
	}

	public String getIcon() {
		return icon;
	}
}
