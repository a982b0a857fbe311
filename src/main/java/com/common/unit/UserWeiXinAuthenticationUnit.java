/*
 * Holds a single status string with a getter.
 */
package com.common.unit;

public class UserWeiXinAuthenticationUnit {
	private String status;

	public String getStatus() {
		return status;
	}
}
