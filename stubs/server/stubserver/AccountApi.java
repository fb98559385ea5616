// Stand-in backend: SMS codes (the SMS gateway), registration, password change, feedback, helps and update.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.StubServer.on;

public class AccountApi {
	/** 手机号 -> 最后一次“发送”的验证码 */
	private static final Map<String, String> codes = new HashMap<>();

	/** 发给 phone 的验证码（测试用） */
	public static synchronized String sms(String phone) {
		return codes.get(phone);
	}

	static void register() {
		codes.clear();
		on("/api/sms_reg", r -> {
			if (Db.find("users", "phone_mob", r.p("phone")) != null)
				throw new StubServer.Fail(52, "该手机号已注册");
			return send(r.p("phone"));
		});
		on("/api/sms_put", r -> {
			if (Db.find("users", "phone_mob", r.p("phone")) == null)
				throw new StubServer.Fail(1, "该手机号未注册");
			return send(r.p("phone"));
		});
		on("/stub/sms", r -> new StubServer.Raw("text/plain", String.valueOf(sms(r.p("phone"))).getBytes(StandardCharsets.UTF_8)));
		on("/api/reg", r -> {
			String phone = r.p("phone");
			if (Db.find("users", "phone_mob", phone) != null)
				throw new StubServer.Fail(52, "该手机号已注册");
			check(phone, r.p("code"));
			JsonObject u = new JsonObject();
			long uid = Db.nextId("users", "uid");
			u.addProperty("uid", uid);
			u.addProperty("uuid", "u" + (1000 + uid));
			u.addProperty("s_userid", "u" + (1000 + uid));
			u.addProperty("consulte_id", 0);
			u.addProperty("phone_mob", phone);
			u.addProperty("password", r.p("password"));
			u.add("favorites", new JsonArray());
			u.add("members", new JsonArray());
			Db.list("users").add(u);
			return CoreApi.login(u);
		});
		on("/api/pass_alter", r -> {
			JsonObject u = Db.find("users", "phone_mob", r.p("phone"));
			if (u == null)
				throw new StubServer.Fail(1, "该手机号未注册");
			check(r.p("phone"), r.p("code"));
			u.addProperty("password", r.p("password"));
			return null;
		});
		on("/api/feedback", r -> {
			JsonObject o = new JsonObject();
			o.add("uid", r.user().get("uid"));
			o.addProperty("phone", r.p("phone"));
			o.addProperty("content", r.p("content"));
			o.addProperty("time", Db.now());
			Db.list("feedbacks").add(o);
			return null;
		});
		on("/api/helps", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject h : Db.all("helps")) {
				JsonObject o = new JsonObject();
				o.add("id", h.get("id"));
				o.add("title", h.get("title"));
				a.add(o);
			}
			return a;
		});
		on("/api/help_detail", r -> {
			JsonObject h = Db.find("helps", "id", r.p("id"));
			if (h == null)
				throw new StubServer.Fail(1, "文章不存在");
			JsonObject o = h.deepCopy();
			o.add("article_id", h.get("id"));
			o.addProperty("if_show", "1");
			o.addProperty("store_id", "0");
			o.addProperty("link", "/page/");
			return o;
		});
		on("/api/update", r -> {
			JsonObject o = Db.data.getAsJsonObject("update").deepCopy();
			String v = System.getProperty("ebuy.update.version");
			if (v != null) {
				o.addProperty("version", v);
				o.addProperty("update", true);
				o.addProperty("better", Boolean.getBoolean("ebuy.update.better"));
				o.addProperty("tips", "新版本 " + v);
				o.addProperty("downurl", "/files/apk/" + v + ".apk");
			}
			return o;
		});
		on("/files/apk/", r -> new StubServer.Raw("application/vnd.android.package-archive", apk(r.path.substring(11))));
	}

	private static synchronized Object send(String phone) {
		String c = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
		codes.put(phone, c);
		// No text message reaches the phone the way it would through an SMS gateway: the code only
		// goes to stderr and into codes, where /stub/sms and check read it.
		System.err.println("stub server sms to " + phone + ": " + c);
		return null;
	}

	private static synchronized void check(String phone, String code) {
		if (code == null || !code.equals(codes.get(phone)))
			throw new StubServer.Fail(51, "验证码错误");
		codes.remove(phone);
	}

	/** 安装包：一个 zip，内有版本说明 */
	private static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			// Unlike a real Android package, this zip has no AndroidManifest.xml and no code, so
			// Android's package installer cannot install it; its one entry only records the
			// requested file name.
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(name.getBytes(StandardCharsets.UTF_8));
		}
		return b.toByteArray();
	}
}
