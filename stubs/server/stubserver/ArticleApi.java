// Stand-in backend: cancer-information articles (list by class and keyword, detail, like per user).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.on;

public class ArticleApi {
	static void register() {
		on("/api/cancer_infos", r -> {
			String k = r.p("keyword");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject a : Db.all("articles"))
				if (a.get("class_id").getAsString().equals(r.p("class_id")) && (k == null || Db.str(a, "title").contains(k))) {
					JsonObject o = new JsonObject();
					for (String f : new String[] { "id", "title", "date", "views", "image", "introduc" })
						o.add(f, a.get(f));
					l.add(o);
				}
			JsonObject o = new JsonObject();
			o.add("list", StubServer.GSON.toJsonTree(StubServer.page(l, r.p("page_no"))));
			o.add("banner", Db.list("article_banners"));
			return o;
		});
		on("/api/cancer_info_detail", r -> {
			JsonObject a = Db.find("articles", "id", r.p("id"));
			if (a == null)
				throw new StubServer.Fail(1, "文章不存在");
			JsonObject o = new JsonObject();
			for (String f : new String[] { "id", "title", "author", "pub_time", "content" })
				o.add(f, a.get(f));
			JsonObject u = r.userOrNull();
			o.addProperty("is_collec", u != null && likes(u).contains(a.get("id")) ? "Y" : "N");
			JsonArray more = new JsonArray();
			for (JsonObject b : Db.all("articles"))
				if (b != a && b.get("class_id").equals(a.get("class_id"))) {
					JsonObject m = new JsonObject();
					m.add("id", b.get("id"));
					m.add("title", b.get("title"));
					more.add(m);
				}
			o.add("more_list", more);
			o.addProperty("files_url", "/img/");
			return o;
		});
		on("/api/cancer_info_like", r -> {
			JsonArray l = likes(r.user());
			JsonPrimitive id = new JsonPrimitive(r.p("article_id"));
			if (Db.find("articles", "id", r.p("article_id")) == null)
				throw new StubServer.Fail(1, "文章不存在");
			return l.remove(id) ? "N" : add(l, id);
		});
	}

	private static String add(JsonArray l, JsonPrimitive id) {
		l.add(id);
		return "Y";
	}

	/** 用户收藏的文章 id */
	private static JsonArray likes(JsonObject u) {
		if (!u.has("likes"))
			u.add("likes", new JsonArray());
		return u.getAsJsonArray("likes");
	}
}
