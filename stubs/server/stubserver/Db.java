// Stand-in backend: the in-memory state of the stand-in server, seeded from stubs/server/data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Db {
	/** data.json 的内容，运行中直接修改 */
	public static JsonObject data;
	/** 令牌 -> 用户 */
	public static final Map<String, JsonObject> tokens = new HashMap<>();
	static final Map<String, Req.Part> files = new HashMap<>();
	private static final SecureRandom random = new SecureRandom();

	static void load() throws IOException {
		String f = System.getProperty("ebuy.data", "stubs/server/data.json");
		data = JsonParser.parseString(Files.readString(Path.of(f))).getAsJsonObject();
		tokens.clear();
		files.clear();
	}

	/** 顶层的列表，没有时新建 */
	public static JsonArray list(String key) {
		if (!data.has(key))
			data.add(key, new JsonArray());
		return data.getAsJsonArray(key);
	}

	public static List<JsonObject> all(String key) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : list(key))
			l.add(e.getAsJsonObject());
		return l;
	}

	/** 列表中 field 的值（按字符串比较）等于 value 的第一个对象 */
	public static JsonObject find(String key, String field, Object value) {
		for (JsonObject o : all(key))
			if (String.valueOf(value).equals(str(o, field)))
				return o;
		return null;
	}

	public static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** 列表中 field 的最大数值加一 */
	public static long nextId(String key, String field) {
		long max = 0;
		for (JsonObject o : all(key))
			max = Math.max(max, o.get(field).getAsLong());
		return max + 1;
	}

	public static String token() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** 保存上传的文件，返回它的地址（应答里会补全为绝对地址） */
	public static String saveFile(Req.Part p) {
		String id = files.size() + 1 + "_" + p.filename.replaceAll("[^\\w.]", "_");
		files.put(id, p);
		return "/files/" + id;
	}

	/** 两点（纬度, 经度）间的距离，公里 */
	public static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dl / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}
}
