/*
 * One order row: a numeric id plus capture time, status, and from and to addresses, all held as
 * strings and read only through getters.
 */
package com.common.unit;

public class MyOrderUnit {
	private int id;
	private String capture_time;
	private String from_address;
	private String order_status;
	private String to_address;

	public int getId() {
		return id;
	}

	public String getCapture_time() {
		return capture_time;
	}

	public String getFrom_address() {
		return from_address;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getTo_address() {
		return to_address;
	}
}
