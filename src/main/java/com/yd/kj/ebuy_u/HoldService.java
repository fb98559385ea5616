/*
 * An empty started service that keeps the process alive while running: START_STICKY asks the
 * system to recreate it after killing it, and onBind returning null refuses binding.
 */
package com.yd.kj.ebuy_u;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** 保持进程：轮询咨询新消息期间运行 */
public class HoldService extends Service {

	public static void start(Context c) {
		try {
			c.startService(new Intent(c, HoldService.class));
		} catch (Exception e) {// 后台时系统可能不允许启动
			e.printStackTrace();
		}
	}

	public static void stop(Context c) {
		c.stopService(new Intent(c, HoldService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
