// Stand-in backend: the chat channel (WebSocket on the HTTP port + 1, pushes each stored message to its receiver) and chat image/voice uploads.
package stubserver;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.StubServer.on;

public class ChatApi {
	/** 连接 → 用户 uuid */
	public static final Map<WebSocket, String> conns = new ConcurrentHashMap<>();
	private static WebSocketServer ws;

	static void register() {
		on("/api/up_image_chat", r -> up(r, "image", null));
		on("/api/up_voice_chat", r -> up(r, "voice", r.p("length")));
	}

	/** 存文件和消息，答 {id,url,msg_id} */
	private static JsonObject up(Req r, String type, String length) {
		JsonObject u = r.user(), c = ConsultApi.mine(u, r.p("cons_id"));
		Req.Part f = r.file("file");
		if (f == null)
			throw new StubServer.Fail(1, "请选择文件");
		if (c.get("status").getAsInt() > 6)
			throw new StubServer.Fail(101, "咨询已结束");
		String url = Db.saveFile(f);
		JsonObject m = ConsultApi.addMsg(c.get("cons_id").getAsLong(), Db.str(u, "uuid"), ConsultApi.uuid(c), type, url, length), o = new JsonObject();
		o.addProperty("id", "" + m.get("msg_id"));
		o.addProperty("url", url);
		o.addProperty("msg_id", "" + m.get("msg_id"));
		return o;
	}

	static synchronized void start(int port) {
		final String base = "http://127.0.0.1:" + (port - 1);
		ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake hs) {
				JsonObject u;
				synchronized (Db.class) {
					u = hs.hasFieldValue("Authorization") ? Db.tokens.get(hs.getFieldValue("Authorization")) : null;
				}
				if (u == null)
					conn.close(1008, "token");
				else
					conns.put(conn, Db.str(u, "uuid"));
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				conns.remove(conn);
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
			}

			@Override
			public void onError(WebSocket conn, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onStart() {
			}
		};
		ws.setReuseAddr(true);
		ws.start();
		ConsultApi.onMsg = m -> {
			JsonObject o = m.deepCopy();
			String ct = Db.str(o, "content");
			if (ct != null && ct.startsWith("/files/"))
				o.addProperty("content", base + ct);
			String s = StubServer.GSON.toJson(o);
			for (Map.Entry<WebSocket, String> e : conns.entrySet())
				if (e.getValue().equals(Db.str(o, "to_uuid")))
					e.getKey().send(s);
		};
	}

	static synchronized void stop() {
		try {
			if (ws != null)
				ws.stop(1000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		ws = null;
		conns.clear();
	}
}
