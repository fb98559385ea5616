// Stand-in backend: cart check, placing orders, the user's orders and their state changes, order track.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.on;

public class OrderApi {
	static final String[] STATUS = { "交易已取消", "等待药店接单", "等待付款", "等待药店发货", "卖家已发货", "交易成功", "", "等待用户到店取货" };

	static void register() {
		on("/api/carts", r -> cart(r, r.user()));
		on("/api/place_order", r -> {
			JsonObject u = r.user(), c = cart(r, u), a = Db.find("addresses", "addr_id", r.p("address_id"));
			if (c.get("pay") == null)
				throw new StubServer.Fail(1, "请选中配送类型");
			if (a == null || !Db.str(a, "uid").equals(Db.str(u, "uid")))
				throw new StubServer.Fail(1, "请选择地址");
			JsonObject o = new JsonObject(), s = Db.find("stores", "store_id", r.p("store_id"));
			String sn = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date())
					+ String.format("%05d", Db.list("orders").size() + 1);
			o.addProperty("order_sn", sn);
			o.add("uid", u.get("uid"));
			o.addProperty("store_id", r.p("store_id"));
			o.addProperty("status", 1);
			o.addProperty("add_time", Db.now());
			o.addProperty("addr_id", Db.str(a, "addr_id"));
			for (String k : new String[] { "consignee", "phone_mob", "locate_x", "locate_y" })
				o.add(k, a.get(k));
			o.addProperty("address", Db.str(a, "address") + Db.str(a, "number"));
			JsonArray gs = new JsonArray();
			for (var e : c.getAsJsonArray("goods")) {
				JsonObject g = e.getAsJsonObject(), l = new JsonObject(), d = Db.find("goods", "goods_id", Db.str(g, "goods_id"));
				d.addProperty("stock", d.get("stock").getAsInt() - g.get("quantity").getAsInt());
				l.add("goods_id", g.get("goods_id"));
				l.add("goods_name", g.get("goods_name"));
				l.addProperty("price", String.format("%.2f", g.get("price").getAsFloat()));
				l.addProperty("quantity", Db.str(g, "quantity"));
				l.add("specification", g.get("specification"));
				gs.add(l);
			}
			o.add("goods", gs);
			for (String k : new String[] { "goods_amount", "discount", "order_amount" })
				o.add(k, c.get(k));
			o.add("shipping_fee", c.get("pack_payed"));
			JsonObject pay = c.getAsJsonObject("pay");
			o.add("payment_id", pay.get("payment_id"));
			o.addProperty("coupon_sn", (String) null);
			JsonObject uc = c.has("uc") ? c.getAsJsonObject("uc") : null;
			if (uc != null) {
				uc.addProperty("coupon_status", "2");
				o.add("coupon_sn", uc.get("coupon_sn"));
			}
			o.addProperty("postscript", r.p("postscript") == null ? "" : r.p("postscript"));
			o.addProperty("expected_time", r.p("expected_time"));
			o.addProperty("express_id", "1".equals(Db.str(pay, "payment_code")) ? 1 : 0);
			o.addProperty("had_comment", false);
			o.addProperty("deleted", false);
			o.add("dm_info", null);
			o.add("status_log", new JsonArray());
			log(o, 1, "订单已提交", "等待" + Db.str(s, "store_name") + "接单");
			Db.list("orders").add(o);
			JsonObject m = new JsonObject();
			m.addProperty("order_sn", sn);
			return m;
		});
		on("/api/orders", r -> {
			JsonObject u = r.user();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : Db.all("orders"))
				if (Db.str(o, "uid").equals(Db.str(u, "uid")) && !o.get("deleted").getAsBoolean())
					l.add(0, o);
			l.sort((a, b) -> Db.str(b, "add_time").compareTo(Db.str(a, "add_time")));
			JsonArray a = new JsonArray();
			for (JsonObject o : StubServer.page(l, r.p("page_no"))) {
				JsonObject s = store(o), e = new JsonObject();
				int q = 0;
				for (var g : o.getAsJsonArray("goods"))
					q += g.getAsJsonObject().get("quantity").getAsInt();
				e.add("order_sn", o.get("order_sn"));
				e.add("status", o.get("status"));
				e.addProperty("status_text", STATUS[o.get("status").getAsInt()]);
				e.add("add_time", o.get("add_time"));
				e.add("seller_id", o.get("store_id"));
				e.add("seller_name", s.get("store_name"));
				e.add("order_amount", o.get("order_amount"));
				e.add("payment", Db.find("payments", "payment_id", Db.str(o, "payment_id")).get("payment_name"));
				e.addProperty("quantity", "" + q);
				e.add("avatar", s.get("avatar"));
				e.add("had_comment", o.get("had_comment"));
				a.add(e);
			}
			JsonObject w = new JsonObject();
			w.addProperty("image_url", "/img/");
			w.add("orders", a);
			return w;
		});
		on("/api/order_info", r -> {
			JsonObject o = order(r), s = store(o), d = o.deepCopy(), p = Db.find("payments", "payment_id", Db.str(o, "payment_id"));
			d.add("store_name", s.get("store_name"));
			d.add("store_address", s.get("address"));
			d.add("tel", s.get("tel"));
			d.add("contact_telphone", Db.data.get("contact_telphone"));
			d.addProperty("payment_code", Integer.parseInt(Db.str(p, "payment_code")));
			d.add("payment_name", p.get("payment_name"));
			d.add("order_last_status", o.get("status"));
			d.add("status", o.get("status_log"));
			d.addProperty("image_url", "/img/");
			for (var e : d.getAsJsonArray("goods")) {
				JsonObject g = e.getAsJsonObject();
				g.addProperty("totail", String.format("%.2f", g.get("price").getAsFloat() * g.get("quantity").getAsInt()));
				g.add("avatar", Db.find("goods", "goods_id", Db.str(g, "goods_id")).get("avatar"));
			}
			JsonObject uc = Db.find("user_coupons", "coupon_sn", Db.str(o, "coupon_sn"));
			d.add("coupon", uc == null ? null : coupon(uc));
			return d;
		});
		on("/api/order_track", r -> {
			JsonObject o = order(r), t = new JsonObject();
			t.add("dm_info", o.get("dm_info"));
			t.add("store_location", point(store(o).get("location_x").getAsFloat(), store(o).get("location_y").getAsFloat()));
			t.add("user_location", point(o.get("locate_x").getAsFloat(), o.get("locate_y").getAsFloat()));
			return t;
		});
		on("/api/cancle_order", r -> {
			JsonObject o = order(r);
			int st = o.get("status").getAsInt();
			if (st != 1 && st != 7)
				throw new StubServer.Fail(1, "该订单已被药店处理，不可取消");
			JsonObject uc = Db.find("user_coupons", "coupon_sn", Db.str(o, "coupon_sn"));
			if (uc != null)
				uc.addProperty("coupon_status", "1");
			log(o, 0, "订单已取消", "用户取消订单");
			return null;
		});
		on("/api/order_receive", r -> {
			JsonObject o = order(r);
			int st = o.get("status").getAsInt();
			if (st != 4 && st != 7)
				throw new StubServer.Fail(1, "该订单当前不可确认收货");
			log(o, 5, "已完成", "用户确认收货");
			return null;
		});
		on("/api/order_delete", r -> {
			JsonObject o = order(r);
			int st = o.get("status").getAsInt();
			if (st != 0 && st != 5)
				throw new StubServer.Fail(1, "该订单未完成，不可删除");
			o.addProperty("deleted", true);
			return null;
		});
		on("/api/order_comment", r -> {
			JsonObject o = order(r), c = new JsonObject();
			String t = r.p("content") == null ? "" : r.p("content");
			if (o.get("status").getAsInt() != 5 || o.get("had_comment").getAsBoolean())
				throw new StubServer.Fail(1, "该订单不可评论");
			if (t.length() > 0 && t.length() < 10)
				throw new StubServer.Fail(1, "评论不足10个字");
			int sp = Integer.parseInt(r.p("speed_scores")), at = Integer.parseInt(r.p("attitude_scores"));
			o.addProperty("had_comment", true);
			c.addProperty("id", "" + Db.nextId("store_comments", "id"));
			c.add("store_id", o.get("store_id"));
			c.addProperty("global_scores", Math.round((sp + at) / 2f));
			c.addProperty("speed_scores", sp);
			c.addProperty("attitude_scores", at);
			c.addProperty("content", t);
			c.addProperty("add_time", Db.now());
			c.add("phone_mob", r.user().get("phone_mob"));
			c.add("order_sn", o.get("order_sn"));
			Db.list("store_comments").add(c);
			return null;
		});
		on("/stub/order_state", r -> {
			storeMoves(r.p("order_sn"), Integer.parseInt(r.p("status")));
			return null;
		});
		on("/api/order_complaint", r -> {
			JsonObject o = order(r), c = new JsonObject();
			String t = r.p("content");
			if (t == null || t.length() < 10)
				throw new StubServer.Fail(1, "内容不可少于10字");
			c.add("order_sn", o.get("order_sn"));
			c.add("uid", o.get("uid"));
			c.addProperty("content", t);
			c.addProperty("add_time", Db.now());
			Db.list("complaints").add(c);
			return null;
		});
	}

	/** 药店一方推进订单（接单 3、发货 4、可到店取货 7），也可由 /stub/order_state?order_sn=&status= 调用；发货时配送员在药店与收货地址之间 */
	public static void storeMoves(String order_sn, int status) {
		synchronized (Db.class) {
			JsonObject o = Db.find("orders", "order_sn", order_sn), s = store(o);
			if (status == 4) {
				JsonObject dm = new JsonObject();
				dm.addProperty("dm_lat", (s.get("location_x").getAsFloat() + o.get("locate_x").getAsFloat()) / 2);
				dm.addProperty("dm_lng", (s.get("location_y").getAsFloat() + o.get("locate_y").getAsFloat()) / 2);
				dm.addProperty("dm_mobile", "13500005555");
				dm.addProperty("dm_name", "刘师傅");
				dm.addProperty("update_time", System.currentTimeMillis() / 1000);
				o.add("dm_info", dm);
			}
			log(o, status, status == 3 ? "商家已接单" : STATUS[status], status == 4 ? "配送员刘师傅正在送药" : "");
		}
	}

	private static void log(JsonObject o, int status, String title, String sub) {
		JsonArray a = o.getAsJsonArray("status_log");
		JsonObject l = new JsonObject();
		String[] t = Db.now().split(" ");
		l.addProperty("logid", a.size() + 1);
		l.addProperty("title", title);
		l.addProperty("sub_title", sub);
		l.addProperty("date", t[0]);
		l.addProperty("time", t[1]);
		l.addProperty("status", status);
		a.add(l);
		o.addProperty("status", status);
	}

	private static JsonObject order(Req r) {
		JsonObject o = Db.find("orders", "order_sn", r.p("order_sn"));
		if (o == null || o.get("deleted").getAsBoolean() || !Db.str(o, "uid").equals(Db.str(r.user(), "uid")))
			throw new StubServer.Fail(102, "该订单不存在");
		return o;
	}

	private static JsonObject store(JsonObject o) {
		return Db.find("stores", "store_id", Db.str(o, "store_id"));
	}

	private static JsonObject point(float x, float y) {
		JsonObject p = new JsonObject();
		p.addProperty("location_x", x);
		p.addProperty("location_y", y);
		return p;
	}

	/** 用户的优惠券（CouponPreTo 的字段） */
	static JsonObject coupon(JsonObject uc) {
		JsonObject c = Db.find("coupons", "coupon_id", Db.str(uc, "coupon_id")).deepCopy();
		c.add("coupon_sn", uc.get("coupon_sn"));
		c.add("store_name", Db.find("stores", "store_id", Db.str(c, "store_id")).get("store_name"));
		c.addProperty("over", Db.str(c, "end_time").compareTo(Db.now()) < 0);
		c.addProperty("pick", true);
		return c;
	}

	private static String money(float f) {
		return String.format("%.2f", f);
	}

	/** 按药店的商品数据为购物车计价（carts 的应答；place_order 用它下单，另带所选的 pay 与 uc） */
	private static JsonObject cart(Req r, JsonObject u) {
		JsonObject s = Db.find("stores", "store_id", r.p("store_id")), c = new JsonObject();
		boolean place = r.path.endsWith("place_order");
		if (s == null || s.get("state").getAsInt() != 1)
			throw new StubServer.Fail(110, "该药店暂停营业，不能下单");
		String[] ids = r.ps("goods_ids"), qs = r.ps("goods_quantity");
		if (ids.length == 0)
			throw new StubServer.Fail(111, "您还没选择商品");
		JsonArray gs = new JsonArray(), gone = new JsonArray(), short_ = new JsonArray();
		float amount = 0;
		for (int i = 0; i < ids.length; i++) {
			JsonObject d = Db.find("goods", "goods_id", ids[i]), g = new JsonObject();
			int q = Integer.parseInt(qs[i]);
			if (d == null || !Db.str(d, "store_id").equals(Db.str(s, "store_id")) || "1".equals(Db.str(d, "closed"))) {
				gone.add(ids[i]);
				if (!place)
					throw new StubServer.Fail(112, (d == null ? "商品" : Db.str(d, "goods_name")) + " 已下架，请重新选购");
				continue;
			}
			if (d.get("stock").getAsInt() < q) {
				short_.add(ids[i]);
				if (!place)
					throw new StubServer.Fail(113, Db.str(d, "goods_name") + " 库存不足，请重新选购");
			}
			for (String k : new String[] { "goods_id", "goods_name", "spec_id", "price" })
				g.add(k, d.get(k));
			g.add("specification", d.get("default_spec"));
			g.addProperty("quantity", q);
			gs.add(g);
			amount += d.get("price").getAsFloat() * q;
		}
		if (gone.size() + short_.size() > 0) {
			JsonObject m = new JsonObject();
			m.add("goods_id", gone.size() > 0 ? gone : short_);
			throw new StubServer.Fail(gone.size() > 0 ? 120 : 109, gone.size() > 0 ? "商品已下架" : "商品库存不足", m);
		}
		boolean post = s.get("is_cash_payment").getAsBoolean();
		JsonArray ps = new JsonArray();
		JsonObject pay = null;
		for (JsonObject p : Db.all("payments")) {
			String code = Db.str(p, "payment_code");
			if ("2".equals(code) && !s.getAsJsonArray("pay_tool").toString().contains("2"))
				continue;
			p = p.deepCopy();
			p.add("store_id", s.get("store_id"));
			boolean sel = r.p("payment_id") == null ? pay == null && (post || !"1".equals(code))
					: r.p("payment_id").equals(Db.str(p, "payment_id"));
			p.addProperty("selected", sel);
			if (sel)
				pay = p;
			ps.add(p);
		}
		boolean delivery = pay != null && "1".equals(Db.str(pay, "payment_code"));
		float discount = 0, fee = delivery ? s.get("pack_payed").getAsFloat() : 0;
		String cid = r.p("coupon_id");
		if (cid != null && !cid.isEmpty()) {
			JsonObject uc = Db.find("user_coupons", "coupon_sn", cid.split("&couponType=")[0]);
			if (uc == null || !Db.str(uc, "uid").equals(Db.str(u, "uid")) || !"1".equals(Db.str(uc, "coupon_status")))
				throw new StubServer.Fail(116, "所选的优惠劵不可用");
			JsonObject cp = coupon(uc);
			if (!s.get("use_coupon").getAsBoolean() || !Db.str(cp, "store_id").equals(Db.str(s, "store_id")))
				throw new StubServer.Fail(117, "该优惠劵不能在本店使用");
			if (cp.get("over").getAsBoolean())
				throw new StubServer.Fail(118, "该优惠劵已过期");
			if (amount < cp.get("min_amount").getAsFloat())
				throw new StubServer.Fail(119, "订单未满" + Db.str(cp, "min_amount") + "元，不能使用该优惠劵");
			JsonArray only = cp.getAsJsonArray("goods_ids");
			boolean hit = only.size() == 0;
			for (String id : ids)
				hit |= only.toString().contains("\"" + id + "\"");
			if (!hit)
				throw new StubServer.Fail(124, "购物车中没有该优惠劵适用的商品");
			if (cp.get("coupon_type").getAsInt() == 1)
				discount = cp.get("coupon_value").getAsFloat();
			if (place)
				c.add("uc", uc);
		}
		JsonArray as = AddressApi.addresses(u, delivery ? Db.str(s, "location_x") : null, Db.str(s, "location_y"));
		c.addProperty("pack_payed", money(fee));
		c.add("arrive_time", Db.list("arrive_times"));
		c.addProperty("goods_amount", money(amount));
		c.addProperty("discount", money(discount));
		c.addProperty("order_amount", money(Math.max(0, amount - discount) + fee));
		c.addProperty("bill", s.get("has_bill").getAsBoolean() ? "本店可开具发票，请在备注中写明抬头" : "");
		c.add("payments", ps);
		c.add("address", as);
		c.add("goods", gs);
		c.add("seller_id", s.get("store_id"));
		c.add("seller_name", s.get("store_name"));
		c.addProperty("is_post", post);
		c.add("locate_x", s.get("location_x"));
		c.add("locate_y", s.get("location_y"));
		c.add("use_coupon", s.get("use_coupon"));
		if (place)
			c.add("pay", pay);
		return c;
	}
}
