/*
 * Reads and writes the user's account, profile JSON and authorization code in a private
 * SharedPreferences file, committing each write at once. save removes a key when given null. The
 * profile is stored as Gson JSON under the profile class name.
 */
package com.yd.kj.ebuy_u.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.fendabex.comlib.entity.ResponEntity;
import com.yd.kj.ebuy_u.to.LoginTo;
import com.yd.kj.ebuy_u.to.UserInfoTo;

/** @Description 用户信息本地存储 */
class UserInfoDao {
	private static final String SaveFileName = "UserInfo";

	public static void saveUser(Context c, String name, String pass) {
		getSharedPreferences(c).edit().putString("username", name).putString("userpwd", pass).commit();
	}

	public static String[] getUserAccount(Context c) {
		// Slot 0 holds the user name and slot 1 the password; either one is null if it was never
		// saved.
		String[] u = new String[2];
		SharedPreferences sp = getSharedPreferences(c);
		u[0] = sp.getString("username", null);
		u[1] = sp.getString("userpwd", null);
		return u;
	}

	public static void loginOut(Context c) {
		// Unlike loginClear, this also drops the saved password and keeps only the user name.
		getSharedPreferences(c).edit().remove("userpwd").remove(UserInfoTo.class.getName()).remove("Authorization")
				.commit();
		ResponEntity<LoginTo> re = new ResponEntity<LoginTo>();
		// A failed response makes updataUserData remove the stored profile.
		re.fail(null);
		updataUserData(c, re);
	}

	public static void loginClear(Context c) {
		// Keeps the saved user name and password so the account can be filled in again later.
		getSharedPreferences(c).edit().remove("Authorization").remove(UserInfoTo.class.getName()).commit();
		ResponEntity<LoginTo> re = new ResponEntity<LoginTo>();
		re.fail(null);
		updataUserData(c, re);
	}

	public static void saveAuthorization(Context c, String Authorization) {
		save(c, "Authorization", Authorization);
	}

	public static String getAuthorization(Context c) {
		return get(c, "Authorization");
	}

	public static void updataUserData(Context c, ResponEntity<LoginTo> re) {
		if (re.isSuccess()) {
			// The consulting data is saved with the user's uuid before the profile itself is
			// stored.
			re.getData().saveConsulting(c, re.getData().uuid);
			saveUserData(c, re.getData());
		} else
			saveUserData(c, null);
	}

	public static void saveUserData(Context c, UserInfoTo mUserInfoTo) {
		if (mUserInfoTo != null)
			save(c, UserInfoTo.class.getName(), new Gson().toJson(mUserInfoTo));
		else
			save(c, UserInfoTo.class.getName(), null);
	}

	public static UserInfoTo getUserData(Context c) {
		String s = get(c, UserInfoTo.class.getName());
		// Returns null when nothing is saved, which makes initForLocal fall back to an empty
		// profile.
		return s != null ? new Gson().fromJson(s, UserInfoTo.class) : null;
	}

	public static String get(Context c, String key) {
		return getSharedPreferences(c).getString(key, null);
	}

	public static void save(Context c, String key, String value) {
		if (value == null)
			getSharedPreferences(c).edit().remove(key).commit();
		else
			getSharedPreferences(c).edit().putString(key, value).commit();
	}

	private static SharedPreferences getSharedPreferences(Context c) {
		return c.getSharedPreferences(SaveFileName, Context.MODE_PRIVATE);
	}

}
