/*
 * Stores one Serializable object per key as a file under cacheDir/objs, and reads it back with a
 * type check.
 */
package com.fendabex.comlib.help;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** 把对象序列化存到缓存文件 */
public class CacheFileHelp {

	public static boolean save(Context c, String key, Serializable obj) {
		try {
			// Replaces any earlier file for the key. On any exception the trace is printed and
			// false is returned.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(c, key)));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 读出 key 的对象，没有或类型不符时为 null */
	public static Object get(Context c, String key, Class<?> type) {
		try {
			// A missing file, a class that cannot be loaded or a corrupt stream all end in the
			// catch, which returns null.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(c, key)));
			try {
				Object o = in.readObject();
				return type.isInstance(o) ? o : null;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The key is used directly as the file name, so a "/" in it would point into a subfolder.
	 */
	private static File file(Context c, String key) {
		File dir = new File(c.getCacheDir(), "objs");
		dir.mkdirs();
		return new File(dir, key);
	}
}
