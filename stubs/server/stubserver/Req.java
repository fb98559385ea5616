// Stand-in backend: one request to the stand-in server (query, form and multipart fields, token).
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {
	/** 上传的文件 */
	public static class Part {
		public String name, filename, type;
		public byte[] data;
	}

	public final HttpExchange ex;
	public final String path;
	private final Map<String, List<String>> params = new HashMap<>();
	private final List<Part> files = new ArrayList<>();

	Req(HttpExchange ex) throws IOException {
		this.ex = ex;
		path = ex.getRequestURI().getPath();
		decode(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null)
			return;
		if (type.startsWith("application/x-www-form-urlencoded"))
			decode(new String(body, StandardCharsets.UTF_8));
		else if (type.startsWith("multipart/"))
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
	}

	/** 参数的第一个值，没有时为 null */
	public String p(String k) {
		List<String> v = params.get(k);
		return v == null ? null : v.get(0);
	}

	/** 参数的全部值（重复的键） */
	public String[] ps(String k) {
		List<String> v = params.get(k);
		return v == null ? new String[0] : v.toArray(new String[0]);
	}

	public Part file(String k) {
		for (Part p : files)
			if (p.name.equals(k))
				return p;
		return null;
	}

	/** 全部上传的文件，按收到的顺序 */
	public List<Part> files() {
		return files;
	}

	public String token() {
		return ex.getRequestHeaders().getFirst("Authorization");
	}

	/** 需要登录的接口：令牌无效时应答 -2 */
	public JsonObject user() {
		JsonObject u = userOrNull();
		if (u == null)
			throw new StubServer.Fail(-2, "您已经退出当前登录，请重新登录");
		return u;
	}

	public JsonObject userOrNull() {
		String t = token();
		return t == null ? null : Db.tokens.get(t);
	}

	/** 本服务的地址，如 http://127.0.0.1:18080 */
	public String base() {
		String h = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort());
	}

	private void add(String k, String v) {
		params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
	}

	private void decode(String s) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void multipart(byte[] b, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(b, sep, 0);
		while (i >= 0) {
			int start = i + sep.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(b, sep, start);
			if (next < 0)
				break;
			int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String h = new String(b, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, head + 4, next - 2);
			String name = attr(h, "name"), filename = attr(h, "filename");
			if (filename == null)
				add(name, new String(data, StandardCharsets.UTF_8));
			else {
				Part p = new Part();
				p.name = name;
				p.filename = filename;
				p.data = data;
				for (String line : h.split("\r\n"))
					if (line.toLowerCase().startsWith("content-type:"))
						p.type = line.substring(13).trim();
				files.add(p);
			}
			i = next;
		}
	}

	private static String attr(String h, String a) {
		int i = h.indexOf("; " + a + "=\"");
		if (i < 0)
			return null;
		i += a.length() + 4;
		return h.substring(i, h.indexOf('"', i));
	}

	private static int indexOf(byte[] b, byte[] s, int from) {
		outer: for (int i = from; i <= b.length - s.length; i++) {
			for (int j = 0; j < s.length; j++)
				if (b[i + j] != s[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
