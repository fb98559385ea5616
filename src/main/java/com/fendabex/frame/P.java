/*
 * Writes a string to the debug log under tag P; null is logged as the text null.
 */
package com.fendabex.frame;

import android.util.Log;

/** 调试输出 */
public class P {
	public static void p(String s) {
		Log.d("P", String.valueOf(s));
	}
}
