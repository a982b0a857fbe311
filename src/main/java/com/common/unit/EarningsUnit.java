/*
 * Read-only holder for one earnings entry: an amount and an add time, both kept as text.
 */
package com.common.unit;

public class EarningsUnit {
	private String amount;
	private String add_time;

	public String getAmount() {
		return amount;
	}

	public String getAdd_time() {
		return add_time;
	}
}
