// Stand-in backend: login, guest login, error reports, images, uploaded files and web pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import static stubserver.StubServer.on;

public class CoreApi {
	public static final String GUEST_PHONE = "13800138000";

	static void register() {
		on("/api/login", r -> {
			JsonObject u = Db.find("users", "phone_mob", r.p("phone"));
			if (u == null || r.p("password") == null || !r.p("password").equals(Db.str(u, "password")))
				throw new StubServer.Fail(1, "手机号或密码错误");
			return login(u);
		});
		on("/api/login_guest", r -> login(Db.find("users", "phone_mob", GUEST_PHONE)));
		on("/api/post_xgtoken", r -> {
			r.user().addProperty("clientid", r.p("clientid"));
			return null;
		});
		on("/api/up_error", r -> report("errors", r, "app_name", "app_version", "error"));
		on("/api/up_resolve_fail", r -> report("resolve_fails", r, "api_info", "error"));
		on("/img/", r -> StubServer.image(r.path.substring(5)));
		on("/files/", r -> {
			Req.Part p = Db.files.get(r.path.substring(7));
			if (p == null)
				throw new StubServer.Fail(404, "文件不存在");
			return new StubServer.Raw(p.type == null ? "application/octet-stream" : p.type, p.data);
		});
		on("/page/", r -> html(Db.str(Db.data.getAsJsonObject("pages"), r.path.substring(6))));
		on("/page/article/", r -> {
			JsonObject a = Db.find("articles", "id", r.path.substring(14));
			if (a == null)
				throw new StubServer.Fail(404, "文章不存在");
			return html("<html><head><meta charset=\"utf-8\"><title>" + Db.str(a, "title") + "</title></head><body><h3>"
					+ Db.str(a, "title") + "</h3><p>" + Db.str(a, "author") + " " + Db.str(a, "pub_time") + "</p>"
					+ Db.str(a, "content") + "</body></html>");
		});
	}

	/** 发放新令牌，返回 LoginTo 所读的用户信息 */
	public static JsonObject login(JsonObject u) {
		String token = Db.token();
		Db.tokens.put(token, u);
		JsonObject o = new JsonObject();
		for (String k : new String[] { "uid", "uuid", "s_userid", "consulte_id", "phone_mob" })
			o.add(k, u.get(k));
		o.addProperty("token", token);
		o.add("contact_telphone", Db.data.get("contact_telphone"));
		o.add("questions", questions(u));
		return o;
	}

	/** 用户进行中的咨询（状态 1-6） */
	public static JsonArray questions(JsonObject u) {
		JsonArray a = new JsonArray();
		for (JsonObject c : Db.all("consults")) {
			int s = c.get("status").getAsInt();
			if (Db.str(c, "uid").equals(Db.str(u, "uid")) && s >= 1 && s <= 6)
				a.add(consult(c));
		}
		return a;
	}

	/** 咨询（ConsultsMyPreEntity 的字段），医生信息取自 doctors */
	public static JsonObject consult(JsonObject c) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "cons_id", "d_userid", "order_sn", "type", "status", "amount", "add_time", "context" })
			o.add(k, c.get(k));
		JsonObject d = Db.find("doctors", "d_userid", Db.str(c, "d_userid"));
		o.addProperty("avatar", d == null ? "" : Db.str(d, "avatar"));
		o.addProperty("d_username", d == null ? "" : Db.str(d, "username"));
		return o;
	}

	private static Object report(String list, Req r, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			o.addProperty(k, r.p(k));
		o.addProperty("time", Db.now());
		Db.list(list).add(o);
		System.err.println("stub server " + list + ": " + o);
		return null;
	}

	private static StubServer.Raw html(String s) {
		if (s == null)
			throw new StubServer.Fail(404, "页面不存在");
		return new StubServer.Raw("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}
}
