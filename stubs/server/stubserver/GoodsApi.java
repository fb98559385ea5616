// Stand-in backend: goods search, store home, store goods by category or topic, topic goods, goods detail, store promotions.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.StubServer.on;

public class GoodsApi {
	static final String IMG = "/img/";

	static void register() {
		on("/api/search_goods_all", r -> {
			String code = r.p("goods_code"), k = r.p("keyword");
			return near(r, g -> code != null && !code.isEmpty() ? code.equals(Db.str(g, "barcode"))
					: k != null && Db.str(g, "goods_name").contains(k), null, null);
		});
		on("/api/topic_goods_home", r -> {
			JsonObject o = near(r, g -> has(g.getAsJsonArray("topic_ids"), r.p("topic_id")), r.p("discount"), r.p("sort"));
			o.add("goods", StubServer.GSON.toJsonTree(StubServer.page(list(o.getAsJsonArray("goods")), r.p("page_no"))));
			o.add("discount_params", Db.data.get("discount_params"));
			o.add("sort_params", Db.data.get("sort_params"));
			o.add("banner", Db.data.get("banners"));
			o.addProperty("image_url_ads", IMG);
			return o.deepCopy();
		});
		on("/api/search_good", r -> {
			JsonObject s = store(r.p("store_id")), o = fees(s);
			List<JsonObject> l = goods(s, g -> Db.str(g, "goods_name").contains(r.p("keyword")));
			o.add("goods", StubServer.GSON.toJsonTree(l));
			return o;
		});
		on("/api/store_goods", r -> storeGoods(r, null));
		on("/api/store_topic_goods", r -> storeGoods(r, r.p("topic_id")));
		on("/api/goods_detail", r -> {
			JsonObject g = Db.find("goods", "goods_id", r.p("goods_id"));
			if (g == null)
				throw new StubServer.Fail(1, "商品不存在");
			JsonObject o = g.deepCopy();
			o.addProperty("image_url", IMG);
			return o;
		});
		on("/api/gcategory", r -> {
			JsonObject s = store(r.p("store_id")), o = new JsonObject(), st = s.deepCopy();
			int state = s.get("state").getAsInt();
			st.addProperty("state_title", state == 2 ? "药店休息中，营业时间：" + Db.str(s, "open_time") : state == 3 ? "该药店尚未加盟" : "");
			o.add("store", st);
			o.addProperty("image_url", IMG);
			List<JsonObject> gs = goods(s, g -> true);
			JsonArray cs = new JsonArray(), ts = new JsonArray(), as = new JsonArray();
			for (JsonObject c : Db.all("gcategories"))
				if (inCate(gs, c))
					cs.add(c);
			for (JsonObject t : Db.all("topics"))
				for (JsonObject g : gs)
					if (has(g.getAsJsonArray("topic_ids"), Db.str(t, "topic_id"))) {
						ts.add(t);
						break;
					}
			for (JsonObject a : Db.all("actities"))
				if (Db.str(a, "store_id").equals(Db.str(s, "store_id"))) {
					JsonObject x = new JsonObject();
					for (String k : new String[] { "id", "title", "publish_time", "actity_type" })
						x.add(k, a.get(k));
					as.add(x);
				}
			o.add("gcategory", cs);
			o.add("topics", ts);
			o.add("actity", as);
			o.add("cate_images", s.get("cate_images"));
			JsonArray cp = new JsonArray();
			for (JsonObject c : Db.all("coupons"))
				if (Db.str(c, "store_id").equals(Db.str(s, "store_id")))
					cp.add(coupon(c, r.userOrNull()));
			o.add("coupons", cp);
			return o.deepCopy();
		});
		on("/api/actity", r -> {
			JsonObject a = Db.find("actities", "id", r.p("id"));
			if (a == null)
				throw new StubServer.Fail(1, "活动不存在");
			JsonObject o = a.deepCopy();
			o.remove("coupon_ids");
			o.addProperty("store_name", Db.str(store(Db.str(a, "store_id")), "store_name"));
			JsonArray cp = new JsonArray();
			for (JsonElement id : a.getAsJsonArray("coupon_ids"))
				cp.add(coupon(Db.find("coupons", "coupon_id", id.getAsString()), r.userOrNull()));
			o.add("coupons", cp);
			return o;
		});
	}

	/** 优惠券（CouponPreTo 的字段）：over 已过期，pick 用户已领取 */
	static JsonObject coupon(JsonObject c, JsonObject u) {
		JsonObject o = c.deepCopy();
		o.addProperty("store_name", Db.str(store(Db.str(c, "store_id")), "store_name"));
		o.addProperty("over", Db.str(c, "end_time").compareTo(Db.now()) < 0);
		boolean pick = false;
		for (JsonObject uc : Db.all("user_coupons"))
			pick |= u != null && Db.str(uc, "coupon_id").equals(Db.str(c, "coupon_id")) && Db.str(uc, "uid").equals(Db.str(u, "uid"));
		o.addProperty("pick", pick);
		return o;
	}

	static JsonObject store(String id) {
		JsonObject s = Db.find("stores", "store_id", id);
		if (s == null)
			throw new StubServer.Fail(1, "药店不存在");
		return s;
	}

	/** 药店的起送价、配送费、是否配送与图片地址 */
	static JsonObject fees(JsonObject s) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "pack_payed", "mix_payed", "is_cash_payment", "tel", "tel_doctor" })
			o.add(k, s.get(k));
		o.addProperty("image_url", IMG);
		return o;
	}

	/** 药店在售（未下架）且符合条件的商品 */
	static List<JsonObject> goods(JsonObject s, Predicate<JsonObject> f) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject g : Db.all("goods"))
			if (Db.str(g, "store_id").equals(Db.str(s, "store_id")) && !"1".equals(Db.str(g, "closed")) && f.test(g))
				l.add(g);
		return l;
	}

	/** 商品属于分类 c 或其子分类 */
	static boolean inCate(JsonObject g, String cate) {
		JsonObject c = Db.find("gcategories", "cate_id", Db.str(g, "cate_id"));
		return cate.equals(Db.str(g, "cate_id")) || c != null && cate.equals(Db.str(c, "parent_id"));
	}

	static boolean inCate(List<JsonObject> gs, JsonObject c) {
		for (JsonObject g : gs)
			if (inCate(g, Db.str(c, "cate_id")))
				return true;
		return false;
	}

	static boolean has(JsonArray a, String v) {
		for (JsonElement e : a)
			if (e.getAsString().equals(v))
				return true;
		return false;
	}

	static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a)
			l.add(e.getAsJsonObject());
		return l;
	}

	/** 一家药店某分类（可限于专题）的商品，分页；need_cate 时附上这些商品的分类 */
	static JsonObject storeGoods(Req r, String topic) {
		JsonObject s = store(r.p("store_id")), o = fees(s), gd = new JsonObject();
		List<JsonObject> all = goods(s, g -> topic == null || has(g.getAsJsonArray("topic_ids"), topic));
		String cate = r.p("cate_id");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject g : all)
			if (cate == null || cate.isEmpty() || inCate(g, cate))
				l.add(g);
		if ("1".equals(r.p("need_cate"))) {
			JsonArray cs = new JsonArray();
			for (JsonObject c : Db.all("gcategories"))
				if (inCate(all, c))
					cs.add(c);
			gd.add("gcategory", cs);
		}
		gd.add("goods", StubServer.GSON.toJsonTree(StubServer.page(l, r.p("page_no"))));
		o.add("goods", gd);
		return o.deepCopy();
	}

	/** 附近（delivery_km 内）已加盟药店的在售商品，带药店名、距离（米）与送达分钟，按 sort 排序、按 discount 筛选 */
	static JsonObject near(Req r, Predicate<JsonObject> f, String discount, String sort) {
		double x = Double.parseDouble(r.p("x")), y = Double.parseDouble(r.p("y"));
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject s : Db.all("stores")) {
			int d = (int) (HomeApi.km(s, x, y) * 1000);
			if (s.get("state").getAsInt() == 3 || d > Db.data.get("delivery_km").getAsDouble() * 1000
					|| discount != null && !discount.isEmpty() && !has(s.getAsJsonArray("discounts"), discount))
				continue;
			for (JsonObject g : goods(s, f)) {
				JsonObject o = g.deepCopy();
				o.addProperty("store_name", Db.str(s, "store_name"));
				o.addProperty("distance", d);
				o.addProperty("distance_time", 15 + d / 200);
				o.addProperty("saled_num", s.get("saled_num").getAsInt());
				o.add("praise_rate", s.get("praise_rate"));
				l.add(o);
			}
		}
		String k = "sales".equals(sort) ? "saled_num" : "praise".equals(sort) ? "praise_rate" : "distance";
		Comparator<JsonObject> c = Comparator.comparingInt(o -> o.get(k).getAsInt());
		l.sort(k.equals("distance") ? c : c.reversed());
		JsonObject o = new JsonObject();
		o.add("goods", StubServer.GSON.toJsonTree(l));
		o.addProperty("image_url", IMG);
		return o;
	}
}
