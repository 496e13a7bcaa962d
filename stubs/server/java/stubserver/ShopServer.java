/*
 * Stand-in for the pharmacy shop's server and the map service's place search, which can't be had
 * here. It answers what the app's net/XUtils sends: every shop call is a form POST to
 * {base}/{method} answered with {"code","msg","data"}; the place search is a GET of
 * /place/v2/search. State (users, carts, orders, coupons ...) lives in memory; the catalogue comes
 * from /stubserver/seed.json. Bound to 127.0.0.1 only. Start alone with:
 *   java -cp <classes>:<resources>:<fastjson jars> stubserver.ShopServer <port>
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ShopServer {

	private static final int PAGE_SIZE = 10;
	private static final byte[] PNG = png();

	private final HttpServer http;
	private final JSONObject seed;
	private final Map<String, JSONObject> products = new LinkedHashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, Integer> sold = new HashMap<>();
	private final Set<String> usedCodes = new HashSet<>(); // "phone code": a redeem code serves each user once
	private final List<Order> orders = new ArrayList<>();
	private final List<JSONObject> feedbacks = new ArrayList<>();
	private final Random random = new Random();
	private int seq;

	static class User {
		String phone, userid, promoteCode, token, name = "", sex = "", age = "";
		User parent;
		final Map<String, Integer> cart = new LinkedHashMap<>();
		final Set<String> collects = new LinkedHashSet<>();
		final List<JSONObject> addresses = new ArrayList<>();
		final List<JSONObject> coupons = new ArrayList<>();
		final List<JSONObject> msgs = new ArrayList<>();
		final Set<Integer> badges = new HashSet<>();
	}

	static class Order {
		String id, status, couponId, imgs, courierName, courierPhone;
		User user;
		long created;
		double fee, paid;
		final List<JSONObject> subs = new ArrayList<>();
		final JSONArray steps = new JSONArray();
	}

	/** A failure answer: code other than "200" with a message the app shows. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static void main(String[] args) throws IOException {
		ShopServer s = start(Integer.parseInt(args[0]));
		System.out.println("[ShopServer] listening on " + s.base());
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port). */
	public static ShopServer start(int port) throws IOException {
		ShopServer s = new ShopServer(port);
		s.http.start();
		return s;
	}

	private ShopServer(int port) throws IOException {
		try (InputStream in = ShopServer.class.getResourceAsStream("/stubserver/seed.json")) {
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		for (JSONObject p : list(seed.getJSONArray("products"))) {
			products.put(p.getString("gid"), p);
		}
		// without TCP_NODELAY each answer on a kept-alive connection waits ~40 ms (Nagle against delayed ACK)
		System.setProperty("sun.net.httpserver.nodelay", "true");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last SMS code sent to this phone (what the SMS gateway would deliver), or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The feedback texts this phone has sent. */
	public synchronized List<String> feedback(String phone) {
		List<String> out = new ArrayList<>();
		for (JSONObject f : feedbacks) {
			if (f.getString("phone").equals(phone)) {
				out.add(f.getString("content"));
			}
		}
		return out;
	}

	/** An order as the back office sees it: the app's fields plus phone, couponid and postimgfile. */
	public synchronized JSONObject order(String orderid) {
		Order o = findOrder(orderid);
		JSONObject j = orderJson(o);
		j.put("phone", o.user.phone);
		j.put("couponid", o.couponId);
		j.put("postimgfile", o.imgs);
		return j;
	}

	/** Back office: action "dispatch", "sign" or "cancel" on an order; answers the order. */
	public synchronized JSONObject operate(String orderid, String action) {
		Order o = findOrder(orderid);
		if ("dispatch".equals(action) && o.status.equals("1")) {
			JSONObject c = list(seed.getJSONArray("couriers")).get(orders.indexOf(o) % seed.getJSONArray("couriers").size());
			o.courierName = c.getString("name");
			o.courierPhone = c.getString("phone");
			o.status = "3";
			step(o, "药品已出库，快递员" + o.courierName + "正在配送");
			msg(o, "您的订单" + o.id + "已开始配送，快递员" + o.courierName + "（" + o.courierPhone + "）");
		} else if ("sign".equals(action) && o.status.equals("3")) {
			o.status = "4";
			step(o, "订单已签收，感谢您的信任");
			msg(o, "您的订单" + o.id + "已签收，感谢您的信任");
		} else if ("cancel".equals(action) && (o.status.equals("1") || o.status.equals("3"))) {
			o.status = "-1";
			for (JSONObject s : o.subs) {
				stock(s.getString("gid"), s.getIntValue("gcount"));
			}
			for (JSONObject c : o.user.coupons) {
				if (c.getString("id").equals(o.couponId)) {
					c.put("is_used", "0");
					c.put("utime", "");
				}
			}
			msg(o, "您的订单" + o.id + "已取消");
		} else {
			throw new Fail("400", "订单当前状态不能执行该操作");
		}
		return orderJson(o);
	}

	/** Back office: publishes version ver ("1" = forced update) with the same file and update text. */
	public synchronized void publish(String ver, String isforceupdate) {
		seed.getJSONObject("version").put("ver", ver);
		seed.getJSONObject("version").put("isforceupdate", isforceupdate);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		int status = 200;
		byte[] out;
		JSONObject ver = seed.getJSONObject("version");
		if (path.startsWith("/img/")) {
			type = "image/png";
			out = PNG;
		} else if (path.startsWith("/upload/")) {
			// the file the upload stand-in (stubs/sdk/com/qiniu) stored under this key, in the same folder
			File f = new File(System.getProperty("yks.upload_dir", System.getProperty("java.io.tmpdir") + "/qiniu-bucket"),
					path.substring("/upload/".length()));
			type = "image/jpeg";
			status = f.isFile() ? 200 : 404;
			out = status == 200 ? Files.readAllBytes(f.toPath()) : new byte[0];
		} else if (path.startsWith("/download/")) {
			type = "application/vnd.android.package-archive";
			status = path.equals("/download/" + ver.getString("file")) ? 200 : 404;
			out = ("YKS " + ver.getString("ver") + "\n" + ver.getString("updatecon")).getBytes(StandardCharsets.UTF_8);
		} else {
			Map<String, String> f = form(ex.getRequestURI().getRawQuery());
			f.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			JSONObject answer;
			synchronized (this) {
				answer = path.equals("/place/v2/search") ? places(f) : call(path.substring(1), f);
			}
			out = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> f = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return f;
	}

	private JSONObject call(String method, Map<String, String> f) {
		try {
			return dispatch(method, f);
		} catch (Fail e) {
			return answer(e.code, e.getMessage(), "");
		} catch (RuntimeException e) {
			e.printStackTrace();
			return answer("500", "服务器繁忙，请稍后再试", "");
		}
	}

	private JSONObject dispatch(String m, Map<String, String> f) {
		String phone = arg(f, "phone");
		User viewer = users.get(phone);
		switch (m) {
		case "operator":
			return ok("操作成功", operate(arg(f, "orderid"), arg(f, "action")));
		case "getTelCode":
			return getTelCode(phone);
		case "login":
			return login(phone, arg(f, "code"), arg(f, "invitecode").trim(), arg(f, "token"));
		case "getVersion": {
			JSONObject v = seed.getJSONObject("version");
			return ok(obj("ver", v.getString("ver"), "updatecon", v.getString("updatecon"), "isforceupdate",
					v.getString("isforceupdate"), "dataurl", base() + "/download/" + v.getString("file")));
		}
		case "getServiceMoney":
			return ok(obj("serviceMoney", seed.getString("serviceMoney"), "fillFreeServiceMoney",
					seed.getString("fillFreeServiceMoney")));
		case "getHomeBanner": {
			JSONArray a = new JSONArray();
			for (JSONObject b : list(seed.getJSONArray("banners"))) {
				a.add(obj("imgurl", img(b.getString("img")), "action", b.getString("action"), "actiontarget",
						b.getString("actiontarget"), "width", b.getString("width"), "height", b.getString("height")));
			}
			return ok(obj("data", a));
		}
		case "getHomeSpecial":
			return ok(obj("list", sections()));
		case "getCategoryList": {
			List<JSONObject> a = new ArrayList<>();
			for (JSONObject c : list(seed.getJSONArray("categories"))) {
				a.add(obj("id", c.getString("id"), "title", c.getString("title"), "dec", c.getString("dec"), "logo",
						img(c.getString("logo"))));
			}
			return ok(obj("categorylist", page(a, f)));
		}
		case "getSubCategoryList": {
			List<String> gids = new ArrayList<>();
			for (JSONObject p : products.values()) {
				if (p.getString("category").equals(arg(f, "categoryId"))) {
					gids.add(p.getString("gid"));
				}
			}
			return ok(obj("glist", goods(page(gids, f), viewer, null)));
		}
		case "getSubSpecial": {
			JSONArray a = new JSONArray();
			JSONObject sp = special(arg(f, "specialId"));
			for (JSONObject s : sp == null ? new ArrayList<JSONObject>() : list(sp.getJSONArray("subs"))) {
				a.add(obj("special_id", s.getString("id"), "data", obj("special_title", s.getString("title"),
						"special_subtitle", s.getString("subtitle"), "special_icon", img(s.getString("icon")),
						"special_dec", s.getString("dec"), "sort", s.getString("sort"))));
			}
			return ok(page(a, f));
		}
		case "getProductList": {
			JSONObject sub = subSpecial(arg(f, "specialId"));
			List<String> gids = sub == null ? new ArrayList<String>() : sub.getJSONArray("gids").toJavaList(String.class);
			return ok(obj("glist", goods(page(gids, f), viewer, null)));
		}
		case "getSearchbykey":
			return ok(obj("glist", goods(search(arg(f, "key")), viewer, null)));
		case "activecities": {
			JSONArray a = new JSONArray();
			for (JSONObject c : list(seed.getJSONArray("cities"))) {
				a.add(obj("id", c.getString("id"), "city_name", c.getString("city_name"), "city", c.getString("city_name")));
			}
			return ok(a);
		}
		case "getQNToken":
			return ok(obj("token", hex(16), "bucket", "yks", "imagebaseurl", base() + "/upload/"));
		default:
			return user(m, need(viewer), f);
		}
	}

	/** Methods that need a signed-in phone. */
	private JSONObject user(String m, User u, Map<String, String> f) {
		switch (m) {
		case "addCart": {
			Map<String, Integer> counts = counts(arg(f, "gcontrast"));
			for (String gid : ids(arg(f, "gids"), counts.keySet())) {
				product(gid);
				u.cart.merge(gid, counts.getOrDefault(gid, 1), Integer::sum);
			}
			return ok("加入购物车成功", "");
		}
		case "delCart":
			for (String gid : ids(arg(f, "gids"), counts(arg(f, "gcontrast")).keySet())) {
				u.cart.remove(gid);
			}
			return ok("删除成功", "");
		case "getlistCart":
			return ok(obj("list", goods(new ArrayList<>(u.cart.keySet()), u, u.cart)));
		case "addCollect":
			product(arg(f, "gid"));
			u.collects.add(arg(f, "gid"));
			return ok("收藏成功", "");
		case "deleteCollect":
			u.collects.removeAll(ids(arg(f, "gids"), Collections.<String>emptySet()));
			return ok("已取消收藏", "");
		case "getCollectList":
			return ok(obj("glist", goods(page(new ArrayList<>(u.collects), f), u, null)));
		case "getAddresslist": {
			List<JSONObject> a = new ArrayList<>();
			for (JSONObject ad : u.addresses) {
				a.add(addressJson(ad));
			}
			return ok(obj("addresslist", page(a, f)));
		}
		case "saveAddress":
			return saveAddress(u, f);
		case "delAddress":
			u.addresses.remove(address(u, arg(f, "addressId")));
			return ok("删除成功", "");
		case "getQuanList": {
			List<JSONObject> a = new ArrayList<>();
			for (JSONObject c : u.coupons) {
				a.add(quanJson(c));
			}
			return ok(obj("couponlist", page(a, f)));
		}
		case "duihuan":
			return duihuan(u, arg(f, "code").trim());
		case "addOrder":
			return addOrder(u, f);
		case "queryOrder": {
			List<JSONObject> a = new ArrayList<>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				Order o = orders.get(i);
				if (o.user == u && o.status.equals(arg(f, "status"))) {
					a.add(orderJson(o));
				}
			}
			return ok(obj("glist", page(a, f)));
		}
		case "expressInfo": {
			Order o = findOrder(arg(f, "expressOrderId"));
			if (o.user != u) {
				throw new Fail("400", "暂无物流信息");
			}
			JSONObject d = obj("orderDetail", o.steps, "time", o.steps.getJSONObject(o.steps.size() - 1).getString("time"),
					"msg", statusText(o.status));
			if (o.courierName != null) {
				d.put("courierName", o.courierName);
				d.put("courierPhone", o.courierPhone);
			}
			return ok(d);
		}
		case "getmsg": {
			JSONArray a = new JSONArray();
			for (int i = u.msgs.size() - 1; i >= 0; i--) {
				a.add(u.msgs.get(i));
			}
			return ok(obj("list", a));
		}
		case "feedback":
			if (arg(f, "content").trim().isEmpty()) {
				throw new Fail("400", "请输入反馈内容");
			}
			feedbacks.add(obj("phone", u.phone, "content", arg(f, "content"), "time", time(now())));
			return ok("感谢您的反馈", "");
		case "gethinfo":
			return ok(obj("userName", u.name, "sex", u.sex, "age", u.age, "phone", u.phone));
		case "edithinfo":
			u.name = arg(f, "name");
			u.sex = arg(f, "sex");
			u.age = arg(f, "age");
			return ok("修改成功", "");
		case "detailed":
			return detailed(u);
		case "writeinvite":
			bind(u, arg(f, "inviteCode").trim());
			return ok("邀请码填写成功", "");
		case "badge":
			return badge(u);
		default:
			throw new Fail("404", "接口不存在");
		}
	}

	// ---------------------------------------------------------------- users

	private JSONObject getTelCode(String phone) {
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("400", "请输入正确的手机号");
		}
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(phone, code);
		System.out.println("[ShopServer] SMS code for " + phone + ": " + code);
		return ok("短信已发送", "");
	}

	private JSONObject login(String phone, String code, String invite, String token) {
		String sent = smsCodes.get(phone);
		if (sent == null) {
			throw new Fail("400", "请先获取验证码");
		}
		if (!md5(sent).equals(code)) {
			throw new Fail("400", "验证码错误");
		}
		User u = users.get(phone);
		boolean isNew = u == null;
		if (isNew) {
			u = new User();
			u.phone = phone;
			u.userid = String.valueOf(100001 + users.size());
			do {
				u.promoteCode = "";
				for (int i = 0; i < 6; i++) {
					u.promoteCode += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32));
				}
			} while (byCode(u.promoteCode) != null);
		}
		if (!invite.isEmpty() && u.parent == null) {
			bind(u, invite);
		}
		if (isNew) {
			users.put(phone, u);
		}
		smsCodes.remove(phone);
		if (!token.isEmpty()) {
			u.token = token;
		}
		return ok("登录成功", obj("userid", u.userid, "phone", phone, "promoteCode", u.promoteCode));
	}

	private User need(User u) {
		if (u == null) {
			throw new Fail("401", "请先登录");
		}
		return u;
	}

	private User byCode(String code) {
		for (User u : users.values()) {
			if (u.promoteCode.equalsIgnoreCase(code)) {
				return u;
			}
		}
		return null;
	}

	private void bind(User u, String code) {
		User p = byCode(code);
		if (u.parent != null) {
			throw new Fail("400", "您已填写过邀请码");
		} else if (p == u) {
			throw new Fail("400", "不能填写自己的邀请码");
		} else if (p == null) {
			throw new Fail("400", "邀请码不存在");
		} else if (invites(u, 1) > 0) {
			throw new Fail("400", "您已邀请过好友，不能再填写邀请码");
		}
		u.parent = p;
	}

	/** Users invited by u directly (depth 1) or through one of them (depth 2). */
	private int invites(User u, int depth) {
		int n = 0;
		for (User o : users.values()) {
			if (o.parent != null && (depth == 1 ? o.parent == u : o.parent.parent == u)) {
				n++;
			}
		}
		return n;
	}

	private JSONObject detailed(User u) {
		int mine = invites(u, 1);
		int fewer = 0;
		for (User o : users.values()) {
			if (invites(o, 1) < mine) {
				fewer++;
			}
		}
		double total = 0;
		for (JSONObject c : u.coupons) {
			if (quanJson(c).getString("status").equals("1") && c.getString("is_used").equals("0")) {
				total += c.getDoubleValue("faceprice");
			}
		}
		return ok(obj("promoteCode", u.promoteCode, "isRoot", u.parent == null && mine > 0 ? "1" : "0", "userid", u.userid,
				"parentCode", u.parent == null ? "" : u.parent.promoteCode, "invitercnt1", String.valueOf(mine),
				"invitercnt2", String.valueOf(invites(u, 2)), "couponTotal", money(total), "rankings",
				String.valueOf(fewer * 100 / users.size())));
	}

	private JSONObject badge(User u) {
		int n = invites(u, 1);
		List<JSONObject> badges = list(seed.getJSONArray("badges"));
		for (JSONObject b : badges) {
			if (n >= b.getIntValue("count") && u.badges.add(b.getIntValue("count"))) {
				coupon(u, b);
				return ok("恭喜获得" + b.getString("title") + "：" + b.getString("faceprice") + "元优惠券", "");
			}
		}
		for (JSONObject b : badges) {
			if (n < b.getIntValue("count")) {
				throw new Fail("400", "再邀请" + (b.getIntValue("count") - n) + "人即可领取" + b.getString("title"));
			}
		}
		throw new Fail("400", "您已领取全部徽章奖励");
	}

	// ---------------------------------------------------------------- catalogue

	private JSONObject product(String gid) {
		JSONObject p = products.get(gid);
		if (p == null) {
			throw new Fail("400", "商品不存在");
		}
		return p;
	}

	/** Products as the app's Product: gcount is the cart count when counts is given, else "1". */
	private JSONArray goods(List<String> gids, User u, Map<String, Integer> counts) {
		JSONArray a = new JSONArray();
		for (String gid : gids) {
			JSONObject p = products.get(gid);
			if (p == null) {
				continue;
			}
			JSONObject o = new JSONObject();
			o.putAll(p);
			o.remove("category");
			o.remove("store");
			o.remove("logo");
			o.remove("pics");
			o.put("glogo", img(p.getString("logo")));
			List<String> pics = new ArrayList<>();
			for (Object pic : p.getJSONArray("pics")) {
				pics.add(img((String) pic));
			}
			o.put("banners", String.join(",", pics));
			for (JSONObject s : list(seed.getJSONArray("drugstores"))) {
				if (s.getString("id").equals(p.getString("store"))) {
					o.put("drugstore", obj("id", s.getString("id"), "name", s.getString("name"), "address", s.getString("address")));
				}
			}
			o.put("gcount", String.valueOf(counts == null ? 1 : counts.get(gid)));
			o.put("purchase", String.valueOf(sold.getOrDefault(gid, 0)));
			o.put("iscollect", u != null && u.collects.contains(gid) ? "1" : "0");
			a.add(o);
		}
		return a;
	}

	/** Products whose title, keywords or sn contain the key; spaces and case are ignored. */
	private List<String> search(String key) {
		key = key.replace(" ", "").toLowerCase(Locale.ROOT);
		List<String> gids = new ArrayList<>();
		for (JSONObject p : products.values()) {
			String text = (p.getString("gtitle") + "|" + p.getString("keywords") + "|" + p.getString("sn"))
					.replace(" ", "").toLowerCase(Locale.ROOT);
			if (!key.isEmpty() && text.contains(key)) {
				gids.add(p.getString("gid"));
			}
		}
		return gids;
	}

	private JSONArray sections() {
		JSONArray a = new JSONArray();
		for (JSONObject s : list(seed.getJSONArray("sections"))) {
			JSONArray items = new JSONArray();
			for (Object id : s.getJSONArray("specials")) {
				JSONObject sp = special((String) id);
				items.add(obj("id", sp.getString("id"), "title", sp.getString("title"), "subtitle", sp.getString("subtitle"),
						"icon", img(sp.getString("icon")), "middleicon", img(sp.getString("middleicon")), "special_dec",
						sp.getString("dec")));
			}
			a.add(obj("id", s.getString("id"), "title", s.getString("title"), "displaylayout", s.getString("displaylayout"),
					"list", items));
		}
		return a;
	}

	private JSONObject special(String id) {
		for (JSONObject sp : list(seed.getJSONArray("specials"))) {
			if (sp.getString("id").equals(id)) {
				return sp;
			}
		}
		return null;
	}

	private JSONObject subSpecial(String id) {
		for (JSONObject sp : list(seed.getJSONArray("specials"))) {
			for (JSONObject s : list(sp.getJSONArray("subs"))) {
				if (s.getString("id").equals(id)) {
					return s;
				}
			}
		}
		return null;
	}

	/** Adds n to a product's stock ("-1" is unlimited) and takes it off the sold count. */
	private void stock(String gid, int n) {
		JSONObject p = products.get(gid);
		int rep = p.getIntValue("repertory");
		if (rep >= 0) {
			p.put("repertory", String.valueOf(rep + n));
		}
		sold.merge(gid, -n, Integer::sum);
	}

	// ---------------------------------------------------------------- addresses and coupons

	private JSONObject saveAddress(User u, Map<String, String> f) {
		if (arg(f, "express_username").isEmpty() || arg(f, "express_mobilephone").isEmpty() || arg(f, "city_name").isEmpty()) {
			throw new Fail("400", "请填写收货人、手机号和城市");
		}
		JSONObject a;
		if (arg(f, "addressId").isEmpty()) {
			a = obj("id", String.valueOf(++seq));
			u.addresses.add(a);
		} else {
			a = address(u, arg(f, "addressId"));
		}
		for (String k : new String[] {"express_username", "express_mobilephone", "city_name", "community",
				"express_detail_address"}) {
			a.put(k, arg(f, k));
		}
		a.put("name", a.getString("express_username"));
		a.put("phoneNum", a.getString("express_mobilephone"));
		a.put("city", a.getString("city_name"));
		a.put("address", a.getString("community") + a.getString("express_detail_address"));
		return ok("保存成功", addressJson(a));
	}

	private JSONObject address(User u, String id) {
		for (JSONObject a : u.addresses) {
			if (a.getString("id").equals(id)) {
				return a;
			}
		}
		throw new Fail("400", "收货地址不存在");
	}

	private JSONObject addressJson(JSONObject a) {
		JSONObject o = new JSONObject();
		o.putAll(a);
		String served = "0";
		for (JSONObject c : list(seed.getJSONArray("cities"))) {
			if (c.getString("city_name").equals(a.getString("city_name"))) {
				served = "1";
			}
		}
		o.put("sendable", served);
		return o;
	}

	private JSONObject duihuan(User u, String code) {
		for (JSONObject r : list(seed.getJSONArray("redeemCodes"))) {
			if (r.getString("code").equalsIgnoreCase(code)) {
				if (!usedCodes.add(u.phone + " " + r.getString("code"))) {
					throw new Fail("400", "该兑换码已被使用");
				}
				return ok("兑换成功", quanJson(coupon(u, r)));
			}
		}
		throw new Fail("400", "兑换码不存在");
	}

	/** Gives u a coupon made from t (a redeem code or badge): ends at t.etime, or t.days from now. */
	private JSONObject coupon(User u, JSONObject t) {
		long now = now();
		long etime = now + t.getLongValue("days") * 86400;
		if (t.containsKey("etime")) {
			try {
				etime = new SimpleDateFormat("yyyy-MM-dd").parse(t.getString("etime")).getTime() / 1000 + 86399;
			} catch (java.text.ParseException e) {
				throw new IllegalStateException(e);
			}
		}
		String limit = t.getString("fileLimit");
		JSONObject c = obj("id", String.valueOf(++seq), "title", t.getString("title"), "faceprice", t.getString("faceprice"),
				"fileLimit", limit, "condition", limit.isEmpty() ? "无门槛使用" : "满" + limit + "元可用", "dec",
				t.getString("dec"), "detaildec", t.getString("dec"), "type", "1", "stime", String.valueOf(now), "etime",
				String.valueOf(etime), "utime", "", "is_used", "0");
		u.coupons.add(c);
		return c;
	}

	/** status "1" while the coupon is within its date, "0" once expired; is_used "1" once used; no fileLimit when none. */
	private JSONObject quanJson(JSONObject c) {
		JSONObject o = new JSONObject();
		o.putAll(c);
		if (c.getString("fileLimit").isEmpty()) {
			o.remove("fileLimit");
		}
		o.put("status", c.getLongValue("etime") > now() ? "1" : "0");
		return o;
	}

	// ---------------------------------------------------------------- orders

	private JSONObject addOrder(User u, Map<String, String> f) {
		Map<String, Integer> counts = counts(arg(f, "gcontrast"));
		if (counts.isEmpty()) {
			throw new Fail("400", "请选择要购买的药品");
		}
		if (arg(f, "expressId").isEmpty()) {
			throw new Fail("400", "请选择收货地址");
		}
		JSONObject addr = addressJson(address(u, arg(f, "expressId")));
		if (addr.getString("sendable").equals("0")) {
			throw new Fail("400", "该地址暂不支持配送");
		}
		double goods = 0;
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			JSONObject p = product(e.getKey());
			int rep = p.getIntValue("repertory");
			if (e.getValue() < 1 || rep >= 0 && e.getValue() > rep) {
				throw new Fail("400", p.getString("gtitle") + "库存不足");
			}
			goods += p.getDoubleValue("gprice") * e.getValue();
		}
		JSONObject coupon = null;
		if (!arg(f, "couponid").isEmpty()) {
			for (JSONObject c : u.coupons) {
				if (c.getString("id").equals(arg(f, "couponid"))) {
					coupon = c;
				}
			}
			if (coupon == null) {
				throw new Fail("400", "优惠券不存在");
			} else if (coupon.getString("is_used").equals("1")) {
				throw new Fail("400", "优惠券已使用");
			} else if (quanJson(coupon).getString("status").equals("0")) {
				throw new Fail("400", "优惠券已过期");
			} else if (!coupon.getString("fileLimit").isEmpty() && goods < coupon.getDoubleValue("fileLimit")) {
				throw new Fail("400", "未满足优惠券使用条件");
			}
			coupon.put("is_used", "1");
			coupon.put("utime", String.valueOf(now()));
		}
		Order o = new Order();
		o.user = u;
		o.created = now();
		o.id = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", orders.size() + 1);
		o.status = "1";
		o.couponId = coupon == null ? "" : coupon.getString("id");
		o.imgs = arg(f, "postimgfile");
		o.fee = goods >= seed.getDoubleValue("fillFreeServiceMoney") ? 0 : seed.getDoubleValue("serviceMoney");
		o.paid = Math.max(0, goods + o.fee - (coupon == null ? 0 : coupon.getDoubleValue("faceprice")));
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			JSONObject p = products.get(e.getKey());
			stock(e.getKey(), -e.getValue());
			u.cart.remove(e.getKey());
			o.subs.add(obj("gid", e.getKey(), "gtitle", p.getString("gtitle"), "sub_name", p.getString("sub_name"), "gprice",
					p.getString("gprice"), "gcount", String.valueOf(e.getValue()), "goodSumPrice",
					money(p.getDoubleValue("gprice") * e.getValue()), "glogo", img(p.getString("logo")), "userId", u.userid,
					"medicine_sn", p.getString("sn"), "is_ethicals", p.getString("gtag").equals("0") ? "0" : "1",
					"ethicals_imgs", o.imgs, "order_id", o.id, "express_orderid", o.id));
		}
		orders.add(o);
		step(o, "订单已提交，等待药店处理");
		msg(o, "您的订单" + o.id + "已提交，药店正在处理");
		return ok("下单成功", obj("orderid", o.id, "finallyPrice", money(o.paid)));
	}

	private Order findOrder(String id) {
		for (Order o : orders) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		throw new Fail("400", "订单不存在");
	}

	private JSONObject orderJson(Order o) {
		int total = 0;
		List<String> names = new ArrayList<>();
		String ethicals = "0";
		JSONArray subs = new JSONArray();
		for (JSONObject s : o.subs) {
			total += s.getIntValue("gcount");
			names.add(s.getString("gtitle"));
			ethicals = s.getString("is_ethicals").equals("1") ? "1" : ethicals;
			JSONObject c = new JSONObject();
			c.putAll(s);
			c.put("status", o.status);
			c.put("finallyPrice", money(o.paid));
			c.put("serviceMoney", money(o.fee));
			c.put("nextExpireTime", "");
			subs.add(c);
		}
		return obj("orderid", o.id, "status", o.status, "total", String.valueOf(total), "groupnames", String.join("、", names),
				"express_orderid", o.id, "is_ethicals", ethicals, "finallyPrice", money(o.paid), "serviceMoney",
				money(o.fee), "apply_time", String.valueOf(o.created), "nextExpireTime", "", "list", subs);
	}

	private static String statusText(String status) {
		switch (status) {
		case "1":
			return "订单待处理";
		case "3":
			return "订单配送中";
		case "4":
			return "订单已签收";
		default:
			return "订单已取消";
		}
	}

	private void step(Order o, String content) {
		o.steps.add(obj("content", content, "time", time(now())));
	}

	private void msg(Order o, String content) {
		List<String> names = new ArrayList<>();
		for (JSONObject s : o.subs) {
			names.add(s.getString("gtitle"));
		}
		o.user.msgs.add(obj("id", String.valueOf(++seq), "content", content, "create_time", time(now()), "orderName",
				String.join("、", names)));
	}

	// ---------------------------------------------------------------- map place search

	private JSONObject places(Map<String, String> f) {
		String q = arg(f, "query").trim();
		String region = arg(f, "region").trim();
		JSONArray a = new JSONArray();
		for (JSONObject p : list(seed.getJSONArray("places"))) {
			String city = p.getString("city");
			if (!q.isEmpty() && (p.getString("name").contains(q) || p.getString("address").contains(q))
					&& (region.isEmpty() || city.contains(region) || region.contains(city))) {
				a.add(obj("name", p.getString("name"), "address", p.getString("address"), "city", city, "location",
						obj("lat", p.getDoubleValue("lat"), "lng", p.getDoubleValue("lng"))));
			}
		}
		return obj("status", 0, "message", "ok", "total", a.size(), "results", a);
	}

	// ---------------------------------------------------------------- helpers

	private String base() {
		return "http://127.0.0.1:" + port();
	}

	private String img(String name) {
		return base() + "/img/" + name + ".png";
	}

	private static JSONObject ok(Object data) {
		return answer("200", "成功", data);
	}

	private static JSONObject ok(String msg, Object data) {
		return answer("200", msg, data);
	}

	private static JSONObject answer(String code, String msg, Object data) {
		return obj("code", code, "msg", msg, "data", data);
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.size(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private static String arg(Map<String, String> f, String k) {
		String v = f.get(k);
		return v == null ? "" : v;
	}

	private static <T> List<T> page(List<T> all, Map<String, String> f) {
		int p = arg(f, "page").isEmpty() ? 1 : Integer.parseInt(arg(f, "page"));
		int from = Math.min(all.size(), (Math.max(p, 1) - 1) * PAGE_SIZE);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	/** gid -> count from a JSON array of products (count in gcount, or gnum; default 1). */
	private static Map<String, Integer> counts(String gcontrast) {
		Map<String, Integer> m = new LinkedHashMap<>();
		if (!gcontrast.trim().isEmpty()) {
			for (JSONObject o : list(JSON.parseArray(gcontrast))) {
				String n = o.getString(o.containsKey("gcount") ? "gcount" : "gnum");
				m.put(o.getString("gid"), n == null || n.isEmpty() ? 1 : Integer.parseInt(n));
			}
		}
		return m;
	}

	/** The comma-separated gids, or the given ones when the list is empty. */
	private static Set<String> ids(String gids, Set<String> otherwise) {
		Set<String> s = new LinkedHashSet<>();
		for (String g : gids.split(",")) {
			if (!g.trim().isEmpty()) {
				s.add(g.trim());
			}
		}
		return s.isEmpty() ? new LinkedHashSet<>(otherwise) : s;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String time(long secs) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(secs * 1000));
	}

	private static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One small plain PNG (8x8, solid green) answered for every catalogue image URL (/img/). */
	private static byte[] png() {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 8; y++) {
			raw.write(0);
			for (int x = 0; x < 8; x++) {
				raw.writeBytes(new byte[] {0x4c, (byte) 0xaf, 0x50});
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
