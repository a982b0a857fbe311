/*
 * Stand-in for the app's API server (the real one can't be had here): answers the mods of
 * shared/API.md on 127.0.0.1 from state that it keeps, seeded from stubs/seed.json.
 */
package com.peldevel.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Nothing here persists: each shared() call reloads seed.json and drops pending codes and unpaid
 * pay orders, and the port is whatever the system picks, passed to the app only through the
 * app.server property.
 */
public class ApiServer {
	public static class ApiError extends Exception {
		public ApiError(String message) {
			super(message);
		}
	}

	/** A page of a list: the rows, and the next page number (-1 = no more pages). */
	static class Page {
		final JsonArray rows = new JsonArray();
		int next = -1;

		Page(JsonArray all, Map<String, String> p) {
			int page = Integer.parseInt(p.get("page"));
			int size = Integer.parseInt(p.get("size"));
			for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
				rows.add(all.get(i));
			}
			if ((page + 1) * size < all.size()) {
				next = page + 1;
			}
		}
	}

	/** An answer in the older service's own shape, sent as it is. */
	static class Raw {
		final JsonObject answer;

		Raw(JsonObject answer) {
			this.answer = answer;
		}
	}

	interface Mod {
		Object handle(Map<String, String> p) throws ApiError;
	}

	private static ApiServer shared;
	private final HttpServer http;
	private final Map<String, Mod> mods = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final Gson gson = new Gson();
	/** The state, as seeded and changed by the calls. */
	public JsonObject data;
	/** The verify code last sent to each phone: {sn, code}. */
	private final Map<String, String[]> codes = new HashMap<>();
	/** WeChat Pay orders not yet paid: what each prepay id's payment does once WeChat says it is paid. */
	private final Map<String, Runnable> unpaid = new HashMap<>();
	/** The text of the last SMS that the server would have sent. */
	public volatile String lastSms;

	/** One server for the whole run, with its state seeded anew. */
	public static synchronized ApiServer shared() throws IOException {
		if (shared == null) {
			shared = new ApiServer();
			System.setProperty("app.server", shared.url());
		}
		shared.reset();
		return shared;
	}

	public ApiServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
		registerMods();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public synchronized void reset() throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		codes.clear();
		unpaid.clear();
		for (JsonElement e : data.getAsJsonArray("orders")) {
			JsonObject order = e.getAsJsonObject();
			// Every open order's grab countdown restarts at each reset, since posted_at is set to
			// the reset time rather than kept from the seed.
			if (OPEN.equals(order.get("order_status_desc").getAsString())) {
				order.addProperty("posted_at", System.currentTimeMillis());
			}
		}
	}

	private void registerMods() {
		mods.put("AppVersion/GetVerifyCode", p -> {
			JsonObject v = data.getAsJsonObject("version").deepCopy();
			v.addProperty("verUrl", url() + v.get("verUrl").getAsString());
			return v;
		});
		mods.put("User/Login", p -> {
			JsonObject user = userByName(p.get("username"));
			if (user == null || !user.get("pwd").getAsString().equals(p.get("pwd"))) {
				throw new ApiError("用户名或密码错误");
			}
			user.addProperty("ticket", UUID.randomUUID().toString());
			return profile(user);
		});
		mods.put("Common/GetNotifyList", p -> {
			userByTicket(p.get("ticket"));
			JsonArray rows = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("notices")) {
				JsonObject row = e.getAsJsonObject().deepCopy();
				row.remove("content");
				rows.add(row);
			}
			return new Page(rows, p);
		});
		mods.put("Common/GetNotifyRow", p -> {
			JsonObject user = userByTicket(p.get("ticket"));
			for (JsonElement e : data.getAsJsonArray("notices")) {
				if (e.getAsJsonObject().get("id").getAsString().equals(p.get("id"))) {
					if (!user.has("read_notices")) {
						user.add("read_notices", new JsonArray());
					}
					user.getAsJsonArray("read_notices").add(e.getAsJsonObject().get("id"));
					return e;
				}
			}
			throw new ApiError("该通知不存在");
		});
		mods.put("User/GetWeekRankingList", p -> {
			userByTicket(p.get("ticket"));
			return new Page(data.getAsJsonArray("week_ranking"), p);
		});
		mods.put("User/GetMonthRankingList", p -> {
			userByTicket(p.get("ticket"));
			return new Page(data.getAsJsonArray("month_ranking"), p);
		});
		mods.put("User/GetUserInfo", p -> profile(userByTicket(p.get("ticket"))));
		mods.put("Account/GetMoneyList", p -> new Page(userByTicket(p.get("ticket")).getAsJsonArray("money"), p));
		mods.put("Account/WithdrawDeposi", p -> {
			JsonObject user = userByTicket(p.get("ticket"));
			double amount = Double.parseDouble(p.get("amount"));
			double balance = user.get("balance").getAsDouble();
			if (amount <= 0 || amount > balance) {
				throw new ApiError("余额不足，无法提现");
			}
			user.addProperty("balance", String.format("%.2f", balance - amount));
			addMoney(user, "提现", amount, "支出");
			return true;
		});
		mods.put("Account/SetMoneyIn", p -> {
			JsonObject user = userByTicket(p.get("ticket"));
			return payRequest(p.get("amount"), () -> {
				double amount = Double.parseDouble(p.get("amount"));
				user.addProperty("balance", String.format("%.2f", user.get("balance").getAsDouble() + amount));
				addMoney(user, "充值", amount, "收入");
			});
		});
		mods.put("User/SetWeiXinAuthentication", p -> {
			JsonObject user = userByTicket(p.get("ticket"));
			return payRequest(p.get("amount"), () -> {
				user.addProperty("weixin_account", p.get("account"));
				user.addProperty("weixin_name", p.get("name"));
				user.addProperty("weixin_status", "3");
			});
		});
		mods.put("User/GetWeiXinAuthentication", p -> {
			JsonObject v = new JsonObject();
			v.add("status", userByTicket(p.get("ticket")).get("weixin_status"));
			return v;
		});
		mods.put("User/GetMyPartnerInfo", p -> {
			JsonObject user = userByTicket(p.get("ticket"));
			double total = 0;
			for (JsonElement e : user.getAsJsonArray("earnings")) {
				total += e.getAsJsonObject().get("amount").getAsDouble();
			}
			JsonObject v = new JsonObject();
			v.add("earnings_yesterday", user.get("earnings_yesterday"));
			v.addProperty("earnings_total", String.format("%.2f", total));
			v.addProperty("count_partner", Integer.toString(user.getAsJsonArray("partners").size()));
			v.addProperty("count_little_friends", Integer.toString(user.getAsJsonArray("little_friends").size()));
			v.addProperty("new_partner", anyNew(user.getAsJsonArray("partners")));
			v.addProperty("new_little_friends", anyNew(user.getAsJsonArray("little_friends")));
			return v;
		});
		mods.put("User/GetPartnerInfo", p -> new Page(userByTicket(p.get("ticket")).getAsJsonArray("partners"), p));
		mods.put("User/GetLittleFriendsInfo", p -> new Page(userByTicket(p.get("ticket")).getAsJsonArray("little_friends"), p));
		mods.put("User/GetEarningsList", p -> new Page(userByTicket(p.get("ticket")).getAsJsonArray("earnings"), p));
		mods.put("User/GetAuthenticationStatus",
				p -> Integer.parseInt(userByTicket(p.get("ticket")).get("identification_status").getAsString()));
		mods.put("Order/IsCaptureOrder", p -> orderInHand(userByTicket(p.get("ticket"))) == null);
		mods.put("Order/GetOrderRow", p -> {
			userByTicket(p.get("ticket"));
			return orderView(order(p.get("id")));
		});
		mods.put("Order/GetOrderStatus", p -> {
			userByTicket(p.get("ticket"));
			return order(p.get("id")).get("order_status").getAsInt();
		});
		mods.put("Order/SetCapture", p -> {
			JsonObject user = userByTicket(p.get("ticket"));
			JsonObject order = order(p.get("id"));
			if (!"2".equals(user.get("identification_status").getAsString())) {
				throw new ApiError("您还未通过实名认证，无法抢单");
			}
			if (orderInHand(user) != null) {
				throw new ApiError("您还有未完成的订单，无法抢单");
			}
			if (!OPEN.equals(order.get("order_status_desc").getAsString())) {
				throw new ApiError("订单已经被抢");
			}
			setStatus(order, 6, "已抢单", "captured_at");
			order.add("courier", user.get("username"));
			return true;
		});
		mods.put("Order/SetCancelCapture", p -> {
			JsonObject order = myOrder(p, 5, 6);
			setStatus(order, 4, OPEN, "posted_at");
			order.addProperty("courier", "");
			return true;
		});
		mods.put("Order/SetFreight", p -> {
			JsonObject order = myOrder(p, 5, 6);
			if ("1".equals(order.get("is_cod").getAsString())
					&& userByTicket(p.get("ticket")).get("balance").getAsDouble() < order.get("cod").getAsDouble()) {
				throw new ApiError("您的账户余额不足以垫付货款");
			}
			setStatus(order, 7, "配送中", "freight_at");
			return true;
		});
		mods.put("Order/SetSign", p -> {
			JsonObject order = myOrder(p, 7, 7);
			boolean all = true;
			boolean signed = false;
			for (JsonElement e : order.getAsJsonArray("to_address_info")) {
				JsonObject to = e.getAsJsonObject();
				if (to.get("sn").getAsString().equals(p.get("sn")) && to.get("code").getAsString().equals(p.get("code"))) {
					to.addProperty("is_sign", "1");
					signed = true;
				}
				all &= "1".equals(to.get("is_sign").getAsString());
			}
			if (!signed) {
				throw new ApiError("收货验证码错误");
			}
			if (all) {
				setStatus(order, 8, "已签收", "sign_at");
				JsonObject user = userByTicket(p.get("ticket"));
				double carriage = order.get("carriage").getAsDouble();
				user.addProperty("balance", String.format("%.2f", user.get("balance").getAsDouble() + carriage));
				addMoney(user, "订单运费", carriage, "收入");
			}
			return true;
		});
		mods.put("Order/GetUserEvaluation", p -> {
			userByTicket(p.get("ticket"));
			JsonElement evaluation = order(p.get("orderId")).get("evaluation");
			if (evaluation == null) {
				throw new ApiError("该订单还没有评价");
			}
			return evaluation;
		});
		mods.put("User/GetWorkStatus", p -> userByTicket(p.get("ticket")).get("work_status").getAsString());
		mods.put("User/SetWorkStatus", p -> {
			if (!"0".equals(p.get("work_status")) && !"1".equals(p.get("work_status"))) {
				throw new ApiError("工作状态不正确");
			}
			userByTicket(p.get("ticket")).addProperty("work_status", p.get("work_status"));
			return true;
		});
		mods.put("User/GetAuthentication", p -> {
			JsonObject user = userByTicket(p.get("ticket"));
			JsonObject v = user.getAsJsonObject("authentication").deepCopy();
			v.add("status", user.get("identification_status"));
			return v;
		});
		mods.put("User/SetAuthentication", p -> {
			JsonObject user = userByTicket(p.get("ticket"));
			if (!p.getOrDefault("idcard", "").matches("[0-9]{17}[0-9Xx]")) {
				throw new ApiError("身份证号码不正确");
			}
			JsonObject auth = new JsonObject();
			auth.addProperty("name", p.get("name"));
			auth.addProperty("idcard", p.get("idcard"));
			auth.addProperty("car_type", p.get("car_type"));
			auth.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			auth.addProperty("explain", "");
			user.add("authentication", auth);
			user.addProperty("car_type", p.get("car_type"));
			// A new submission stays at status 1, because nothing in this stub ever reviews it, so
			// only a user seeded with status 2 can grab orders.
			user.addProperty("identification_status", "1");
			return true;
		});
		mods.put("User/ChanagePassword", p -> {
			JsonObject user = userByTicket(p.get("ticket"));
			if (!user.get("pwd").getAsString().equals(p.get("oldPwd"))) {
				throw new ApiError("当前密码不正确");
			}
			user.addProperty("pwd", p.get("newPwd"));
			return true;
		});
		// The older service answers in its own shape: {"value":[...],"page":n} or {"error":{...}}.
		mods.put("service.OrderServers,service.ashx?_method=getUserEvaluationList", p -> {
			Page page = new Page(userByTicket(p.get("ticket")).getAsJsonArray("evaluations"), p);
			JsonObject v = new JsonObject();
			v.add("value", page.rows.size() == 0 ? new JsonPrimitive("") : page.rows);
			v.addProperty("page", page.next);
			return new Raw(v);
		});
		mods.put("Order/GetOrderList", p -> new Page(orders(p), p));
		// The older grab list: no size (the app's page size), the next page in a top-level "page".
		mods.put("Order/GetVerifyCode", p -> {
			p.put("size", "5");
			Page page = new Page(orders(p), p);
			// The older service names an open order 待抢单.
			for (JsonElement e : page.rows) {
				if (OPEN.equals(e.getAsJsonObject().get("order_status_desc").getAsString())) {
					e.getAsJsonObject().addProperty("order_status_desc", "待抢单");
				}
			}
			JsonObject v = new JsonObject();
			v.addProperty("IsOK", true);
			v.add("Value", page.rows.size() == 0 ? new JsonPrimitive("") : page.rows);
			v.addProperty("page", page.next);
			return new Raw(v);
		});
		mods.put("service.OrderServers,service.ashx?_method=getOrderList", p -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : orders(p)) {
				JsonObject order = e.getAsJsonObject();
				JsonObject row = new JsonObject();
				row.addProperty("id", order.get("id").getAsInt());
				row.add("capture_time", order.get("capture_time"));
				row.add("from_address", order.get("from_address"));
				row.add("order_status", order.get("order_status_desc"));
				row.add("to_address", order.getAsJsonArray("to_address_info").get(0).getAsJsonObject().get("to_address"));
				rows.add(row);
			}
			Page page = new Page(rows, p);
			JsonObject v = new JsonObject();
			v.add("value", page.rows);
			v.addProperty("page", page.next);
			return new Raw(v);
		});
		mods.put("User/GetMoreInfo", p -> {
			JsonObject user = userByTicket(p.get("ticket"));
			JsonObject v = new JsonObject();
			v.addProperty("ranking_list_week", rank(data.getAsJsonArray("week_ranking"), user));
			v.addProperty("ranking_list_month", rank(data.getAsJsonArray("month_ranking"), user));
			int unread = 0;
			for (JsonElement e : data.getAsJsonArray("notices")) {
				if (!user.has("read_notices") || !user.getAsJsonArray("read_notices").contains(e.getAsJsonObject().get("id"))) {
					unread++;
				}
			}
			v.addProperty("hava_new_notify", unread);
			return v;
		});
		mods.put("VerifyCode/GetVerifyCode", p -> {
			JsonObject user = userByName(p.get("username"));
			if (user == null) {
				throw new ApiError("该手机号码还没有注册");
			}
			String sn = Integer.toString(10 + random.nextInt(90));
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				code.append((char) ('0' + random.nextInt(10)));
			}
			codes.put(p.get("username"), new String[] { sn, code.toString() });
			// No SMS goes out: the code is only printed and kept in lastSms, and no time is stored
			// with it, so the five minutes named in the text are never enforced by ResetPassword.
			lastSms = "【小哥快跑】您的验证码是" + code + "（序号" + sn + "），5分钟内有效。";
			System.out.println("SMS to " + p.get("username") + ": " + lastSms);
			JsonObject v = new JsonObject();
			v.addProperty("sn", sn);
			v.addProperty("telephone", p.get("username"));
			return v;
		});
		mods.put("User/ResetPassword", p -> {
			String[] sent = codes.get(p.get("username"));
			if (sent == null || !sent[0].equals(p.get("sn")) || !sent[1].equalsIgnoreCase(p.get("code"))) {
				throw new ApiError("验证码错误");
			}
			codes.remove(p.get("username"));
			userByName(p.get("username")).addProperty("pwd", p.get("pwd"));
			return true;
		});
	}

	private static final String OPEN = "已支付_待接单";
	/** Seconds an open order may be grabbed, a grabbed one picked up, a picked-up one delivered. */
	private static final long GRAB_SECONDS = 600, PICK_UP_SECONDS = 5 * 60, DELIVER_SECONDS = 60 * 60;

	public JsonObject order(String id) throws ApiError {
		for (JsonElement e : data.getAsJsonArray("orders")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		throw new ApiError("订单不存在");
	}

	/** The courier's order that has been grabbed and not yet delivered, or null. */
	private JsonObject orderInHand(JsonObject user) {
		for (JsonElement e : data.getAsJsonArray("orders")) {
			JsonObject order = e.getAsJsonObject();
			int status = order.get("order_status").getAsInt();
			if (order.get("courier").equals(user.get("username")) && status >= 5 && status <= 7) {
				return order;
			}
		}
		return null;
	}

	/** The order id of the courier's, in a status from..to, or an error. */
	private JsonObject myOrder(Map<String, String> p, int from, int to) throws ApiError {
		JsonObject order = order(p.get("id"));
		int status = order.get("order_status").getAsInt();
		if (!order.get("courier").equals(userByTicket(p.get("ticket")).get("username")) || status < from || status > to) {
			throw new ApiError("订单状态已改变，无法操作");
		}
		return order;
	}

	private static void setStatus(JsonObject order, int status, String desc, String at) {
		order.addProperty("order_status", status);
		order.addProperty("order_status_desc", desc);
		order.addProperty(at, System.currentTimeMillis());
	}

	private static String time(JsonObject order, String at) {
		JsonElement t = order.get(at);
		return t == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t.getAsLong()));
	}

	/** Seconds left from the time stored under at, for the given allowance. */
	private static long left(JsonObject order, String at, long seconds) {
		return seconds - (System.currentTimeMillis() - order.get(at).getAsLong()) / 1000;
	}

	/** An order as the app reads it (OrderUnit): with its times and gap, without what the server keeps. */
	private static JsonObject orderView(JsonObject order) {
		JsonObject v = order.deepCopy();
		for (String key : new String[] { "courier", "evaluation", "posted_at", "captured_at", "freight_at", "sign_at" }) {
			v.remove(key);
		}
		for (JsonElement e : v.getAsJsonArray("to_address_info")) {
			e.getAsJsonObject().remove("code");
		}
		int status = order.get("order_status").getAsInt();
		v.addProperty("capture_time", time(order, "captured_at"));
		v.addProperty("freight_time", time(order, "freight_at"));
		v.addProperty("sign_time", time(order, "sign_at"));
		if (status == 6) {
			v.addProperty("gap", left(order, "captured_at", PICK_UP_SECONDS));
			v.addProperty("time_desc", time(order, "captured_at"));
		} else if (status == 7) {
			v.addProperty("gap", left(order, "freight_at", DELIVER_SECONDS));
			v.addProperty("time_desc", time(order, "freight_at"));
		} else if (status >= 8) {
			v.addProperty("time_desc", status == 8 ? time(order, "sign_at") : order.getAsJsonObject("evaluation").get("add_time").getAsString());
		} else if (order.has("posted_at")) {
			v.addProperty("gap", left(order, "posted_at", GRAB_SECONDS));
		}
		return v;
	}

	/** Type "0": the open orders; "1": the courier's own. */
	private JsonArray orders(Map<String, String> p) throws ApiError {
		JsonObject user = userByTicket(p.get("ticket"));
		JsonArray rows = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("orders")) {
			JsonObject order = e.getAsJsonObject();
			boolean open = OPEN.equals(order.get("order_status_desc").getAsString());
			if ("0".equals(p.get("type")) ? open : order.get("courier").equals(user.get("username"))) {
				rows.add(orderView(order));
			}
		}
		return rows;
	}

	/** The courier's place in a ranking, 0 when not in it. */
	private static int rank(JsonArray ranking, JsonObject user) {
		for (JsonElement e : ranking) {
			if (e.getAsJsonObject().get("name").equals(user.get("name"))) {
				return e.getAsJsonObject().get("rank").getAsInt();
			}
		}
		return 0;
	}

	/** The courier's profile as the app reads it: the user less password and lists, with its counts. */
	private JsonObject profile(JsonObject user) {
		JsonObject v = new JsonObject();
		for (Map.Entry<String, JsonElement> e : user.entrySet()) {
			if (e.getValue().isJsonPrimitive() && !e.getKey().equals("pwd")) {
				v.add(e.getKey(), e.getValue());
			}
		}
		int captured = 0;
		for (JsonElement e : data.getAsJsonArray("orders")) {
			if (e.getAsJsonObject().get("courier").equals(user.get("username"))) {
				captured++;
			}
		}
		int praised = 0;
		for (JsonElement e : user.getAsJsonArray("evaluations")) {
			if ("0".equals(e.getAsJsonObject().get("level").getAsString())) {
				praised++;
			}
		}
		v.addProperty("count_capture", Integer.toString(captured));
		v.addProperty("count_praise", Integer.toString(praised));
		v.addProperty("count_partner", Integer.toString(user.getAsJsonArray("partners").size()));
		return v;
	}

	private static String anyNew(JsonArray rows) {
		for (JsonElement e : rows) {
			if ("1".equals(e.getAsJsonObject().get("new_partnerorlittlefriend").getAsString())) {
				return "1";
			}
		}
		return "0";
	}

	void addMoney(JsonObject user, String title, double amount, String type) {
		JsonObject row = new JsonObject();
		row.addProperty("title", title);
		row.addProperty("amount", amount);
		row.addProperty("type", type);
		row.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		JsonArray money = new JsonArray();
		money.add(row);
		money.addAll(user.getAsJsonArray("money"));
		user.add("money", money);
	}

	/** A WeChat Pay order for the amount: what the app hands to WeChat as a PayReq; paid runs once WeChat says so. */
	private JsonObject payRequest(String amount, Runnable paid) throws ApiError {
		if (amount == null || !amount.matches("[0-9]+(\\.[0-9]{1,2})?") || Double.parseDouble(amount) <= 0) {
			throw new ApiError("金额不正确");
		}
		JsonObject v = new JsonObject();
		// No order is placed with WeChat Pay: the prepay id is made up, and the sign is a Java
		// string hash of the fields, not a WeChat Pay signature.
		v.addProperty("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
		v.addProperty("noncestr", Long.toHexString(random.nextLong()));
		v.addProperty("timestamp", Long.toString(System.currentTimeMillis() / 1000));
		v.addProperty("sign", Integer.toHexString((v.get("prepayid").getAsString() + v.get("noncestr").getAsString()
				+ v.get("timestamp").getAsString() + amount).hashCode()).toUpperCase());
		unpaid.put(v.get("prepayid").getAsString(), paid);
		return v;
	}

	public JsonObject userByName(String username) {
		for (JsonElement e : data.getAsJsonArray("users")) {
			if (e.getAsJsonObject().get("username").getAsString().equals(username)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	public JsonObject userByTicket(String ticket) throws ApiError {
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonElement t = e.getAsJsonObject().get("ticket");
			if (t != null && t.getAsString().equals(ticket)) {
				return e.getAsJsonObject();
			}
		}
		throw new ApiError("登录已过期，请重新登录");
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String prefix = "/xgkp/api/";
		byte[] out;
		String type = "application/json; charset=utf-8";
		if (path.startsWith(prefix)) {
			Map<String, String> p = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (ex.getRequestURI().getQuery() != null) {
				p.putAll(parseForm(ex.getRequestURI().getQuery()));
			}
			JsonObject answer = new JsonObject();
			String name = path.substring(prefix.length());
			if (p.containsKey("_method")) {
				name += "?_method=" + p.get("_method");
			}
			Mod mod = mods.get(name);
			if (mod == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			synchronized (this) {
				try {
					Object value = mod.handle(p);
					if (value instanceof Raw) {
						answer = ((Raw) value).answer;
					} else {
						answer.addProperty("IsOK", true);
						if (value instanceof Page) {
							Page page = (Page) value;
							answer.addProperty("NextPage", page.next);
							value = page.rows.size() == 0 ? "" : page.rows;
						}
						answer.add("Value", gson.toJsonTree(value));
					}
				} catch (ApiError e) {
					if (p.containsKey("_method")) {
						JsonObject error = new JsonObject();
						error.addProperty("message", e.getMessage());
						answer.add("error", error);
					} else {
						answer.addProperty("IsOK", false);
						answer.addProperty("ErrorMessage", e.getMessage());
					}
				}
			}
			out = answer.toString().getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/xgkp/pay/notify")) {
			// WeChat Pay tells the merchant's server which prepay id has been paid.
			String prepayId = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("prepayid");
			// The notification is a bare prepayid form field with no signature checked, answered
			// with plain SUCCESS; an unknown or already-paid id runs nothing.
			synchronized (this) {
				Runnable paid = unpaid.remove(prepayId);
				if (paid != null) {
					paid.run();
				}
			}
			type = "text/plain";
			out = "SUCCESS".getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith(".png")) {
			type = "image/png";
			out = image(path);
		} else if (path.endsWith(".apk")) {
			type = "application/vnd.android.package-archive";
			// The download is a short text, not an installable package, despite the package
			// content type.
			out = ("stand-in package " + data.getAsJsonObject("version").get("verName").getAsString())
					.getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/xgkp/page/") && data.getAsJsonObject("pages").has(pageName(path))) {
			type = "text/html; charset=utf-8";
			// A page is only the seed's text in one bare paragraph.
			out = ("<html><body><p>" + data.getAsJsonObject("pages").get(pageName(path)).getAsString()
					+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** A small solid image whose colour follows the path, for avatars and QR codes. */
	private static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 32, 32);
		g.dispose();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ImageIO.write(img, "png", buf);
		return buf.toByteArray();
	}

	private static String pageName(String path) {
		return path.substring("/xgkp/page/".length()).replace(".html", "");
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> p = new HashMap<>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}
}
