// Stand-in backend: store intro, comments, favourite stores and memberships, store claims.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.on;

public class StoreApi {
	static void register() {
		on("/api/store_info", r -> {
			JsonObject s = store(r.p("store_id")), o = s.deepCopy();
			JsonObject u = r.userOrNull();
			o.addProperty("image_url", "/img/");
			o.add("tel_shop", s.get("tel"));
			List<JsonObject> c = comments(r.p("store_id"));
			o.add("comment", StubServer.GSON.toJsonTree(c.subList(0, Math.min(3, c.size()))));
			o.addProperty("collect", u != null && u.getAsJsonArray("favorites").contains(s.get("store_id")));
			return o;
		});
		on("/api/comments", r -> StubServer.page(comments(r.p("store_id")), r.p("page_no")));
		// 成功的提示用 code 0 的 Fail 带出
		on("/api/favorite_shops", r -> {
			JsonObject s = store(r.p("store_id"));
			boolean scan = !"1".equals(r.p("source_type"));
			JsonArray l = r.user().getAsJsonArray(scan ? "members" : "favorites");
			if (l.contains(s.get("store_id")))
				throw new StubServer.Fail(2, scan ? "已申请过会员" : "已收藏过该店铺");
			l.add(s.get("store_id"));
			JsonArray f = r.user().getAsJsonArray("favorites");
			if (!f.contains(s.get("store_id")))
				f.add(s.get("store_id"));
			throw new StubServer.Fail(0, scan ? "申请会员成功" : "收藏成功");
		});
		on("/api/favorite_shops_cancle", r -> {
			if (!r.user().getAsJsonArray("favorites").remove(new JsonPrimitive(r.p("store_id"))))
				throw new StubServer.Fail(1, "未收藏该店铺");
			throw new StubServer.Fail(0, "已取消收藏");
		});
		on("/api/favorites", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (com.google.gson.JsonElement id : r.user().getAsJsonArray("favorites")) {
				JsonObject s = store(id.getAsString());
				boolean at = r.p("x") != null && !r.p("x").isEmpty() && r.p("y") != null && !r.p("y").isEmpty();
				l.add(at ? HomeApi.store(s, Double.parseDouble(r.p("x")), Double.parseDouble(r.p("y")))
						: HomeApi.store(s, s.get("location_x").getAsDouble(), s.get("location_y").getAsDouble()));
			}
			l.sort((a, b) -> Double.compare(a.get("km").getAsDouble(), b.get("km").getAsDouble()));
			JsonObject o = new JsonObject();
			o.addProperty("image_url", "/img/");
			o.add("stores", StubServer.GSON.toJsonTree(StubServer.page(l, r.p("page_no"))));
			return o;
		});
		on("/api/store_apply_service", r -> Db.list("apply_services"));
		on("/api/apply_store", r -> {
			JsonObject o = new JsonObject();
			o.add("uid", r.user().get("uid"));
			for (String k : new String[] { "store_name", "address", "location_x", "location_y", "tel_store", "tel_doctor",
					"open_time", "close_time", "real_name", "contact_tel" })
				o.addProperty(k, r.p(k));
			o.add("service", StubServer.GSON.toJsonTree(r.ps("service")));
			JsonArray im = new JsonArray();
			for (Req.Part p : r.files())
				im.add(Db.saveFile(p));
			o.add("images", im);
			o.addProperty("add_time", Db.now());
			Db.list("store_claims").add(o);
			return null;
		});
	}

	static JsonObject store(String id) {
		JsonObject s = Db.find("stores", "store_id", id);
		if (s == null)
			throw new StubServer.Fail(1, "店铺不存在");
		return s;
	}

	private static List<JsonObject> comments(String store_id) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : Db.all("store_comments"))
			if (Db.str(c, "store_id").equals(store_id))
				l.add(c);
		return l;
	}
}
