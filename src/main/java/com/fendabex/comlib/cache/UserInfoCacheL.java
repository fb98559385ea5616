/*
 * Base for the logged-in user's cache. userid and uuid are public and are reset by MyApplicationL
 * on logout. loginFina runs the subclass hook, then tells the app through UserCycle.onUserLogin on
 * the main thread. Subclasses supply the login checks, the logout and clear hooks, and the
 * authorization value.
 */
package com.fendabex.comlib.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendabex.comlib.MyApplicationL;

/** 登录用户信息缓存基类，userid 为 -1 表示未登录 */
public abstract class UserInfoCacheL {
	/**
	 * -1 means not logged in. MyApplicationL.onLogout restores it.
	 */
	public long userid = -1;
	public String uuid;
	private boolean islocalLogin;

	public static UserInfoCacheL getInstance(Context c) {
		return MyApplicationL.getInstance(c).getUserInfoCache();
	}

	/** 登录完成（服务器登录或本地恢复），之后在主线程通知 onUserLogin */
	public void loginFina(final Context c, LoginDataI data, boolean islocalLogin) {
		// The flag is set before the subclass hook runs, so onloginFina already sees the new
		// value.
		this.islocalLogin = islocalLogin;
		onloginFina(c, data, islocalLogin);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				MyApplicationL.getInstance(c).getAppBridge().getUserCycle().onUserLogin(c);
			}
		};
		// On the main thread the callback runs before loginFina returns. From any other thread it
		// is posted and runs later.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}

	/** 最近一次登录是否仅为本地恢复 */
	public boolean islocalLogin() {
		return islocalLogin;
	}

	protected abstract void onloginFina(Context c, LoginDataI d, boolean islocalLogin);

	public abstract boolean IsLogin();

	public abstract void onLoginOut(Context c);

	public abstract void onloginClear(Context c);

	public abstract String getAuthorization(Context c);

	public abstract boolean isAuthorization();

	/** 登录返回的数据 */
	public interface LoginDataI {
		void saveConsulting(Context context, String myUUID);
	}
}
