/*
 * Stand-in for the app's backend server, which cannot be had here: the REST API (/storeappapi/<Name>/), the upload
 * host (/imgapi/GpsUpFile|GpsAudioFile/<accountid>/<token>/), the status host (server.json), the image and sound
 * hosts (/<accountid>/<name>, thumbnails /<accountid>/72<name>), bank.json, logistics.json, the static pages and the
 * buyers' shop, goods and order pages. One in-memory HTTP server on 127.0.0.1 and a free port; start() also sets the
 * system property kaidianbao.host, which helper/UrlHelper reads, so the app talks to it.
 * Buyers, whom the app never plays, use two plain requests (GET query or POST form):
 *   /buyer/order?account=&goods=&name=&phone=&province=&city=&area=&address=&number=&spec=&note=  (counts a view)
 *   /buyer/pay?passcode=&payment=
 * Request signatures (checkoutcode of SMS, login, register, password reset) are the lowercase hex MD5 of the UTF-8
 * text, as BaseRestApi.encrypt makes them. Failures reply code "0" with a message; "1" is OK, "2" NotModify.
 */
package com.dranefen.kaidianbao.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	/** Maintenance flag served in server.json; while set, REST calls are refused. */
	public volatile boolean maintenance;
	public final String host;
	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> byPhone = new HashMap<>(), byId = new HashMap<>();
	private final Map<String, Long> smsSent = new HashMap<>();
	private final Map<String, byte[]> media = new HashMap<>();
	private JSONObject update;
	private long updatetime;
	private int seq = 1000;

	private static final String[] SHOP = {"shopname", "shoptel", "shopaddress", "shopdescription", "shopphoto", "nickname",
			"qq", "weixin", "latitude", "longitude", "personality", "personalitytag"};
	private static final String[] BANK = {"bankcard", "opening", "accountname"};
	private static final List<String> KEEP_IF_EMPTY = Arrays.asList("nickname", "qq", "weixin", "shopdescription");
	private static final String[] ORDER = {"orderid", "PassCode", "goodsid", "goodstitle", "goodsphoto", "goodsprice",
			"goodsnumber", "specification", "totalprice", "newprice", "consigneename", "consigneephone", "province", "city",
			"area", "consigneeaddress", "ordermessage", "ordertime", "paytime", "payment", "deliverstate", "deliverstime",
			"logistics", "logisticscode", "distribution", "sourceid"};
	private static final String[][] PAGES = {
			{"/bank_new.html", "收款账户说明", "<p>请填写<username>本人名下的银行卡（62开头），买家付款将结算到该账户。</p>"},
			{"/registration_protocol.html", "开店宝使用协议", "<p>注册即表示您同意如实填写店铺信息，遵守法律法规，不发布违禁商品。</p>"},
			{"/commodity_management.html", "商品管理规范", "<p>商品需有真实图片、价格与库存；下架商品买家不可见。</p>"},
			{"/news_active.html", "活动", "<p>近期活动将在此公布。</p>"},
			{"/tutorial.html", "玩转攻略", "<p>上架商品、分享店铺链接，买家下单付款后及时发货。</p>"}};

	private static class Account {
		String id, phone, pwd, sortlist = "";
		int timestamp, categorySeq;
		final Set<String> tokens = new HashSet<>();
		final JSONObject profile = new JSONObject();
		final Map<String, String> categories = new LinkedHashMap<>();
		final Map<String, JSONObject> goods = new LinkedHashMap<>();
		final Map<String, List<Long>> views = new HashMap<>();
		final List<JSONObject> orders = new ArrayList<>();
		final List<JSONObject> feedback = new ArrayList<>();
	}

	private StandInServer(HttpServer http) {
		this.http = http;
		host = "127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				reply(ex, 500, "text/plain", new byte[0]);
			}
		});
		http.start();
	}

	public static StandInServer start() throws IOException {
		StandInServer server = new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
		System.setProperty("kaidianbao.host", server.host);
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** The latest version offered by CheckUpdate (keys as UpdateInfo plus "versioncode"); null offers none. */
	public synchronized void setUpdate(JSONObject info) {
		update = info;
		updatetime = System.currentTimeMillis() / 1000;
	}

	/** As setUpdate(info), and serves apk, the new version's package, at the name that ends info's downloadURL. */
	public synchronized void setUpdate(JSONObject info, byte[] apk) {
		setUpdate(info);
		media.put(info.optString("downloadURL").replaceAll(".*/", ""), apk);
	}

	/** The feedback texts that the account with this phone number has sent, oldest first. */
	public synchronized List<String> feedback(String phone) {
		List<String> texts = new ArrayList<>();
		for (JSONObject f : byPhone.get(phone).feedback) {
			texts.add(f.optString("usertext"));
		}
		return texts;
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		byte[] in = ex.getRequestBody().readAllBytes();
		JSONObject out;
		synchronized (this) {
			if (path.startsWith("/storeappapi/")) {
				out = rest(path.substring(13).replace("/", ""), params(ex, new String(in, StandardCharsets.UTF_8)));
			} else if (path.startsWith("/imgapi/")) {
				out = upload(path.split("/"), in);
			} else if (path.startsWith("/buyer/")) {
				JSONObject p = params(ex, new String(in, StandardCharsets.UTF_8));
				out = path.equals("/buyer/order") ? buyerOrder(p) : path.equals("/buyer/pay") ? buyerPay(p) : null;
			} else if (path.equals("/server.json")) {
				out = new JSONObject().put("ismaintain", maintenance);
			} else if (path.equals("/bank.json")) {
				out = list("bank", "bankname", null, "中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "交通银行", "招商银行", "中国邮政储蓄银行");
			} else if (path.equals("/logistics.json")) {
				out = list("logistics", "logisticsname", "logisticscode", "顺丰速运", "SF", "申通快递", "STO", "圆通速递", "YTO",
						"中通快递", "ZTO", "韵达快递", "YD", "EMS", "EMS");
			} else {
				String html = page(path, ex.getRequestHeaders().getFirst("User-Agent"));
				if (html != null) {
					reply(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				} else {
					file(ex, path.substring(path.lastIndexOf('/') + 1));
				}
				return;
			}
		}
		if (out == null) {
			reply(ex, 404, "text/plain", new byte[0]);
		} else {
			reply(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject rest(String name, JSONObject q) throws JSONException {
		if (maintenance) {
			return fail("服务器维护中，请稍后再试");
		}
		String phone = q.optString("accountcode"), pwd = q.optString("pwd");
		Account a = byPhone.get(phone);
		switch (name) {
		case "OutSMScoderegion": case "OutSMScode": case "OutSMScodebank":
			phone = q.optString("phonenumber");
			if (!phone.matches("1\\d{10}") || !md5(phone).equals(q.optString("checkoutcode"))) {
				return fail("手机号码不正确");
			}
			if (name.equals("OutSMScoderegion") == byPhone.containsKey(phone)) {
				return fail(byPhone.containsKey(phone) ? "该手机号已注册" : "该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsSent.put(name + phone, System.currentTimeMillis());
			System.out.println("[stand-in server] SMS to " + phone + ": " + code);
			return ok("验证码已发送").put("sortname", code);
		case "Register":
			if (!phone.matches("1\\d{10}") || !pwd.matches("[A-Za-z0-9]{6,16}")) {
				return fail("手机号或密码格式不正确");
			} else if (!md5(phone + pwd).equals(q.optString("checkoutcode"))) {
				return fail("校验码错误");
			} else if (a != null) {
				return fail("该手机号已注册");
			}
			Long sent = smsSent.remove("OutSMScoderegion" + phone);
			if (sent == null || System.currentTimeMillis() - sent > 300000) {
				return fail("请先获取验证码");
			}
			a = new Account();
			a.id = String.valueOf(++seq);
			a.phone = phone;
			a.pwd = pwd;
			for (String k : SHOP) {
				a.profile.put(k, "");
			}
			for (String k : BANK) {
				a.profile.put(k, "");
			}
			a.profile.put("ordertime", 0).put("paytime", 0).put("nopaytime", 0);
			byPhone.put(phone, a);
			byId.put(a.id, a);
			return session(a, q, "注册成功");
		case "UserLogin": case "UpdateReg":
			if (a == null) {
				return fail("该手机号未注册");
			} else if (!md5(phone + pwd).equals(q.optString("checkoutcode"))) {
				return fail("校验码错误");
			} else if (name.equals("UserLogin")) {
				return a.pwd.equals(pwd) ? session(a, q, "登录成功") : fail("密码错误");
			} else if (!pwd.matches("[A-Za-z0-9]{6,16}")) {
				return fail("密码须为6-16位字母或数字");
			}
			a.pwd = pwd;
			a.tokens.clear();
			return ok("密码修改成功");
		case "CheckUpdate":
			return update == null ? ok("") : all(update, ok(""));
		}
		a = byId.get(q.optString("userid"));
		if (a == null || !a.tokens.contains(q.optString("checkoutcode"))) {
			return fail("登录已失效，请重新登录");
		}
		JSONObject g = a.goods.get(q.optString("sortid"));
		JSONObject o = null;
		for (JSONObject x : a.orders) {
			o = x.getString("orderid").equals(q.optString("sortid")) ? x : o;
		}
		switch (name) {
		case "logintime":
			a.profile.put("alivetime", now("yyyy-MM-dd HH:mm:ss"));
			return ok("");
		case "OutByshop":
			return copy(a.profile, ok(""), SHOP);
		case "InputByshop":
			if (q.optString("shopname").trim().isEmpty()) {
				return fail("店铺名称不能为空");
			}
			for (String k : SHOP) {
				if (q.has(k) && !(q.optString(k).isEmpty() && KEEP_IF_EMPTY.contains(k))) {
					a.profile.put(k, q.optString(k));
				}
			}
			return copy(a.profile, ok("店铺信息提交成功"), SHOP);
		case "GetPayments":
			return copy(a.profile, ok(""), BANK);
		case "UpdatePayments":
			if (q.optString("bankcard").isEmpty() || q.optString("opening").isEmpty() || q.optString("accountname").isEmpty()) {
				return fail("请填写完整的银行卡信息");
			}
			copy(q, a.profile, BANK);
			return ok("银行卡信息保存成功");
		case "InputMessage":
			if (q.optString("usertext").trim().isEmpty()) {
				return fail("信息提交失败");
			}
			a.feedback.add(copy(q, new JSONObject(), "usertext", "information").put("time", now("yyyy-MM-dd HH:mm:ss")));
			return ok("信息提交成功");
		case "OutGoods":
			JSONArray data = new JSONArray();
			for (JSONObject x : a.goods.values()) {
				List<Long> v = a.views.get(x.getString("id"));
				data.put(x.put("count", String.valueOf(v == null ? 0 : v.size())));
			}
			return (q.optInt("timestamp") == a.timestamp && a.timestamp != 0 ? result("2", "") : ok(""))
					.put("data", data).put("sortlist", a.sortlist).put("timestamp", a.timestamp).put("goodsTypelise", categories(a));
		case "InputGoods":
			g = new JSONObject().put("id", String.valueOf(++seq)).put("count", "0");
			if (!goods(a, g, q)) {
				return fail("商品价格或图片不正确");
			}
			a.goods.put(g.getString("id"), g);
			sort(a, q.optString("sortlist").isEmpty() ? a.sortlist : q.optString("sortlist").replace("-1", g.getString("id")));
			return ok("商品添加成功").put("amount", g.getString("id"));
		case "UpdateGoods":
			return g == null ? fail("商品不存在") : goods(a, g, q) ? ok("商品修改成功") : fail("商品价格或图片不正确");
		case "PutOnShelves": case "PullOffShelves":
			if (g == null) {
				return fail("商品不存在");
			}
			g.put("type", name.equals("PutOnShelves") ? 0 : 1);
			touch(a);
			return ok(name.equals("PutOnShelves") ? "商品已上架" : "商品已下架");
		case "DeleteGoods":
			if (g == null) {
				return fail("商品不存在");
			}
			a.goods.remove(g.getString("id"));
			a.views.remove(g.getString("id"));
			sort(a, q.optString("sortlist", a.sortlist));
			return ok("商品删除成功");
		case "UpdateGoodssort":
			sort(a, q.optString("sortlist"));
			return ok("排序已保存");
		case "OutBrowseGoods":
			long since = 0;
			try {
				since = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(q.optString("vtime")).getTime();
			} catch (ParseException ignored) {
			}
			data = new JSONArray();
			for (Map.Entry<String, List<Long>> e : a.views.entrySet()) {
				int t = 0;
				for (long v : e.getValue()) {
					t += v >= since ? 1 : 0;
				}
				data.put(new JSONObject().put("goodsid", e.getKey()).put("count", "" + e.getValue().size()).put("tcount", "" + t));
			}
			return ok("").put("data", data).put("servertime", now("yyyy/MM/dd HH:mm:ss"));
		case "OutGoodsType":
			return ok("").put("goodsTypelise", categories(a));
		case "InputGoodsType":
			String typeName = q.optString("goodsTypeNames").trim();
			if (typeName.isEmpty() || a.categories.containsValue(typeName)) {
				return fail(typeName.isEmpty() ? "分类名称不能为空" : "分类已存在");
			}
			a.categories.put(String.valueOf(++a.categorySeq), typeName);
			touch(a);
			return ok("分类添加成功").put("amount", String.valueOf(a.categorySeq));
		case "UpdateGoodsType": case "DeleteGoodsType":
			JSONArray codes = q.optJSONArray("goodsTypeListCode"), names = q.optJSONArray("goodsTypeListName");
			if (codes == null || (name.equals("UpdateGoodsType") && (names == null || names.length() != codes.length()))) {
				return fail("参数错误");
			}
			for (int i = 0; i < codes.length(); i++) {
				if (!a.categories.containsKey(codes.getString(i))) {
					return fail("分类不存在");
				}
			}
			for (int i = 0; i < codes.length(); i++) {
				if (names != null && name.equals("UpdateGoodsType")) {
					a.categories.put(codes.getString(i), names.getString(i));
				} else {
					a.categories.remove(codes.getString(i));
					for (JSONObject x : a.goods.values()) {
						x.put("goodsTypeCode", codes.getString(i).equals(x.getString("goodsTypeCode")) ? "0" : x.getString("goodsTypeCode"));
					}
				}
			}
			touch(a);
			return ok(name.equals("UpdateGoodsType") ? "分类修改成功" : "分类删除成功");
		case "GetOrder":
			int sortid = q.optInt("sortid", -1), skip = (Math.max(1, q.optInt("Page", 1)) - 1) * 10;
			int[] n = new int[3];
			data = new JSONArray();
			for (int i = a.orders.size() - 1; i >= 0; i--) {
				o = a.orders.get(i);
				int l = o.getString("deliverstate").equals("1") ? 2 : o.getInt("paytype");
				n[l]++;
				if (l == sortid && skip-- <= 0 && data.length() < 10) {
					data.put(o);
				}
			}
			return sortid < 0 || sortid > 2 ? fail("参数错误") : ok("").put("data", data).put("amount_paymentsdue", n[0])
					.put("amount_paymentsmade", n[1]).put("amount_shipments", n[2]);
		case "UpdateOrderPrice": case "Updatedelivers": case "DeleteOrder":
			if (o == null) {
				return fail("订单不存在");
			}
			boolean shipped = o.getString("deliverstate").equals("1"), paid = o.getInt("paytype") == 1;
			if (name.equals("UpdateOrderPrice")) {
				if (paid || amount(q.optString("newprice")) == null) {
					return fail(paid ? "订单已付款，不能改价" : "价格格式不正确");
				}
				o.put("newprice", q.optString("newprice"));
				return ok("改价成功");
			} else if (name.equals("DeleteOrder")) {
				if (paid || shipped) {
					return fail("只能删除未付款、未发货的订单");
				}
				a.orders.remove(o);
				return ok("订单删除成功");
			} else if (shipped || q.optString("logistics").trim().isEmpty()) {
				return fail(shipped ? "订单已发货" : "请选择快递公司");
			}
			copy(q, o, "logistics", "logisticscode").put("deliverstate", "1").put("deliverstime", now("yyyy-MM-dd HH:mm:ss"));
			a.orders.remove(o);
			a.orders.add(o);
			a.profile.put("nopaytime", System.currentTimeMillis() / 1000);
			return ok("发货成功");
		}
		return null;
	}

	private JSONObject upload(String[] path, byte[] in) throws JSONException {
		Account a = path.length < 5 ? null : byId.get(path[3]);
		if (a == null || !a.tokens.contains(path[4])) {
			return fail("登录已失效，请重新登录");
		} else if (in.length == 0) {
			return fail("文件为空");
		}
		boolean png = in.length > 3 && (in[0] & 0xff) == 0x89 && in[1] == 'P';
		String name = path[2].equals("GpsAudioFile") ? "a" + token().substring(0, 16) + ".amr"
				: "p" + token().substring(0, 16) + (png ? ".png" : ".jpg");
		media.put(name, in);
		return ok("上传成功").put("amount", name);
	}

	private JSONObject buyerOrder(JSONObject p) throws JSONException {
		Account a = byId.get(p.optString("account"));
		JSONObject g = a == null ? null : a.goods.get(p.optString("goods"));
		int number = p.optInt("number", 1), stock = g == null ? 0 : g.optInt("invertory", Integer.MAX_VALUE);
		if (g == null || g.getInt("type") != 0) {
			return fail("商品不存在或已下架");
		} else if (number < 1 || number > stock) {
			return fail("库存不足");
		} else if (p.optString("name").isEmpty() || p.optString("phone").isEmpty() || p.optString("address").isEmpty()) {
			return fail("请填写收货人信息");
		}
		String spec = p.optString("spec"), price = g.getString("price");
		if (!spec.isEmpty()) {
			price = null;
			JSONArray specs = g.getString("specification").isEmpty() ? new JSONArray() : new JSONArray(g.getString("specification"));
			for (int i = 0; i < specs.length(); i++) {
				price = specs.getJSONObject(i).optString("cond").equals(spec) ? specs.getJSONObject(i).optString("price") : price;
			}
			if (amount(price) == null) {
				return fail("规格不存在");
			}
		}
		if (stock != Integer.MAX_VALUE) {
			g.put("invertory", String.valueOf(stock - number));
			touch(a);
		}
		a.views.computeIfAbsent(g.getString("id"), k -> new ArrayList<>()).add(System.currentTimeMillis());
		JSONObject o = new JSONObject();
		for (String k : ORDER) {
			o.put(k, "");
		}
		copy(g, o, "goodstitle").put("orderid", String.valueOf(++seq)).put("PassCode", token()).put("goodsid", g.getString("id"))
				.put("goodsphoto", g.getString("photo").split(",")[0]).put("goodsprice", price).put("goodsnumber", "" + number)
				.put("specification", spec).put("totalprice", amount(price).multiply(BigDecimal.valueOf(number)).toPlainString())
				.put("consigneename", p.optString("name")).put("consigneephone", p.optString("phone"))
				.put("consigneeaddress", p.optString("address")).put("ordermessage", p.optString("note"))
				.put("ordertime", now("yyyy-MM-dd HH:mm:ss")).put("paytype", 0).put("deliverstate", "0")
				.put("distribution", "快递").put("sourceid", "web");
		copy(p, o, "province", "city", "area");
		a.orders.add(o);
		a.profile.put("ordertime", System.currentTimeMillis() / 1000);
		return ok("下单成功").put("orderid", o.getString("orderid")).put("PassCode", o.getString("PassCode"));
	}

	private JSONObject buyerPay(JSONObject p) throws JSONException {
		for (Account a : byId.values()) {
			for (JSONObject o : a.orders) {
				if (o.getString("PassCode").equals(p.optString("passcode"))) {
					if (o.getInt("paytype") != 0) {
						return fail("订单已付款");
					}
					o.put("paytype", 1).put("paytime", now("yyyy-MM-dd HH:mm:ss"))
							.put("payment", p.optString("payment").isEmpty() ? "微信支付" : p.optString("payment"));
					a.profile.put("paytime", System.currentTimeMillis() / 1000);
					if (o.getString("deliverstate").equals("1")) {
						a.profile.put("nopaytime", System.currentTimeMillis() / 1000);
					}
					return ok("付款成功").put("amount", due(o));
				}
			}
		}
		return fail("订单不存在");
	}

	/** Issues a session token and replies with everything the login and register replies carry. */
	private JSONObject session(Account a, JSONObject q, String message) throws JSONException {
		copy(q, a.profile, "Mobilemodel", "Systemversion", "Equipmentcode", "Networkenvironment");
		String token = token();
		a.tokens.add(token);
		String base = "http://" + host;
		JSONObject urls = new JSONObject().put("shop_url", base + "/shop/<account_id>")
				.put("goods_url", base + "/goods/<account_id>/<goods_id>").put("order_url", base + "/order/<account_id>/<order_id>")
				.put("tutorial_url", base + "/tutorial.html");
		return all(a.profile, ok(message)).put("accountid", a.id).put("checkoutcode", token)
				.put("shopCount", String.valueOf(a.goods.size())).put("amount", "").put("ammount", "")
				.put("updatetime", updatetime).put("goodsTypelise", categories(a)).put("imgurl", urls.toString());
	}

	/** Writes the goods fields of an InputGoods/UpdateGoods request; "" leaves the optional ones unchanged. */
	private boolean goods(Account a, JSONObject g, JSONObject q) throws JSONException {
		if (amount(q.optString("price")) == null || q.optString("photo").isEmpty()) {
			return false;
		}
		copy(q, g, "description", "price", "photo", "goodstitle", "audiotime", "specification").put("audio", q.optString("audiotext"));
		for (String k : new String[] {"invertory", "modelid", "modelimg", "goodsTypeCode"}) {
			if (!q.optString(k).isEmpty() || !g.has(k)) {
				g.put(k, q.optString(k));
			}
		}
		if (!q.optString("standuptype").isEmpty() || !g.has("type")) {
			g.put("type", q.optInt("standuptype", 0));
		}
		g.put("goodsTypeCode", a.categories.containsKey(g.getString("goodsTypeCode")) ? g.getString("goodsTypeCode") : "0");
		if (!q.optString("sortlist").isEmpty()) {
			sort(a, q.optString("sortlist"));
		}
		touch(a);
		return true;
	}

	/** Stores a display order: the listed ids that exist, then any goods not listed. */
	private void sort(Account a, String ids) {
		LinkedHashSet<String> order = new LinkedHashSet<>();
		for (String id : ids.split(",")) {
			if (a.goods.containsKey(id.trim())) {
				order.add(id.trim());
			}
		}
		order.addAll(a.goods.keySet());
		a.sortlist = String.join(",", order);
		touch(a);
	}

	private void touch(Account a) {
		a.timestamp = Math.max((int) (System.currentTimeMillis() / 1000), a.timestamp + 1);
	}

	private JSONArray categories(Account a) throws JSONException {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> c : a.categories.entrySet()) {
			int num = 0;
			for (JSONObject g : a.goods.values()) {
				num += g.getString("goodsTypeCode").equals(c.getKey()) ? 1 : 0;
			}
			list.put(new JSONObject().put("goodsTypecode", c.getKey()).put("goodsTypeName", c.getValue()).put("num", num));
		}
		return list;
	}

	private String page(String path, String agent) throws JSONException {
		for (String[] p : PAGES) {
			if (p[0].equals(path)) {
				return html(p[1], p[2]);
			}
		}
		String[] s = path.split("/");
		Account a = s.length > 2 ? byId.get(s[2]) : null;
		if (a == null) {
			return null;
		}
		String shop = esc(a.profile.getString("shopname")), body = "";
		if (s[1].equals("shop")) {
			for (String id : a.sortlist.split(",")) {
				JSONObject g = a.goods.get(id);
				body += g != null && g.getInt("type") == 0 ? "<li><a href=\"/goods/" + a.id + "/" + id + "\">"
						+ esc(g.getString("goodstitle")) + "</a> ¥" + g.getString("price") + "</li>" : "";
			}
			return html(shop, "<p>" + esc(a.profile.getString("shopaddress")) + " " + esc(a.profile.getString("shoptel"))
					+ "</p><ul>" + body + "</ul>");
		}
		JSONObject g = s.length > 3 && s[1].equals("goods") ? a.goods.get(s[3]) : null;
		if (g != null) {
			if (agent == null || !agent.contains("kaidianbao")) {
				a.views.computeIfAbsent(g.getString("id"), k -> new ArrayList<>()).add(System.currentTimeMillis());
			}
			for (String photo : g.getString("photo").split(",")) {
				body += "<img width=\"100%\" src=\"/" + a.id + "/" + esc(photo) + "\">";
			}
			body += "<form method=\"post\" action=\"/buyer/order\"><input type=\"hidden\" name=\"account\" value=\"" + a.id
					+ "\"><input type=\"hidden\" name=\"goods\" value=\"" + g.getString("id") + "\">";
			for (String f : new String[] {"name", "phone", "province", "city", "area", "address", "number", "spec", "note"}) {
				body += "<p>" + f + " <input name=\"" + f + "\"></p>";
			}
			return html(esc(g.getString("goodstitle")), "<p>" + shop + " ¥" + g.getString("price") + "</p>" + body
					+ "<p>" + esc(g.getString("description")) + "</p><button>下单</button></form>");
		}
		for (JSONObject o : a.orders) {
			if (s.length > 3 && s[1].equals("order") && o.getString("PassCode").equals(s[3])) {
				String state = o.getString("deliverstate").equals("1") ? "已发货" : o.getInt("paytype") == 1 ? "已付款" : "待付款";
				return html("订单 " + o.getString("orderid"), "<p>" + shop + "：" + esc(o.getString("goodstitle")) + " × "
						+ o.getString("goodsnumber") + "</p><p>" + state + "，应付 ¥" + due(o) + "</p>"
						+ (o.getInt("paytype") == 1 ? "" : "<form method=\"post\" action=\"/buyer/pay\"><input type=\"hidden\" "
						+ "name=\"passcode\" value=\"" + s[3] + "\"><button>付款</button></form>"));
			}
		}
		return null;
	}

	private void file(HttpExchange ex, String name) throws IOException {
		byte[] data = media.get(name);
		if (data == null && name.startsWith("72")) {
			data = media.get(name.substring(2));
		}
		if (name.equals("default.png")) {
			BufferedImage image = new BufferedImage(72, 72, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 72 * 72; i++) {
				image.setRGB(i % 72, i / 72, 0xFF8A00);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			data = png.toByteArray();
		}
		if (data == null) {
			reply(ex, 404, "text/plain", new byte[0]);
		} else {
			reply(ex, 200, name.endsWith(".amr") ? "audio/amr" : name.endsWith(".png") ? "image/png"
					: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg", data);
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** A JSON body, or else the query and form fields as strings. */
	private static JSONObject params(HttpExchange ex, String body) throws JSONException {
		if (body.trim().startsWith("{")) {
			return new JSONObject(body);
		}
		JSONObject p = new JSONObject();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static JSONObject list(String key, String name, String code, String... values) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < values.length; i += code == null ? 1 : 2) {
			list.put(code == null ? new JSONObject().put(name, values[i]) : new JSONObject().put(name, values[i]).put(code, values[i + 1]));
		}
		return new JSONObject().put(key, list);
	}

	private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
		for (String k : keys) {
			if (from.has(k)) {
				to.put(k, from.get(k));
			}
		}
		return to;
	}

	private static JSONObject all(JSONObject from, JSONObject to) throws JSONException {
		for (Iterator<String> keys = from.keys(); keys.hasNext();) {
			String k = keys.next();
			to.put(k, from.get(k));
		}
		return to;
	}

	private static JSONObject result(String code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	private static JSONObject ok(String message) throws JSONException {
		return result("1", message);
	}

	private static JSONObject fail(String message) throws JSONException {
		return result("0", message);
	}

	private static BigDecimal amount(String s) {
		try {
			return new BigDecimal(s.trim()).signum() > 0 ? new BigDecimal(s.trim()) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String due(JSONObject o) throws JSONException {
		return o.getString("newprice").isEmpty() ? o.getString("totalprice") : o.getString("newprice");
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String token() {
		return String.format("%032x", new BigInteger(128, random));
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
