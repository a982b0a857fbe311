/*
 * One delivery destination: recipient name, phone and address, coordinates as doubles, plus
 * is_sign and sn kept as text. The class offers only getters, so values can't be changed through
 * it.
 */
package com.common.unit;

public class OrderToAddressUnit {
	private String to_name;
	private String to_phone;
	private String to_address;
	private double to_lat;
	private double to_lng;
	private String is_sign;
	private String sn;

	public String getTo_name() {
		return to_name;
	}

	public String getTo_phone() {
		return to_phone;
	}

	public String getTo_address() {
		return to_address;
	}

	public double getTo_lat() {
		return to_lat;
	}

	public double getTo_lng() {
		return to_lng;
	}

	public String getIs_sign() {
		return is_sign;
	}

	public String getSn() {
		return sn;
	}
}
