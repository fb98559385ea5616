/*
 * Reads the installed package's versionName, returning an empty string if the lookup throws or the
 * name is null.
 */
package com.fendabex.comlib.help;

import android.content.Context;

/** 运行环境信息 */
public class RuntimeEnvInfo {

	/** 应用版本名，取不到时为 "" */
	public static String getAppVersion(Context c) {
		try {
			String v = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
			return v == null ? "" : v;
		} catch (Exception e) {
			return "";
		}
	}
}
