/*
 * Holds process-wide executors and cache folders. Tasks use an unbounded cached pool, and image
 * downloads share three fixed threads. All threads are daemons.
 */
package com.fendabex.comlib;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** 公共配置：线程池与缓存目录 */
public class Config {
	/** 后台线程不阻止进程结束 */
	private static final ThreadFactory daemon = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}
	};
	private static final ExecutorService taskExecutor = Executors.newCachedThreadPool(daemon);
	private static final ExecutorService imageDownExecutor = Executors.newFixedThreadPool(3, daemon);

	public static Executor getTaskExecutor() {
		return taskExecutor;
	}

	public static Executor getImageDownExecutor() {
		return imageDownExecutor;
	}

	public static String getApkFileCache(Context c) {
		return getCacheDir(c, "apk");
	}

	public static String getImageFileCache(Context c) {
		return getCacheDir(c, "files");
	}

	/**
	 * getExternalCacheDir returns null when external storage is not available, and then the
	 * internal cache is used instead. mkdirs does nothing if the folder already exists.
	 */
	private static String getCacheDir(Context c, String name) {
		File root = c.getExternalCacheDir();
		File dir = new File(root != null ? root : c.getCacheDir(), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
