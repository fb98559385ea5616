/*
 * Opens an xUtils DbUtils database named from the current userid, for example user_42.db.
 */
package com.fendabex.comlib.dao;

import android.content.Context;

import com.fendabex.comlib.cache.UserInfoCacheL;
import com.lidroid.xutils.DbUtils;

/** 当前用户的数据库 */
public class UserDB {

	public static DbUtils getBDfoUser(Context c) {
		return DbUtils.create(c, "user_" + UserInfoCacheL.getInstance(c).userid + ".db");
	}
}
