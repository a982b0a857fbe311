/*
 * Carries partner and earnings summary figures through getter and setter pairs, with no parsing or
 * validation.
 */
package com.common.unit;

public class PartnerInfoUnit {

	/**
	 * Earnings and counts are all strings, so any arithmetic or sorting needs the caller to parse
	 * them and to handle text that is not a number.
	 */
	private String earnings_yesterday;

	private String earnings_total;

	private String count_partner;

	private String count_little_friends;

	private String new_partner;

	private String new_little_friends;

	/**
	 * Leaves every field null; a value only appears after its setter runs.
	 */
	public PartnerInfoUnit() {

	}

	public String getEarnings_yesterday() {
		return earnings_yesterday;
	}

	public void setEarnings_yesterday(String earnings_yesterday) {
		this.earnings_yesterday = earnings_yesterday;
	}

	public String getEarnings_total() {
		return earnings_total;
	}

	public void setEarnings_total(String earnings_total) {
		this.earnings_total = earnings_total;
	}

	public String getCount_partner() {
		return count_partner;
	}

	public void setCount_partner(String count_partner) {
		this.count_partner = count_partner;
	}

	public String getCount_little_friends() {
		return count_little_friends;
	}

	public void setCount_little_friends(String count_little_friends) {
		this.count_little_friends = count_little_friends;
	}

	public String getNew_partner() {
		return new_partner;
	}

	public void setNew_partner(String new_partner) {
		this.new_partner = new_partner;
	}

	public String getNew_little_friends() {
		return new_little_friends;
	}

	public void setNew_little_friends(String new_little_friends) {
		this.new_little_friends = new_little_friends;
	}

}
