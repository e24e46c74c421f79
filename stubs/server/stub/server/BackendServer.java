package stub.server;

/*
 * Stands in for the bike-sharing backend behind ApiUrls.baseUrl (https://e.bikeshare.example), which cannot
 * be had here. A small working server on 127.0.0.1 (JDK HttpServer, JSON through the org.json in android-all):
 * users, bikes, orders and deposits live in memory, seeded from /seed.json (stubs/data), and every answer is
 * computed from that state and the request. It answers the /m/... URLs the app posts, each with
 * {"status": true, "info": {...}} or {"status": false, "info": {"error": "..."}}.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
	private static final String[] USER = {"_id", "loginname", "name", "account_type", "deposit", "addon"};
	private static final String[] BIKE = {"bikeid", "bike_num", "brand", "price_time", "price_deposit", "status",
			"ride_uid", "is_dealer_o", "lock_id", "lock_pwd", "bike_beacon", "dealer"};
	private static final String[] ORDER = {"_id", "bike_num", "bikeid", "lock_id", "lock_pwd", "uid", "end_uid",
			"time_start", "time_end", "price_pay", "order_status", "km"};
	private static final String[] DEPOSIT = {"_id", "uid", "price", "addon", "status", "time_create",
			"weixin_prepay_kargs"};
	private static final String[] MODIFY = {"brand", "品牌", "price_time", "计时价格(元/小时)", "price_deposit", "押金(元)",
			"bike_beacon", "还车点信标"};
	private static BackendServer running;

	private final HttpServer http;
	private final Random random = new Random();
	private final Map<String, JSONObject> users = new LinkedHashMap<>(), bikes = new LinkedHashMap<>(),
			orders = new LinkedHashMap<>(), deposits = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private JSONObject version, weixin;
	private int seq;

	/** Starts the server on a free loopback port, or returns the one already started, and sets btbike.baseUrl to its URL. */
	public static synchronized BackendServer start() {
		if (running == null) {
			// made on a daemon thread, so the server's thread is a daemon too and never holds the JVM open
			FutureTask<BackendServer> made = new FutureTask<>(BackendServer::new);
			Thread t = new Thread(made);
			t.setDaemon(true);
			t.start();
			try {
				running = made.get();
			} catch (InterruptedException | ExecutionException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("btbike.baseUrl", running.url());
		}
		return running;
	}

	private BackendServer() throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println("btbike backend stand-in at " + start().url());
		Thread.currentThread().join();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The last verify code sent to this phone (the SMS), or null. */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	public synchronized JSONObject user(String uid) {
		return copy(users.get(uid));
	}

	public synchronized JSONObject bike(String bikeNum) {
		return copy(find(bikes, "bike_num", bikeNum));
	}

	public synchronized JSONObject order(String id) {
		return copy(orders.get(id));
	}

	/** The newest order of the bike with this number, or null. */
	public synchronized JSONObject lastOrder(String bikeNum) {
		return copy(find(orders, "bike_num", bikeNum));
	}

	public synchronized JSONObject deposit(String id) {
		return copy(deposits.get(id));
	}

	/** The newest deposit record of this user, or null. */
	public synchronized JSONObject lastDeposit(String uid) {
		return copy(find(deposits, "uid", uid));
	}

	public synchronized void setVersion(int vcode) {
		put(version, "vcode", vcode);
	}

	/** Back to the seed: the data of /seed.json, no codes sent. */
	public synchronized void reset() {
		try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
			JSONObject s = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			version = s.getJSONObject("version");
			weixin = s.getJSONObject("weixin");
			users.clear();
			bikes.clear();
			orders.clear();
			deposits.clear();
			codes.clear();
			seq = 10000;
			for (JSONObject x : list(s.getJSONArray("users")))
				users.put(x.getString("_id"), pick(x, USER).put("menuids", x.getJSONArray("menuids")));
			for (JSONObject x : list(s.getJSONArray("bikes"))) {
				JSONObject b = pick(x, BIKE);
				if (x.has("loc"))
					b.put("loc", x.get("loc"));
				bikes.put(x.getString("bikeid"), b);
			}
			for (JSONObject x : list(s.getJSONArray("orders"))) {
				String t = x.getString("time_start");
				if (t.matches("-\\d+"))
					x.put("time_start", time(System.currentTimeMillis() + Long.parseLong(t) * 60000));
				orders.put(x.getString("_id"), order(x));
			}
			for (JSONObject x : list(s.getJSONArray("deposits")))
				deposits.put(x.getString("_id"), pick(x, DEPOSIT).put("weixin_prepay_kargs", prepay(x.getString("_id"))));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), error = null;
		JSONObject info = null;
		int code = 200;
		try {
			info = answer(ex.getRequestURI().getPath(), new JSONObject(body.isBlank() ? "{}" : body));
		} catch (java.util.NoSuchElementException e) { // an unknown item: refused under an HTTP error status
			error = e.getMessage();
			code = 404;
		} catch (JSONException | IllegalArgumentException | IllegalStateException e) { // a refusal or a bad request
			error = String.valueOf(e.getMessage());
		}
		if (info == null && error == null) {
			code = 404;
			error = "no such api";
		}
		JSONObject reply = put(put(new JSONObject(), "status", error == null), "info",
				error == null ? info : put(new JSONObject(), "error", error));
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** The info of the reply to this request, null for an unknown path; a refusal throws with its reason. */
	private synchronized JSONObject answer(String path, JSONObject q) throws JSONException {
		String uid = q.optString("uid").trim();
		switch (path) {
		case "/m/verifycode": {
			String phone = q.optString("loginname").trim();
			check(phone.matches("\\d{11}"), "请输入正确的手机号");
			codes.put(phone, String.format("%04d", random.nextInt(10000)));
			return new JSONObject().put("verifycode", codes.get(phone));
		}
		case "/m/login": {
			String phone = q.optString("loginname").trim();
			check(codes.containsKey(phone) && codes.get(phone).equals(q.optString("verifycode").trim()), "验证码错误");
			codes.remove(phone);
			JSONObject u = find(users, "loginname", phone);
			if (u == null) {
				u = new JSONObject().put("_id", newId()).put("loginname", phone).put("name", phone)
						.put("account_type", "1").put("deposit", "0.00").put("addon", "").put("menuids", new JSONArray());
				users.put(u.getString("_id"), u);
			}
			return passport(u);
		}
		case "/m/logout":
			return new JSONObject().put("uid", user(q).getString("_id"));
		case "/m/passport/detail":
			return passport(user(q));
		case "/m/check/verison":
			check(q.has("vcode"), "缺少版本号");
			return pick(version, "vcode", "app_path");
		case "/m/bike/detail": {
			JSONObject b = find(bikes, "bike_num", q.optString("bike_num").trim());
			if (b == null)
				throw new java.util.NoSuchElementException("没有该车辆信息");
			JSONObject v = pick(b, BIKE);
			v.remove("dealer");
			if (b.has("loc"))
				v.put("loc", b.get("loc"));
			JSONObject run = runningOrder(b.getString("bikeid"));
			if (run != null)
				v.put("runorder", pick(run, ORDER));
			return new JSONObject().put("appshow_key_field", labels("bike_num", "车辆编号", "brand", "品牌",
					"price_time", "计时价格(元/小时)", "price_deposit", "押金(元)"))
					.put("appshow_key_modify", labels(MODIFY)).put("appshow_key_value", v);
		}
		case "/m/bike/ulist": {
			JSONArray data = new JSONArray();
			for (JSONObject b : bikes.values())
				if (!uid.isEmpty() && uid.equals(b.getString("dealer")))
					data.put(pick(b, "bikeid", "bike_num", "brand", "status", "ride_uid", "lock_id", "lock_pwd"));
			return new JSONObject().put("page_info", new JSONObject().put("count", data.length()).put("data", data));
		}
		case "/m/bike/modify": {
			JSONObject b = bike(q);
			check(uid.equals(b.getString("dealer")), "无权修改该车辆");
			JSONObject changes = new JSONObject();
			for (int i = 0; i < MODIFY.length; i += 2)
				if (q.has(MODIFY[i])) {
					String v = q.optString(MODIFY[i]).trim();
					changes.put(MODIFY[i], MODIFY[i].startsWith("price_") ? money(Double.parseDouble(v)) : v);
				}
			for (String k : names(changes))
				b.put(k, changes.get(k));
			return pick(b, "bikeid", "bike_num", "brand", "price_time", "price_deposit", "bike_beacon");
		}
		case "/m/order/add":
			return new JSONObject().put("orderid", rent(user(q), bike(q)).getString("_id"));
		case "/m/order/addmore": {
			JSONObject u = user(q);
			JSONArray ids = new JSONArray();
			for (String id : strings(q.optJSONArray("bikeids"))) {
				JSONObject b = bikes.get(id);
				if (b != null && uid.equals(b.getString("dealer")) && "1".equals(b.getString("status")))
					ids.put(rent(u, b).getString("_id"));
			}
			check(ids.length() > 0, "没有可开锁的车辆");
			return new JSONObject().put("orderids", ids);
		}
		case "/m/order/end": {
			JSONObject o = orders.get(q.optString("orderid"));
			check(o != null, "没有该订单");
			check("0".equals(o.getString("order_status")), "该订单已还车，无需再还");
			return new JSONObject().put("order", pick(end(o, uid), ORDER));
		}
		case "/m/order/endmore": {
			user(q);
			JSONArray ids = new JSONArray();
			for (String id : strings(q.optJSONArray("bikeids"))) {
				JSONObject o = runningOrder(id);
				if (o != null && (uid.equals(o.getString("uid")) || uid.equals(bikes.get(id).getString("dealer"))))
					ids.put(end(o, uid).getString("_id"));
			}
			check(ids.length() > 0, "没有骑行中的车辆");
			return new JSONObject().put("orderids", ids);
		}
		case "/m/order/detail": {
			JSONObject o = orders.get(q.optString("orderid"));
			check(o != null, "没有该订单");
			JSONObject b = bikes.get(o.getString("bikeid"));
			JSONObject v = pick(o, ORDER).put("brand", b.getString("brand")).put("price_time", b.getString("price_time"))
					.put("bike_beacon", b.getString("bike_beacon"));
			return new JSONObject().put("appshow_key_field", labels("_id", "订单编号", "brand", "品牌",
					"price_time", "计时价格(元/小时)")).put("appshow_key_value", v);
		}
		case "/m/order/userlist": {
			String key = q.has("end_uid") ? "end_uid" : "uid", who = q.optString(key).trim();
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject o : orders.values())
				if (!who.isEmpty() && who.equals(o.getString(key)))
					mine.add(o);
			mine.sort((a, b) -> b.optString("time_start").compareTo(a.optString("time_start")));
			int size = Math.max(1, q.optInt("page_size", 10)), from = (Math.max(1, q.optInt("page_index", 1)) - 1) * size;
			JSONArray data = new JSONArray();
			for (int i = from; i < Math.min(mine.size(), from + size); i++)
				data.put(pick(mine.get(i), ORDER));
			return new JSONObject().put("count", mine.size()).put("data", data);
		}
		case "/m/order/weixinpay": {
			JSONObject o = orders.get(q.optString("orderid"));
			check(o != null, "没有该订单");
			check("1".equals(o.getString("order_status")), "该订单无需支付");
			return new JSONObject().put("orderid", o.getString("_id")).put("preorder", prepay(o.getString("_id")));
		}
		case "/m/order/weixinpayquery": {
			JSONObject o = orders.get(q.optString("orderid"));
			check(o != null, "没有该订单");
			if ("1".equals(o.getString("order_status")))
				o.put("order_status", "2");
			check("2".equals(o.getString("order_status")), "该订单尚未还车");
			return pick(o, "_id", "order_status", "price_pay");
		}
		case "/m/deposit/add": {
			JSONObject u = user(q);
			double price = Double.parseDouble(q.optString("price"));
			check(price > 0, "金额不正确");
			String id = newId();
			JSONObject d = new JSONObject().put("_id", id).put("uid", u.getString("_id")).put("price", money(price))
					.put("addon", q.optString("addon", "押金充值")).put("status", "1")
					.put("time_create", time(System.currentTimeMillis())).put("weixin_prepay_kargs", prepay(id));
			deposits.put(id, d);
			return new JSONObject().put("orderid", id).put("preorder", d.get("weixin_prepay_kargs"));
		}
		case "/m/deposit/weixinpayquery": {
			JSONObject d = deposit(q);
			if ("1".equals(d.getString("status"))) {
				d.put("status", "2");
				addDeposit(d, 1);
			}
			check("2".equals(d.getString("status")), "该押金不在已支付状态");
			return pick(d, "_id", "status", "price");
		}
		case "/m/deposit/list": {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject d : deposits.values())
				if (!uid.isEmpty() && uid.equals(d.getString("uid")))
					mine.add(d);
			mine.sort((a, b) -> b.optString("time_create").compareTo(a.optString("time_create")));
			JSONArray data = new JSONArray();
			for (JSONObject d : mine)
				data.put(pick(d, "_id", "price", "addon", "status", "time_create", "weixin_prepay_kargs"));
			return new JSONObject().put("page_info", new JSONObject().put("count", data.length()).put("data", data));
		}
		case "/m/deposit/weixinpayrefund": {
			JSONObject d = deposit(q);
			check("2".equals(d.getString("status")), "该押金不可退款");
			for (JSONObject o : orders.values())
				check(!(d.getString("uid").equals(o.getString("uid")) && "0".equals(o.getString("order_status"))),
						"请先还车再退押金");
			d.put("status", "4");
			return pick(d, "_id", "status", "price");
		}
		case "/m/deposit/weixinpayrefundquery": {
			JSONObject d = deposit(q);
			check(!"5".equals(d.getString("status")), "该押金已退还");
			check("4".equals(d.getString("status")), "该押金未申请退款");
			d.put("status", "5");
			addDeposit(d, -1);
			return pick(d, "_id", "status", "price");
		}
		case "/m/dealer/bike/statlist": {
			String month = month(q);
			JSONArray data = new JSONArray();
			List<JSONObject> all = new ArrayList<>();
			for (JSONObject b : bikes.values())
				if (!uid.isEmpty() && uid.equals(b.getString("dealer"))) {
					List<JSONObject> os = rentals(b.getString("bikeid"), month);
					all.addAll(os);
					JSONObject row = tally(new JSONObject().put("_id", b.getString("bikeid"))
							.put("bike_num", b.getString("bike_num")), os);
					if (b.has("loc"))
						row.put("loc", b.get("loc"));
					data.put(row);
				}
			JSONObject total = tally(new JSONObject().put("bike_count", String.valueOf(data.length())), all);
			return new JSONObject().put("data", data).put("stat_total", total);
		}
		case "/m/dealer/bike/statdetail": {
			String month = month(q);
			List<JSONObject> os = rentals(bike(q).getString("bikeid"), month);
			JSONArray data = new JSONArray();
			for (JSONObject o : os)
				data.put(pick(o, ORDER));
			return new JSONObject().put("count", os.size()).put("data", data)
					.put("stat_total", tally(new JSONObject().put("bike_count", "1"), os));
		}
		default:
			return null;
		}
	}

	private JSONObject passport(JSONObject u) throws JSONException {
		return new JSONObject().put("passport", pick(u, "loginname", "_id", "name", "deposit", "account_type", "addon"))
				.put("menuids", u.getJSONArray("menuids"));
	}

	/** A running order of u on bike b, if b is free and u may take it. */
	private JSONObject rent(JSONObject u, JSONObject b) throws JSONException {
		check("1".equals(b.getString("status")), "这辆车正在使用中");
		if ("1".equals(u.getString("account_type"))) {
			check(!"1".equals(b.getString("is_dealer_o")), "请找经销商帮忙开锁");
			check(Double.parseDouble(u.getString("deposit")) >= Double.parseDouble(b.getString("price_deposit")),
					"押金不足，请先充值");
		}
		JSONObject o = order(new JSONObject().put("_id", newId()).put("bikeid", b.getString("bikeid"))
				.put("uid", u.getString("_id")).put("time_start", time(System.currentTimeMillis()))
				.put("price_pay", "0.00").put("order_status", "0").put("km", "0.0"));
		orders.put(o.getString("_id"), o);
		b.put("status", "2").put("ride_uid", u.getString("_id"));
		return o;
	}

	/** Ends a running order now: whole hours begun (at least one) times the bike's price; the bike is free again. */
	private JSONObject end(JSONObject o, String uid) throws JSONException {
		JSONObject b = bikes.get(o.getString("bikeid"));
		check(uid.isEmpty() || uid.equals(o.getString("uid")) || uid.equals(b.getString("dealer")), "无权结束该订单");
		long now = System.currentTimeMillis();
		long hours;
		try {
			hours = Math.max(1, (long) Math.ceil((now - format().parse(o.getString("time_start")).getTime()) / 3600000.0));
		} catch (ParseException e) {
			throw new IllegalStateException("订单开始时间有误");
		}
		o.put("time_end", time(now)).put("price_pay", money(hours * Double.parseDouble(b.getString("price_time"))))
				.put("order_status", "1").put("end_uid", uid.isEmpty() ? o.getString("uid") : uid);
		b.put("status", "1").put("ride_uid", "");
		return o;
	}

	/** An order in key order, with the bike's number and lock taken from its bike. */
	private JSONObject order(JSONObject x) throws JSONException {
		JSONObject b = bikes.get(x.getString("bikeid"));
		return pick(x, ORDER).put("bike_num", b.getString("bike_num")).put("lock_id", b.getString("lock_id"))
				.put("lock_pwd", b.getString("lock_pwd"));
	}

	private JSONObject runningOrder(String bikeid) throws JSONException {
		for (JSONObject o : orders.values())
			if (bikeid.equals(o.getString("bikeid")) && "0".equals(o.getString("order_status")))
				return o;
		return null;
	}

	private List<JSONObject> rentals(String bikeid, String month) throws JSONException {
		List<JSONObject> os = new ArrayList<>();
		for (JSONObject o : orders.values())
			if (bikeid.equals(o.getString("bikeid")) && o.getString("time_start").startsWith(month))
				os.add(o);
		return os;
	}

	private static JSONObject tally(JSONObject into, List<JSONObject> os) throws JSONException {
		double km = 0, money = 0;
		for (JSONObject o : os) {
			km += Double.parseDouble(o.getString("km"));
			money += Double.parseDouble(o.getString("price_pay"));
		}
		return into.put("total_count", String.valueOf(os.size())).put("total_km", String.format(Locale.US, "%.1f", km))
				.put("total_money", money(money));
	}

	/** "yyyy-MM" of the request's year and month ("8" and "08" alike). */
	private static String month(JSONObject q) {
		int m = Integer.parseInt(q.optString("month").trim());
		check(m >= 1 && m <= 12, "月份不正确");
		return String.format("%04d-%02d", Integer.parseInt(q.optString("year").trim()), m);
	}

	private void addDeposit(JSONObject d, int sign) throws JSONException {
		JSONObject u = users.get(d.getString("uid"));
		double v = Double.parseDouble(u.getString("deposit")) + sign * Double.parseDouble(d.getString("price"));
		u.put("deposit", money(Math.max(0, v)));
	}

	/** WeChat pay arguments for an order or deposit id, signed as WeChat signs them (MD5 of the sorted pairs and the key). */
	private JSONObject prepay(String id) throws JSONException {
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		JSONObject p = new JSONObject().put("appid", weixin.getString("appid")).put("noncestr",
				UUID.randomUUID().toString().replace("-", "")).put("package", "Sign=WXPay")
				.put("partnerid", weixin.getString("partnerid")).put("prepayid", "wx" + ts + id).put("timestamp", ts);
		StringBuilder s = new StringBuilder();
		for (String k : names(p))
			s.append(k).append('=').append(p.getString(k)).append('&');
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((s + "key=" + weixin.getString("key"))
					.getBytes(StandardCharsets.UTF_8));
			return p.put("sign", String.format("%032X", new BigInteger(1, md5)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject user(JSONObject q) {
		JSONObject u = users.get(q.optString("uid").trim());
		check(u != null, "用户不存在，请重新登录");
		return u;
	}

	private JSONObject bike(JSONObject q) {
		JSONObject b = bikes.get(q.optString("bikeid").trim());
		check(b != null, "没有该车辆信息");
		return b;
	}

	private JSONObject deposit(JSONObject q) {
		JSONObject d = deposits.get(q.optString("orderid").trim());
		check(d != null, "没有该押金记录");
		return d;
	}

	private String newId() {
		return String.valueOf(++seq);
	}

	private static void check(boolean ok, String reason) {
		if (!ok)
			throw new IllegalStateException(reason);
	}

	/** The newest (last put) object of m whose key k holds v. */
	private static JSONObject find(Map<String, JSONObject> m, String k, String v) {
		JSONObject found = null;
		for (JSONObject o : m.values())
			if (o.optString(k).equals(v))
				found = o;
		return found;
	}

	/** A new object with these keys of x in this order ("" for a missing one). */
	private static JSONObject pick(JSONObject x, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys)
			o.put(k, x.has(k) ? x.get(k) : "");
		return o;
	}

	private static JSONArray labels(String... kv) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = 0; i < kv.length; i += 2)
			a.put(new JSONObject().put(kv[i], kv[i + 1]));
		return a;
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	private static List<String> strings(JSONArray a) throws JSONException {
		List<String> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getString(i));
		return l;
	}

	private static List<String> names(JSONObject o) {
		List<String> l = new ArrayList<>();
		o.keys().forEachRemaining(l::add);
		return l;
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static SimpleDateFormat format() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}

	private static String time(long millis) {
		return format().format(new Date(millis));
	}

	private static JSONObject put(JSONObject o, String k, Object v) {
		try {
			return o.put(k, v);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject copy(JSONObject o) {
		try {
			return o == null ? null : new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
