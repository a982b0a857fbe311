/*
 * One verification record: car type, add time, status and explanation text, all strings, read
 * through getters only.
 */
package com.common.unit;

public class UserAuthenticationUnit {
	private String car_type;
	private String add_time;
	private String status;
	private String explain;

	public String getCar_type() {
		return car_type;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getStatus() {
		return status;
	}

	public String getExplain() {
		return explain;
	}
}
