// Stand-in backend: the home page (banners, topics, filters) and the stores near a place, sorted, filtered and paged.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.on;

public class HomeApi {
	static void register() {
		on("/api/home", r -> {
			double lat = Double.parseDouble(r.p("x")), lng = Double.parseDouble(r.p("y"));
			String d = r.p("discount"), k = r.p("keyword"), s = r.p("sort");
			boolean home = "1".equals(r.p("is_home"));
			double km = Db.data.get("delivery_km").getAsDouble();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : Db.all("stores"))
				if (o.get("state").getAsInt() != 4 && km(o, lat, lng) <= km
						&& (d == null || d.isEmpty() || o.getAsJsonArray("discounts").contains(new JsonPrimitive(d)))
						&& (home || k == null || Db.str(o, "store_name").contains(k)))
					l.add(store(o, lat, lng));
			Comparator<JsonObject> c = Comparator.comparingDouble(o -> o.get("km").getAsDouble());
			if ("sales".equals(s))
				c = Comparator.comparingInt(o -> -Integer.parseInt(Db.str(o, "saled_num")));
			else if ("praise".equals(s))
				c = Comparator.comparingInt(o -> -o.get("praise_rate").getAsInt());
			else if (!"distance".equals(s))// 智能排序：营业中的在前，再按距离
				c = Comparator.<JsonObject>comparingInt(o -> o.get("state").getAsInt() == 1 ? 0 : 1).thenComparing(c);
			l.sort(c);
			JsonObject o = new JsonObject();
			o.addProperty("image_url", "/img/");
			o.addProperty("gaode_page", 0);
			o.add("stores", StubServer.GSON.toJsonTree(StubServer.page(l, r.p("page_no"))));
			if (home) {
				o.add("banner", Db.list("banners").deepCopy());
				o.add("topics", Db.list("topics").deepCopy());
				o.add("sort_params", Db.list("sort_params").deepCopy());
				o.add("discount_params", Db.list("discount_params").deepCopy());
			}
			return o;
		});
	}

	/** 店铺行（HomeTo.Store 的字段），distance 为到 (lat,lng) 的距离提示 */
	public static JsonObject store(JsonObject s, double lat, double lng) {
		JsonObject o = s.deepCopy();
		double km = km(s, lat, lng);
		o.addProperty("km", km);
		o.addProperty("distance", km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
		return o;
	}

	/** 店铺到 (lat,lng) 的距离，公里 */
	public static double km(JsonObject s, double lat, double lng) {
		return Db.km(Double.parseDouble(Db.str(s, "location_x")), Double.parseDouble(Db.str(s, "location_y")), lat, lng);
	}
}
