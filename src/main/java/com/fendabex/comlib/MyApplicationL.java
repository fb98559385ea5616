/*
 * Application base class that the app subclasses to supply its bridges, user cache and image
 * loader. onCreate publishes the instance in a static field, then returns early in the push
 * process. In any other process it installs a crash handler that reports to the server and tracks
 * every live activity. The tracked list lets exitApp finish all screens. The chat client and image
 * loader are created lazily, one per process. The login helpers reset the shared user cache and
 * tell the app through UserCycle.
 */
package com.fendabex.comlib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.fendabex.comlib.cache.UserInfoCacheL;
import com.fendabex.comlib.help.RuntimeEnvInfo;
import com.fendabex.comlib.socketclient.ChatClient;
import com.fendabex.frame.net.imageload.AsyncImageLoaderLs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 应用基类：登录状态、界面栈、聊天连接与内存数据 */
public abstract class MyApplicationL extends Application {
	/**
	 * Set in onCreate and read where no Context is at hand, by the crash handler and by
	 * ResponEntity.
	 */
	public static MyApplicationL application;

	/**
	 * Filled and emptied by the lifecycle callbacks, and read by exitApp. It is a synchronized
	 * list.
	 */
	private final List<Activity> activitys = Collections.synchronizedList(new ArrayList<Activity>());
	/**
	 * In-memory key/value store for the whole process. Its contents are lost when the process
	 * ends.
	 */
	private final Map<String, Object> objs = Collections.synchronizedMap(new HashMap<String, Object>());
	private volatile boolean isExit;
	private ChatClient mChatClient;
	private AsyncImageLoaderLs mAsyncImageLoaderLs;

	public static MyApplicationL getInstance(Context c) {
		return (MyApplicationL) c.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		// In the push process the crash handler and activity tracking are not installed.
		if (isPushServerProcess())
			return;
		// The instanceof check stops a CrashHandler from wrapping another one, which would report
		// the same crash twice.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler))
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				activitys.add(a);
			}

			public void onActivityDestroyed(Activity a) {
				activitys.remove(a);
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}
		});
	}

	/**
	 * Returns true only when a process name is configured, it differs from the package name, and
	 * the current pid's entry in the running-process list carries that name. A null list gives
	 * false.
	 */
	private boolean isPushServerProcess() {
		String p = configePushServerProcess();
		if (p == null || p.equals(getPackageName()))
			return false;
		int pid = android.os.Process.myPid();
		List<ActivityManager.RunningAppProcessInfo> ps = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (ps != null)
			for (ActivityManager.RunningAppProcessInfo i : ps)
				if (i.pid == pid)
					return p.equals(i.processName);
		return false;
	}

	public abstract boolean isDoctorApp();

	protected abstract String configePushServerProcess();

	public abstract UserInfoCacheL getUserInfoCache();

	public abstract AsyncImageLoaderLs createAsyncImageLoaderLs();

	public abstract AppBridge getAppBridge();

	public abstract AppBridgeBase getAppBridgeBaseInstance();

	public abstract String getSDRootDir();

	public abstract int getPhoneMinMemorySize();

	/** 共用的图片加载器（首次使用时创建） */
	public synchronized AsyncImageLoaderLs getAsyncImageLoaderLs() {
		if (mAsyncImageLoaderLs == null)
			mAsyncImageLoaderLs = createAsyncImageLoaderLs();
		return mAsyncImageLoaderLs;
	}

	/**
	 * Synchronized, so concurrent callers share one ChatClient.
	 */
	public synchronized ChatClient getChatClient() {
		if (mChatClient == null)
			mChatClient = new ChatClient(this);
		return mChatClient;
	}

	/** 清除登录状态，保留本地帐号 */
	public void loginClear() {
		UserInfoCacheL u = getUserInfoCache();
		u.onloginClear(this);
		onLogout(u);
	}

	/** 完全退出登录 */
	public void loginOut() {
		UserInfoCacheL u = getUserInfoCache();
		u.onLoginOut(this);
		onLogout(u);
	}

	/**
	 * userid -1 marks the cache as logged out, and UserDB will then open "user_-1.db". Each caller
	 * runs the cache's own hook before this method.
	 */
	private void onLogout(UserInfoCacheL u) {
		u.userid = -1;
		u.uuid = null;
		getAppBridge().getUserCycle().onUserOutLogin(this);
	}

	public boolean getIsNetworkOK() {
		NetworkInfo ni = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	public boolean isExit() {
		return isExit;
	}

	/** 退出应用：关闭所有界面 */
	public void exitApp() {
		isExit = true;
		getAppBridgeBaseInstance().onAppExitBefore(this);
		for (Activity a : new ArrayList<Activity>(activitys))
			a.finish();
	}

	/** 启动页启动：恢复用户缓存（此时不再打开启动页） */
	public void onLauncActivity() {
		// isExit is true only while getUserInfoCache runs. Afterward it is false, which also
		// clears a flag left by an earlier exitApp.
		isExit = true;
		getUserInfoCache();
		isExit = false;
	}

	/** 未捕获的异常：应用名、版本与堆栈经 AppBridge.upError 报给服务器（后台线程，至多等 5 秒），再交给原来的处理者 */
	private static class CrashHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler old;

		CrashHandler(Thread.UncaughtExceptionHandler old) {
			this.old = old;
		}

		@Override
		public void uncaughtException(Thread t, final Throwable e) {
			final MyApplicationL app = application;
			Thread up = new Thread() {
				@Override
				public void run() {
					app.getAppBridge().upError(app, app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(),
							RuntimeEnvInfo.getAppVersion(app), Log.getStackTraceString(e));
				}
			};
			up.start();
			try {
				up.join(5000);
			} catch (InterruptedException ie) {
			}
			if (old != null)
				old.uncaughtException(t, e);
		}
	}

	public void setObj(String key, Object value) {
		objs.put(key, value);
	}

	public Object getObj(String key) {
		return objs.get(key);
	}

	public Object removeObj(String key) {
		return objs.remove(key);
	}
}
