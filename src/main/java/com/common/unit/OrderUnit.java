/*
 * Holds one delivery order as plain data: shipper details, status, pickup point, a list of
 * destination entries, money and distance figures, and a set of time stamps, each read and written
 * through a getter and setter pair. Nothing here checks or converts values, and every setter
 * stores exactly what it is given, so the code that fills the object must keep related fields
 * consistent. Primitive fields read 0 or 0.0 until set, strings read null, and the destination
 * list starts empty rather than null.
 */
package com.common.unit;

import java.util.ArrayList;

public class OrderUnit {

	/**
	 * Integer key kept apart from the string id below; it stays 0 until setListid is called, so a
	 * 0 here cannot be told apart from an unset value.
	 */
	private int listid;

	private String id;

	private String type;

	private String user_shipper_icon;

	private String user_shipper_name;

	private String user_shipper_level;

	private int count_capture;//抢单意向次数

	private int count_renege;//成功悔取次数

	private int count_praise;//收到好评数

	private String order_number;

	/**
	 * Numeric status code kept apart from order_status_desc; setting one never updates the other,
	 * so callers that change the status must set both.
	 */
	private int order_status;

	private String order_status_desc;

	private String user_deliveryman_id;

	private String deliveryman_phone;

	private String from_phone;//发货人手机号

	private String from_address;//发货地址

	/**
	 * Pickup coordinates held as doubles; an order with no coordinates set reports 0.0 for both,
	 * which is also a valid point, so zero cannot be used to detect a missing location.
	 */
	private double from_lat;

	private double from_lng;

	/**
	 * One entry per destination; the constructor fills it with an empty list, so a freshly built
	 * order can be iterated or appended to without a null check.
	 */
	private ArrayList<OrderToAddressUnit> to_address_info;

	/**
	 * Stored as a string, not a boolean, so whatever text the source supplies is kept unchanged
	 * and callers compare it themselves.
	 */
	private String is_cod;

	private double cod;//物品价值

	private double insurance;//物品保价

	private double distance;//配送距离（公里）

	private double carriage;//配送费用

	private String goods_desc;//物品描述

	/**
	 * Held as an int while carriage is a double, so any fractional part of an expected amount is
	 * lost before it reaches this field.
	 */
	private int expect_carriage;

	private String remarks;//物品备注

	private String carriage_url;

	private int gap;

	private String time_desc;

	/**
	 * All time stamps in this class are strings and are never parsed here; ordering or comparing
	 * them is left to the caller.
	 */
	private String add_time;

	private String capture_time;

	private String freight_time;//提货时间

	private String sign_time;//配送完成时间

	private String evaluate_time;//发表评价时间

	/**
	 * Integer flag that sits alongside evaluate_time and evaluate_id; like the other fields, the
	 * three are set independently of each other.
	 */
	private int evaluate_status;//评价状态

	private String evaluate_id;

	private String shippertodeliver;

	private String tips;

	public OrderUnit() {
		to_address_info = new ArrayList<OrderToAddressUnit>();
	}

	public int getListid() {
		return listid;
	}

	public void setListid(int listid) {
		this.listid = listid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser_shipper_icon() {
		return user_shipper_icon;
	}

	public void setUser_shipper_icon(String user_shipper_icon) {
		this.user_shipper_icon = user_shipper_icon;
	}

	public String getUser_shipper_name() {
		return user_shipper_name;
	}

	public void setUser_shipper_name(String user_shipper_name) {
		this.user_shipper_name = user_shipper_name;
	}

	public String getUser_shipper_level() {
		return user_shipper_level;
	}

	public void setUser_shipper_level(String user_shipper_level) {
		this.user_shipper_level = user_shipper_level;
	}

	public int getCount_capture() {
		return count_capture;
	}

	public void setCount_capture(int count_capture) {
		this.count_capture = count_capture;
	}

	public int getCount_renege() {
		return count_renege;
	}

	public void setCount_renege(int count_renege) {
		this.count_renege = count_renege;
	}

	public int getCount_praise() {
		return count_praise;
	}

	public void setCount_praise(int count_praise) {
		this.count_praise = count_praise;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public int getOrder_status() {
		return order_status;
	}

	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	public String getOrder_status_desc() {
		return order_status_desc;
	}

	public void setOrder_status_desc(String order_status_desc) {
		this.order_status_desc = order_status_desc;
	}

	public String getUser_deliveryman_id() {
		return user_deliveryman_id;
	}

	public void setUser_deliveryman_id(String user_deliveryman_id) {
		this.user_deliveryman_id = user_deliveryman_id;
	}

	public String getDeliveryman_phone() {
		return deliveryman_phone;
	}

	public void setDeliveryman_phone(String deliveryman_phone) {
		this.deliveryman_phone = deliveryman_phone;
	}

	public String getFrom_phone() {
		return from_phone;
	}

	public void setFrom_phone(String from_phone) {
		this.from_phone = from_phone;
	}

	public String getFrom_address() {
		return from_address;
	}

	public void setFrom_address(String from_address) {
		this.from_address = from_address;
	}

	public double getFrom_lat() {
		return from_lat;
	}

	public void setFrom_lat(double from_lat) {
		this.from_lat = from_lat;
	}

	public double getFrom_lng() {
		return from_lng;
	}

	public void setFrom_lng(double from_lng) {
		this.from_lng = from_lng;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from the result changes this
	 * order's destinations directly.
	 */
	public ArrayList<OrderToAddressUnit> getTo_address_info() {
		return to_address_info;
	}

	/**
	 * Replaces the list reference with the one passed in; passing null makes later
	 * getTo_address_info calls return null, which loses the empty-list default from the
	 * constructor.
	 */
	public void setTo_address_info(ArrayList<OrderToAddressUnit> to_address_info) {
		this.to_address_info = to_address_info;
	}

	public String getIs_cod() {
		return is_cod;
	}

	public void setIs_cod(String is_cod) {
		this.is_cod = is_cod;
	}

	public double getCod() {
		return cod;
	}

	public void setCod(double cod) {
		this.cod = cod;
	}

	public double getInsurance() {
		return insurance;
	}

	public void setInsurance(double insurance) {
		this.insurance = insurance;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getCarriage() {
		return carriage;
	}

	public void setCarriage(double carriage) {
		this.carriage = carriage;
	}

	public String getGoods_desc() {
		return goods_desc;
	}

	public void setGoods_desc(String goods_desc) {
		this.goods_desc = goods_desc;
	}

	public int getExpect_carriage() {
		return expect_carriage;
	}

	public void setExpect_carriage(int expect_carriage) {
		this.expect_carriage = expect_carriage;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getCarriage_url() {
		return carriage_url;
	}

	public void setCarriage_url(String carriage_url) {
		this.carriage_url = carriage_url;
	}

	public int getGap() {
		return gap;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public String getTime_desc() {
		return time_desc;
	}

	public void setTime_desc(String time_desc) {
		this.time_desc = time_desc;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getCapture_time() {
		return capture_time;
	}

	public void setCapture_time(String capture_time) {
		this.capture_time = capture_time;
	}

	public String getFreight_time() {
		return freight_time;
	}

	public void setFreight_time(String freight_time) {
		this.freight_time = freight_time;
	}

	public String getSign_time() {
		return sign_time;
	}

	public void setSign_time(String sign_time) {
		this.sign_time = sign_time;
	}

	public String getEvaluate_time() {
		return evaluate_time;
	}

	public void setEvaluate_time(String evaluate_time) {
		this.evaluate_time = evaluate_time;
	}

	public int getEvaluate_status() {
		return evaluate_status;
	}

	public void setEvaluate_status(int evaluate_status) {
		this.evaluate_status = evaluate_status;
	}

	public String getEvaluate_id() {
		return evaluate_id;
	}

	public void setEvaluate_id(String evaluate_id) {
		this.evaluate_id = evaluate_id;
	}

	public String getShippertodeliver() {
		return shippertodeliver;
	}

	public void setShippertodeliver(String shippertodeliver) {
		this.shippertodeliver = shippertodeliver;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

}
