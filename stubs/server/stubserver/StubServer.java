// Stand-in for the app's backend server (the real one cannot be had): answers the calls of netapi.Api.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class StubServer {
	/** 一个接口：返回 data（或 Raw），失败时抛出 Fail */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** 失败应答 {code,msg,data} */
	public static class Fail extends RuntimeException {
		public final int code;
		public final Object data;

		public Fail(int code, String msg) {
			this(code, msg, null);
		}

		public Fail(int code, String msg, Object data) {
			super(msg);
			this.code = code;
			this.data = data;
		}
	}

	/** 非 JSON 的应答（图片、网页、文件） */
	public static class Raw {
		public final String type;
		public final byte[] body;

		public Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	/** 以这些前缀开头的字符串在应答里补上本服务的地址 */
	private static final String[] LOCAL = { "/img/", "/files/", "/page/" };
	private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
	private static final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private static HttpServer server;

	/** 注册一个路径；以 "/" 结尾的路径按前缀匹配 */
	public static void on(String path, Handler h) {
		routes.put(path, h);
	}

	/** 各模块在这里登记自己的接口 */
	private static void modules() {
		CoreApi.register();
		OrderApi.register();
		CouponApi.register();
		GoodsApi.register();
		HomeApi.register();
		AccountApi.register();
		ArticleApi.register();
		AddressApi.register();
		StoreApi.register();
		ConsultApi.register();
		ChatApi.register();
	}

	public static synchronized void start(int port) throws IOException {
		stop();
		Db.load();
		routes.clear();
		modules();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StubServer::serve);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		ChatApi.start(port + 1);
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
		ChatApi.stop();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("ebuy.port", 18080);
		start(port);
		System.out.println("stub server on http://127.0.0.1:" + port);
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			Handler h = route(r.path);
			if (h == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject env = new JsonObject();
			try {
				Object data;
				synchronized (Db.class) {
					data = h.handle(r);
				}
				if (data instanceof Raw) {
					send(ex, 200, ((Raw) data).type, ((Raw) data).body);
					return;
				}
				env.addProperty("code", 0);
				env.addProperty("msg", "");
				env.add("data", GSON.toJsonTree(data));
			} catch (Fail f) {
				env.addProperty("code", f.code);
				env.addProperty("msg", f.getMessage());
				env.add("data", GSON.toJsonTree(f.data));
			}
			local(env, r.base());
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Handler route(String path) {
		Handler h = routes.get(path);
		String best = null;
		if (h == null)
			for (String p : routes.keySet())
				if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length()))
					best = p;
		return best == null ? h : routes.get(best);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** 把本服务的相对地址改成绝对地址 */
	private static JsonElement local(JsonElement e, String base) {
		if (e.isJsonObject())
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
				en.setValue(local(en.getValue(), base));
		else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++)
				a.set(i, local(a.get(i), base));
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString())
			for (String p : LOCAL)
				if (e.getAsString().startsWith(p))
					return new JsonPrimitive(base + e.getAsString());
		return e;
	}

	/** 占位图：颜色由名字决定的单色 PNG */
	static Raw image(String name) throws IOException {
		byte[] b = images.get(name);
		if (b == null) {
			BufferedImage im = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
			int rgb = (name.hashCode() & 0x7f7f7f) | 0x606060;
			for (int y = 0; y < 160; y++)
				for (int x = 0; x < 160; x++)
					im.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(im, "png", out);
			images.put(name, b = out.toByteArray());
		}
		return new Raw("image/png", b);
	}

	/** 分页：page_no 从 FIRST_PAGE 起，每页 PAGE_SIZE 条 */
	public static final int FIRST_PAGE = 1, PAGE_SIZE = 10;

	public static <T> List<T> page(List<T> all, String page_no) {
		int p = page_no == null || page_no.isEmpty() ? 0 : Integer.parseInt(page_no) - FIRST_PAGE;
		int from = Math.max(0, p) * PAGE_SIZE;
		return from >= all.size() ? all.subList(0, 0) : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}
}
