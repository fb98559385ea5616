// Stand-in backend: my coupons by status, coupon detail, picking a coupon and a coupon's share text.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static stubserver.StubServer.on;

public class CouponApi {

	static void register() {
		on("/api/my_coupons", r -> {
			JsonObject u = r.user();
			String st = r.p("coupon_status"), store = r.p("store_id");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject uc : Db.all("user_coupons")) {
				JsonObject c = card(uc.get("coupon_id").getAsString(), uc);
				if (!Db.str(uc, "uid").equals(Db.str(u, "uid")) || !status(uc, c).equals(st)
						|| store != null && !store.equals(Db.str(c, "store_id")))
					continue;
				if (store != null) { // 结算选券：本店、金额、商品不合用的标为 over（isCanUse 为 false）
					List<String> ids = Arrays.asList(r.ps("goods_ids"));
					boolean hit = c.getAsJsonArray("goods_ids").isEmpty();
					for (var g : c.getAsJsonArray("goods_ids"))
						hit |= ids.contains(g.getAsString());
					c.addProperty("over", !hit || !Db.find("stores", "store_id", store).get("use_coupon").getAsBoolean()
							|| Float.parseFloat(r.p("price_limit")) < c.get("min_amount").getAsFloat());
				}
				l.add(0, c);
			}
			return StubServer.page(l, r.p("page_no"));
		});
		on("/api/coupon_detail", r -> {
			JsonObject u = r.userOrNull(), uc = u == null ? null : mine(u, r.p("coupon_id"));
			return card(r.p("coupon_id"), uc);
		});
		on("/api/pick_coupon", r -> {
			JsonObject u = r.user(), c = card(r.p("coupon_id").split("&couponType=")[0], null), uc = new JsonObject();
			if (mine(u, Db.str(c, "coupon_id")) != null)
				throw new StubServer.Fail(130, "您已经领取过该优惠劵");
			if (c.get("over").getAsBoolean())
				throw new StubServer.Fail(130, "该优惠劵已过期");
			int n = 0;
			for (JsonObject o : Db.all("user_coupons"))
				n += Db.str(o, "coupon_id").equals(Db.str(c, "coupon_id")) ? 1 : 0;
			if (n >= c.get("coupon_num_limit").getAsInt())
				throw new StubServer.Fail(130, "该优惠劵已被领完");
			uc.addProperty("coupon_sn", "SN" + (10001 + Db.list("user_coupons").size()));
			uc.add("coupon_id", c.get("coupon_id"));
			uc.add("uid", u.get("uid"));
			uc.addProperty("coupon_status", "1");
			Db.list("user_coupons").add(uc);
			return null;
		});
		on("/api/share_coupon", r -> {
			r.user();
			JsonObject c = card(r.p("coupon_id").split("&couponType=")[0], null), o = new JsonObject();
			String img = Db.str(c, "gife_img_url");
			o.addProperty("title", Db.str(c, "store_name") + "送您优惠劵：" + Db.str(c, "coupon_remark"));
			o.addProperty("content", "有效期" + Db.str(c, "start_time") + "至" + Db.str(c, "end_time") + "，快来领取吧！");
			o.addProperty("images", img.isEmpty() ? "/img/coupon" + Db.str(c, "coupon_id") + ".png" : img);
			o.addProperty("link", "/page/coupon/" + Db.str(c, "coupon_id"));
			return o;
		});
		on("/page/coupon/", r -> {
			JsonObject c = card(r.path.substring(13), null);
			return new StubServer.Raw("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>"
					+ Db.str(c, "coupon_remark") + "</title></head><body><h3>" + Db.str(c, "store_name") + "</h3><p>"
					+ Db.str(c, "coupon_remark") + "</p><p>" + Db.str(c, "start_time") + " ~ " + Db.str(c, "end_time")
					+ "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		});
	}

	/** 优惠券（CouponPreTo 的字段）；uc 为用户领取的那张，没有时 pick 为 false */
	static JsonObject card(String id, JsonObject uc) {
		JsonObject c = Db.find("coupons", "coupon_id", id);
		if (c == null)
			throw new StubServer.Fail(1, "优惠劵不存在");
		c = c.deepCopy();
		c.add("store_name", Db.find("stores", "store_id", Db.str(c, "store_id")).get("store_name"));
		c.addProperty("over", Db.str(c, "end_time").compareTo(Db.now().substring(0, 10)) < 0);
		c.addProperty("pick", uc != null);
		if (uc != null)
			c.add("coupon_sn", uc.get("coupon_sn"));
		return c;
	}

	/** 1 已领取 / 2 已使用 / 3 已过期（未使用且过了有效期） */
	static String status(JsonObject uc, JsonObject c) {
		String s = Db.str(uc, "coupon_status");
		return "1".equals(s) && c.get("over").getAsBoolean() ? "3" : s;
	}

	private static JsonObject mine(JsonObject u, String couponId) {
		for (JsonObject uc : Db.all("user_coupons"))
			if (Db.str(uc, "uid").equals(Db.str(u, "uid")) && Db.str(uc, "coupon_id").equals(couponId))
				return uc;
		return null;
	}
}
