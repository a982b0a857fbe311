/*
 * One balance record: title, type and time as text, with the amount as a double.
 */
package com.common.unit;

public class MyMoneyUnit {
	private String title;
	private double amount;
	private String type;
	private String add_time;

	public String getTitle() {
		return title;
	}

	public double getAmount() {
		return amount;
	}

	public String getType() {
		return type;
	}

	public String getAdd_time() {
		return add_time;
	}
}
