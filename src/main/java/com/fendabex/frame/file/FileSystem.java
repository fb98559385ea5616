/*
 * Returns a named cache subdirectory, creating it if needed, under the external cache directory
 * when one exists and the internal cache directory otherwise.
 */
package com.fendabex.frame.file;

import android.content.Context;

import java.io.File;

/** 缓存文件的存放位置 */
public class FileSystem {
	public enum FileLocal {
		/** 应用的外部缓存目录，不可用时用内部缓存目录 */
		ExternalCacheDir
	}

	public static File getDir(Context c, FileLocal local, String dirName) {
		File root = c.getExternalCacheDir();
		File dir = new File(root != null ? root : c.getCacheDir(), dirName);
		dir.mkdirs();
		return dir;
	}
}
