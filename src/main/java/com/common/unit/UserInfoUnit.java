/*
 * Profile summary of the signed-in user: name, counts, balance, statuses, star level, partner
 * count and icon. Every value is a string, numeric ones included, so callers must parse counts and
 * balance themselves. The same field names appear in LoginActivity's PROFILE_KEYS, which copies
 * them into user_info.
 */
package com.common.unit;

public class UserInfoUnit {
	private String name;
	private String count_capture;
	private String count_praise;
	private String balance;
	private String weixin_status;
	private String identification_status;
	private String work_status;
	private String star_level;
	private String promotion_status;
	private String count_partner;
	private String icon;

	public String getName() {
		return name;
	}

	public String getCount_capture() {
		return count_capture;
	}

	public String getCount_praise() {
		return count_praise;
	}

	public String getBalance() {
		return balance;
	}

	public String getWeixin_status() {
		return weixin_status;
	}

	public String getIdentification_status() {
		return identification_status;
	}

	public String getWork_status() {
		return work_status;
	}

	public String getStar_level() {
		return star_level;
	}

	public String getPromotion_status() {
		return promotion_status;
	}

	public String getCount_partner() {
		return count_partner;
	}

	public String getIcon() {
		return icon;
	}
}
