// Stand-in backend: served cities and each user's delivery addresses.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stubserver.StubServer.on;

public class AddressApi {
	private static final String[] KEYS = { "consignee", "sex", "address", "number", "phone_mob", "locate_x", "locate_y" };

	static void register() {
		on("/api/citys", r -> Db.list("cities"));
		on("/api/my_address", r -> addresses(r.user(), r.p("x"), r.p("y")));
		on("/api/add_address", r -> {
			JsonObject a = new JsonObject();
			a.addProperty("addr_id", String.valueOf(Db.nextId("addresses", "addr_id")));
			a.add("uid", r.user().get("uid"));
			for (String k : new String[] { "region_id", "region_name", "zipcode" })
				a.addProperty(k, "");
			Db.list("addresses").add(fill(a, r));
			return null;
		});
		on("/api/edit_address", r -> {
			fill(own(r), r);
			return null;
		});
		on("/api/delete_address", r -> {
			Db.list("addresses").remove(own(r));
			return null;
		});
	}

	/** 用户的地址；给出坐标 x(纬度),y(经度) 时 can_used 为在配送距离内，否则都可用 */
	public static JsonArray addresses(JsonObject u, String x, String y) {
		JsonArray l = new JsonArray();
		boolean at = x != null && !x.isEmpty() && y != null && !y.isEmpty();
		for (JsonObject a : Db.all("addresses"))
			if (Db.str(a, "uid").equals(Db.str(u, "uid"))) {
				JsonObject o = a.deepCopy();
				o.add("user_id", a.get("uid"));
				o.addProperty("can_used", !at || Db.km(Double.parseDouble(x), Double.parseDouble(y),
						a.get("locate_x").getAsDouble(), a.get("locate_y").getAsDouble()) <= Db.data.get("delivery_km").getAsDouble());
				l.add(o);
			}
		return l;
	}

	private static JsonObject own(Req r) {
		String uid = Db.str(r.user(), "uid");
		JsonObject a = Db.find("addresses", "addr_id", r.p("addr_id"));
		if (a == null || !Db.str(a, "uid").equals(uid))
			throw new StubServer.Fail(1, "收货地址不存在");
		return a;
	}

	private static JsonObject fill(JsonObject a, Req r) {
		for (String k : KEYS)
			if (k.equals("sex"))
				a.addProperty(k, Integer.parseInt(r.p(k)));
			else if (k.startsWith("locate"))
				a.addProperty(k, Double.parseDouble(r.p(k)));
			else
				a.addProperty(k, r.p(k));
		return a;
	}
}
