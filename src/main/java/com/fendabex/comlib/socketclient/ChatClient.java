/*
 * Keeps one OkHttp WebSocket open while it is held: holdConnect starts it, onLost schedules a
 * retry, and close stops both the retrying and the idle timer. The fields that name the live
 * connection (call, socket, isHold) change under the instance lock. Each listener compares its own
 * call with the current one, so callbacks from a replaced or closed connection do nothing. Frames
 * arrive on OkHttp's reader thread and are saved there through ChatMsgListening, then posted to
 * the main-thread handler, which also runs the idle check and the reconnect.
 */
package com.fendabex.comlib.socketclient;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.cache.UserInfoCacheL;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.ws.WebSocket;
import com.squareup.okhttp.ws.WebSocketCall;
import com.squareup.okhttp.ws.WebSocketListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

/**
 * 问诊聊天长连接（地址 AppBridge.getChatWebSocketUri，请求头 Authorization 为登录凭证），断开后 5 秒重连，空闲 AppBridge.disChatDelayedSecond 毫秒且 isCanDisChat 时断开。
 * 服务器每帧发一个 JSON 文本：发给本用户的消息 {"cons_id":1,"msg_id":2,"uuid":"发送者","to_uuid":"接收者","type":0文字|1图片|2语音,"content":"文字或地址","length":"语音秒数","add_time":秒}，或问诊状态 {"res_code":101(结束),"cons_id":"1"}。
 */
public class ChatClient {
	private static final Gson gson = new Gson();
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final OkHttpClient client = new OkHttpClient();
	private boolean isHold;
	/**
	 * Written on the reader thread and read by idleCheck on the main thread, which is why it is
	 * volatile.
	 */
	private volatile long lastActive;
	private WebSocketCall call;
	private WebSocket socket;

	/**
	 * Runs 5 s after a loss and reconnects only if the client is still held and no other connect
	 * has started in between.
	 */
	private final Runnable reconnect = new Runnable() {
		@Override
		public void run() {
			synchronized (ChatClient.this) {
				if (isHold && call == null)
					connect();
			}
		}
	};

	/**
	 * Main-thread idle timer. It disconnects only when no frame has arrived for the whole delay
	 * and the app allows it. Otherwise it checks again a full delay later: with a delay of 60000
	 * and the last frame 50000 ago, it waits another 60000.
	 */
	private final Runnable idleCheck = new Runnable() {
		@Override
		public void run() {
			int delay = AppBridge.getInstance(context).disChatDelayedSecond();
			if (System.currentTimeMillis() - lastActive >= delay && AppBridge.getInstance(context).isCanDisChat())
				close();
			else
				handler.postDelayed(this, delay);
		}
	};

	public ChatClient(Context c) {
		context = c;
		// A read timeout of 0 turns it off, so a quiet socket is not dropped while it waits for
		// frames.
		client.setReadTimeout(0, TimeUnit.MILLISECONDS);
	}

	/** 连接并保持 */
	public synchronized void holdConnect() {
		isHold = true;
		// Holding counts as activity, so the idle timer starts from now.
		lastActive = System.currentTimeMillis();
		if (call == null)
			connect();
	}

	/** 断开，不再重连 */
	public synchronized void close() {
		isHold = false;
		// Removing the pending runnables means neither the reconnect nor the idle check runs after
		// close.
		handler.removeCallbacks(reconnect);
		handler.removeCallbacks(idleCheck);
		try {
			// An open socket gets a normal close with code 1000; a call that is still connecting
			// is cancelled instead.
			if (socket != null)
				socket.close(1000, "");
			else if (call != null)
				call.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With call cleared, the listener's later onClose or onFailure fails the call != c test,
		// so no reconnect is scheduled.
		call = null;
		socket = null;
	}

	private void connect() {
		Request req = new Request.Builder().url(AppBridge.getInstance(context).getChatWebSocketUri().replaceFirst("^ws", "http"))
				.header("Authorization", "" + UserInfoCacheL.getInstance(context).getAuthorization(context)).build();
		// The listener captures c so that every callback can tell whether it still belongs to the
		// current call.
		final WebSocketCall c = call = WebSocketCall.create(client, req);
		c.enqueue(new WebSocketListener() {
			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				synchronized (ChatClient.this) {
					// A call that was replaced or closed before it opened is left alone.
					if (call != c)
						return;
					socket = webSocket;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Removing first leaves exactly one idle check pending after a reconnect.
						handler.removeCallbacks(idleCheck);
						handler.postDelayed(idleCheck, AppBridge.getInstance(context).disChatDelayedSecond());
						AppBridge.getInstance(context).getUserCycle().onChatClientConnectSuccess(ChatClient.this);
					}
				});
			}

			@Override
			public void onMessage(ResponseBody body) throws IOException {
				String s = body.string();
				body.close();
				// Any frame resets the idle clock.
				lastActive = System.currentTimeMillis();
				try {
					onFrame(s);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(IOException e, Response response) {
				onLost(c);
			}

			@Override
			public void onClose(int code, String reason) {
				onLost(c);
			}

			@Override
			public void onPong(Buffer payload) {
			}
		});
	}

	/**
	 * Handles failure and close the same way. Only the current call clears the state and, while
	 * the client is held, schedules a retry 5000 ms later.
	 */
	private synchronized void onLost(WebSocketCall c) {
		if (call != c)
			return;
		call = null;
		socket = null;
		if (isHold)
			handler.postDelayed(reconnect, 5000);
	}

	/** 在读线程：保存后到主线程分发 */
	private void onFrame(String s) {
		JsonObject o = JsonParser.parseString(s).getAsJsonObject();
		// Frames that carry res_code are status tips; all other frames are chat messages.
		if (o.has("res_code")) {
			final ConsultMsgTipsTo tip = gson.fromJson(o, ConsultMsgTipsTo.class);
			// Only code 101 ends the consult in storage, but every tip is passed to the UI.
			if (tip.res_code == 101)
				ChatMsgListening.onConsultEndAtBack(context, tip.cons_id);
			handler.post(new Runnable() {
				@Override
				public void run() {
					ChatMsgListening.onReceiveChatTipsAtUI(tip);
				}
			});
		} else {
			final ConsultMsgSendPo m = gson.fromJson(o, ConsultMsgSendPo.class);
			// The message is saved here, before the main-thread post, so the UI reads a store that
			// already holds it.
			ChatMsgListening.onAddMsgAtBack(context, m, false);
			handler.post(new Runnable() {
				@Override
				public void run() {
					ChatMsgListening.onReceiveChatMsgAtUI((Application) context, m.cons_id, ConsultMsgSendPo.createChatMsgEntity(m, false), false);
				}
			});
		}
	}
}
