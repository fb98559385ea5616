/*
 * Keeps a login counter per user in the private "UserDao" preferences under "loginCount_" plus the
 * userid. A missing counter reads as 0.
 */
package com.fendabex.comlib.dao;

import android.content.Context;
import android.content.SharedPreferences;

/** 用户的本地计数 */
public class UserDao {

	public static int getLoginCount(Context c, String userid) {
		return sp(c).getInt("loginCount_" + userid, 0);
	}

	public static void saveLoginCount(Context c, String userid, int count) {
		// commit writes synchronously on the calling thread.
		sp(c).edit().putInt("loginCount_" + userid, count).commit();
	}

	private static SharedPreferences sp(Context c) {
		return c.getSharedPreferences("UserDao", Context.MODE_PRIVATE);
	}
}
