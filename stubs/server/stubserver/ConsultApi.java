// Stand-in backend: quick consults with labelled images, consult messages, doctors and their comments; the doctor's reply (/stub/doctor_reply).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import static stubserver.StubServer.on;

public class ConsultApi {
	/** 每条新消息（线上格式）交给它，如聊天长连接推送 */
	public static Consumer<JsonObject> onMsg;
	private static final List<String> TYPES = Arrays.asList("text", "image", "voice");

	static void register() {
		on("/api/record_tag", r -> Db.list("record_tags"));
		on("/api/up_image_free_consult", r -> {
			JsonObject u = r.user();
			Req.Part f = r.file("file");
			if (f == null)
				throw new StubServer.Fail(1, "请选择图片");
			JsonObject o = new JsonObject();
			o.addProperty("id", "" + Db.nextId("consult_images", "id"));
			o.addProperty("url", Db.saveFile(f));
			o.add("uid", u.get("uid"));
			o.addProperty("tag_id", r.p("tag_id"));
			Db.list("consult_images").add(o);
			return o;
		});
		on("/api/add_consult_quick", r -> {
			JsonObject u = r.user();
			String text = r.p("description");
			JsonArray imgs = new JsonArray();
			for (JsonElement e : JsonParser.parseString(r.p("images")).getAsJsonArray()) {
				JsonObject im = Db.find("consult_images", "id", Db.str(e.getAsJsonObject(), "img_id"));
				if (im == null || !Db.str(im, "uid").equals(Db.str(u, "uid")))
					throw new StubServer.Fail(1, "图片不存在");
				JsonObject o = new JsonObject();
				o.add("url", im.get("url"));
				o.add("tag_id", e.getAsJsonObject().get("tag_id"));
				imgs.add(o);
			}
			String d = r.p("doctor_id");
			JsonObject c = new JsonObject();
			c.addProperty("cons_id", Db.nextId("consults", "cons_id"));
			c.add("uid", u.get("uid"));
			c.addProperty("d_userid", d == null || d.isEmpty() ? "0" : d);
			c.addProperty("order_sn", "");
			c.addProperty("type", 0);
			c.addProperty("status", 1);
			c.addProperty("amount", "0");
			c.addProperty("add_time", Db.now());
			c.addProperty("context", text);
			c.add("images", imgs);
			Db.list("consults").add(c);
			addMsg(c.get("cons_id").getAsLong(), Db.str(u, "uuid"), uuid(c), "text", text, null);
			return CoreApi.consult(c);
		});
		on("/api/my_consult", r -> {
			JsonObject u = r.user();
			String s = r.p("status");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : Db.all("consults")) {
				int st = c.get("status").getAsInt();
				if (Db.str(c, "uid").equals(Db.str(u, "uid"))
						&& ("6".equals(s) ? st == 6 : "5".equals(s) ? st >= 1 && st <= 5 : true)) {
					JsonObject o = CoreApi.consult(c);
					JsonObject d = doctor(c);
					o.addProperty("job_title", d == null ? "" : Db.str(d, "job_title"));
					o.addProperty("d_uuid", uuid(c));
					l.add(o);
				}
			}
			Collections.reverse(l);
			return StubServer.page(l, r.p("page_no"));
		});
		on("/api/consulting", r -> {
			JsonObject o = new JsonObject();
			o.add("questions", CoreApi.questions(r.user()));
			return o;
		});
		on("/api/consult_msgs", r -> {
			JsonObject u = r.user(), c = mine(u, r.p("cons_id"));
			long last = r.p("last_id") == null || r.p("last_id").isEmpty() ? 0 : Long.parseLong(r.p("last_id"));
			JsonObject o = new JsonObject(), me = new JsonObject(), dm = new JsonObject(), d = doctor(c);
			me.add("uuid", u.get("uuid"));
			me.addProperty("name", Db.str(u, "phone_mob"));
			me.addProperty("avatar", "");
			dm.addProperty("uuid", uuid(c));
			dm.add("d_userid", c.get("d_userid"));
			dm.addProperty("name", d == null ? "医生" : Db.str(d, "username"));
			dm.addProperty("avatar", d == null ? "" : Db.str(d, "avatar"));
			int s = c.get("status").getAsInt();
			o.add("user", me);
			o.add("dcotor", dm);
			o.addProperty("status", s);
			o.addProperty("state_tips", s >= 7 && s <= 10 ? "咨询已结束，<font color=\"#f6616f\">欢迎评价医生</font>" : s == 11 ? "咨询已结束，您已评价" : "");
			JsonArray l = new JsonArray();
			for (JsonObject m : Db.all("consult_msgs"))
				if (Db.str(m, "cons_id").equals(Db.str(c, "cons_id")) && m.get("msg_id").getAsLong() > last)
					l.add(wire(m));
			o.add("list", l);
			return o;
		});
		on("/api/send_text", r -> {
			JsonObject u = r.user(), c = mine(u, r.p("cons_id"));
			if (c.get("status").getAsInt() > 6)
				throw new StubServer.Fail(101, "咨询已结束");
			return addMsg(c.get("cons_id").getAsLong(), Db.str(u, "uuid"), uuid(c), "text", r.p("content"), null);
		});
		on("/stub/doctor_reply", r -> doctorReply(Long.parseLong(r.p("cons_id")), r.p("d_userid"), r.p("content")));
		on("/api/doctor_team", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject d : Db.all("doctors")) {
				JsonObject o = new JsonObject();
				for (String k : new String[] { "uuid", "username", "avatar", "job_title", "region", "h_name", "expert_name", "d_userid" })
					o.add(k, d.get(k));
				o.addProperty("praise_rate", rate(d));
				l.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("notice", Db.data.get("doctor_team_notice"));
			o.add("list", StubServer.GSON.toJsonTree(StubServer.page(l, r.p("page_no"))));
			return o;
		});
		on("/api/doctor_info", r -> {
			JsonObject d = Db.find("doctors", "s_userid", r.p("s_userid"));
			if (d == null)
				throw new StubServer.Fail(1, "医生不存在");
			JsonObject o = new JsonObject();
			for (String k : new String[] { "avatar", "mobile", "honor", "qa_number", "rate", "ability_rate", "service_rate", "license_number",
					"license_image", "license_org", "license_name" })
				o.add(k, d.get(k));
			o.add("doctor_name", d.get("username"));
			JsonArray l = new JsonArray();
			for (JsonObject m : comments(Db.str(d, "d_userid"))) {
				JsonObject c = new JsonObject();
				c.add("add_time", m.get("add_time"));
				c.addProperty("service_rate", (int) m.get("star").getAsFloat());
				c.add("user_name", m.get("user_name"));
				c.add("comment", m.get("commnet"));
				l.add(c);
			}
			o.add("comment", l);
			return o;
		});
		on("/api/doctor_detail", r -> {
			JsonObject d = Db.find("doctors", "d_userid", r.p("d_userid"));
			if (d == null)
				throw new StubServer.Fail(1, "医生主页不存在！");
			JsonObject o = new JsonObject(), info = new JsonObject();
			o.add("uuid", d.get("uuid"));
			o.add("avatar", d.get("avatar"));
			o.add("id", d.get("d_userid"));
			o.add("username", d.get("username"));
			for (String k : new String[] { "department", "job_title", "h_id", "h_name", "fans_num", "cons_num", "expertise", "introduce", "profile",
					"is_cert", "province", "city", "education" })
				info.add(k, d.get(k));
			info.addProperty("praise_rate", rate(d));
			info.addProperty("is_like", "0");
			o.add("info", info);
			o.add("comment", StubServer.GSON.toJsonTree(StubServer.page(comments(Db.str(d, "d_userid")), "1")));
			return o;
		});
		on("/api/doctor_comments", r -> StubServer.page(comments(r.p("d_userid")), r.p("page_no")));
		on("/api/doctor_comment_up", r -> {
			JsonObject u = r.user(), c = mine(u, r.p("cons_id"));
			int s = c.get("status").getAsInt();
			if (s < 7 || s > 10)
				throw new StubServer.Fail(1, s == 11 ? "该咨询已评价" : "咨询尚未结束，不能评价");
			String text = r.p("content");
			JsonObject m = new JsonObject();
			m.add("d_userid", c.get("d_userid"));
			m.addProperty("cons_id", Db.str(c, "cons_id"));
			m.addProperty("mobile", "1".equals(r.p("anonymous")) ? "" : Db.str(u, "phone_mob"));
			m.addProperty("user_name", "1".equals(r.p("anonymous")) ? "匿名用户" : Db.str(u, "phone_mob"));
			m.add("tag", new JsonArray());
			m.addProperty("commnet", text);
			m.add("question", c.get("context"));
			m.addProperty("star", Integer.parseInt(r.p("service_rate")) / 2f);// 评分条 10 级为 5 星
			m.addProperty("add_time", Db.now());
			Db.list("doctor_comments").add(m);
			c.addProperty("status", 11);
			return null;
		});
	}

	/** 医生回复：存入消息，问诊转为已回复（没有医生的由 d_userid 或第一位医生接诊） */
	public static JsonObject doctorReply(long consId, String d_userid, String content) {
		synchronized (Db.class) {
			JsonObject c = Db.find("consults", "cons_id", consId);
			if (c == null)
				throw new StubServer.Fail(1, "咨询不存在");
			if (doctor(c) == null)
				c.addProperty("d_userid", d_userid != null ? d_userid : Db.str(Db.all("doctors").get(0), "d_userid"));
			c.addProperty("status", 6);
			JsonObject u = Db.find("users", "uid", Db.str(c, "uid"));
			return addMsg(consId, uuid(c), Db.str(u, "uuid"), "text", content, null);
		}
	}

	/** 存入一条消息（type 为 text/image/voice），返回线上格式并交给 onMsg */
	public static JsonObject addMsg(long consId, String uuid, String toUuid, String type, String content, String length) {
		JsonObject m = new JsonObject();
		m.addProperty("msg_id", Db.nextId("consult_msgs", "msg_id"));
		m.addProperty("cons_id", consId);
		m.addProperty("uuid", uuid);
		m.addProperty("to_uuid", toUuid);
		m.addProperty("type", type);
		m.addProperty("content", content);
		m.addProperty("length", length);
		m.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		Db.list("consult_msgs").add(m);
		JsonObject w = wire(m);
		if (onMsg != null)
			onMsg.accept(w);
		return w;
	}

	/** 消息的线上格式：type 0/1/2，add_time 为秒 */
	public static JsonObject wire(JsonObject m) {
		JsonObject o = m.deepCopy();
		o.addProperty("type", Math.max(0, TYPES.indexOf(Db.str(m, "type"))));
		String t = Db.str(m, "add_time");
		try {
			o.addProperty("add_time", new SimpleDateFormat(t.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(t).getTime() / 1000);
		} catch (java.text.ParseException e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	/** 用户自己的问诊 */
	static JsonObject mine(JsonObject u, String consId) {
		JsonObject c = Db.find("consults", "cons_id", consId);
		if (c == null || !Db.str(c, "uid").equals(Db.str(u, "uid")))
			throw new StubServer.Fail(1, "咨询不存在");
		return c;
	}

	static JsonObject doctor(JsonObject c) {
		return Db.find("doctors", "d_userid", Db.str(c, "d_userid"));
	}

	/** 问诊医生的 uuid，还没有医生时为空 */
	static String uuid(JsonObject c) {
		JsonObject d = doctor(c);
		return d == null ? "" : Db.str(d, "uuid");
	}

	private static String rate(JsonObject d) {
		return Db.str(d, "praise_rate").replace("%", "");
	}

	/** 医生的评价，新的在前 */
	private static List<JsonObject> comments(String d_userid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject m : Db.all("doctor_comments"))
			if (Db.str(m, "d_userid").equals(d_userid))
				l.add(0, m);
		return l;
	}
}
