/*
 * Static push state: init stores the application context and the type table, creates and saves a
 * random client ID on first run, and sends it with the user ID on a new thread. onReceive matches
 * the type against the table, builds a fresh handler by reflection and runs it on the main thread
 * with the JSON parsed by Gson. Fields are read and written under the class lock.
 */
package com.mj.hx.yl.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.MyApplicationL;
import com.google.gson.Gson;

import java.util.UUID;

/**
 * 推送：推送通道是外部服务，收到的消息 {type, json} 由 onReceive 交给该类型的 PushHandle（在主线程）。
 */
public class PushManage {
	private static Context context;
	private static PushType[] pushTypes;
	private static String clientID;

	/** 注册处理者，并把本机的 clientID 交给服务器 */
	public static synchronized void init(Context app, PushType[] types) {
		final Context c = context = app.getApplicationContext();
		pushTypes = types;
		SharedPreferences sp = c.getSharedPreferences("PushManage", Context.MODE_PRIVATE);
		String id = sp.getString("clientID", null);
		if (id == null) {
			// 32 hex characters once the dashes are stripped; saved so the same ID survives
			// restarts.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientID", id).commit();
		}
		final String cid = clientID = id;
		// Read on the calling thread, before the network thread starts.
		final String userid = String.valueOf(MyApplicationL.getInstance(c).getUserInfoCache().userid);
		new Thread() {
			@Override
			public void run() {
				AppBridge.getInstance(c).updataClientID(c, userid, cid);
			}
		}.start();
	}

	public static synchronized void destory(Context c) {
		// context is kept, but with pushTypes null each later onReceive returns false.
		pushTypes = null;
		clientID = null;
	}

	/** 未初始化时为 null */
	public static synchronized String getClientID() {
		return clientID;
	}

	/** 推送在应用进程内收取，没有单独的推送进程 */
	public static String getProcessName() {
		return null;
	}

	/** 收到一条推送；没有该类型的处理者（或未初始化）时返回 false */
	public static boolean onReceive(int type, final String json) {
		final Context c;
		PushType[] ts;
		// Snapshot taken under the lock and used outside it, so handlers never run while holding
		// it.
		synchronized (PushManage.class) {
			c = context;
			ts = pushTypes;
		}
		if (ts != null)
			for (final PushType t : ts)
				if (t.getType() == type) {
					// On the main thread the handler's own result is returned; from other threads
					// the work is posted and true is returned before it runs.
					if (Looper.myLooper() == Looper.getMainLooper())
						return handle(c, t, json);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							handle(c, t, json);
						}
					});
					return true;
				}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static boolean handle(Context c, PushType t, String json) {
		PushHandle h;
		try {
			// Needs a public no-argument constructor; a new handler is made for every message.
			h = t.getHandleClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return h.handler(c, new Gson().fromJson(json, h.getDataClass()));
	}
}
