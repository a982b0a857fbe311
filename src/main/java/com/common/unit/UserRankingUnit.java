/*
 * One ranking row: rank, name, order count and amount, each held as text.
 */
package com.common.unit;

public class UserRankingUnit {
	private String rank;
	private String name;
	private String orderCount;
	private String amount;

	public String getRank() {
		return rank;
	}

	public String getName() {
		return name;
	}

	public String getOrderCount() {
		return orderCount;
	}

	public String getAmount() {
		return amount;
	}
}
