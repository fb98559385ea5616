/*
 * Holds the signed-in user's state in memory and mirrors it to local storage through UserInfoDao.
 * Login data arrives through onloginFina, which fills the user fields and then either stores a
 * fresh authorization code or restores the saved one. Reads and writes of the authorization code
 * go through a lock. The class also caches the store list parameters, loading them on first use
 * from saved JSON or from the last cached location.
 */
package com.yd.kj.ebuy_u.cache;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.cache.UserInfoCacheL;
import com.fendabex.comlib.dao.UserDao;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.help.LocationHelp;
import com.yd.kj.ebuy_u.to.LoginTo;
import com.yd.kj.ebuy_u.to.UserInfoTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.my.MyInfoActivity;
import com.yd.kj.ebuy_u.ui.store.StoresFragment;

import java.util.concurrent.locks.ReentrantLock;

/** @Description 用户信息缓存 */
public class UserInfoCache extends UserInfoCacheL {
	private String consultServerUserId;
	private String Authorization = null;// 授权码
	private UserInfoTo userInfoTo;

	public static UserInfoCache getInstance(Context c) {
		return MyApplication.getInstance(c).getUserInfoCache();
	}

	/**
	 * With no saved user, an empty profile is used and the launch screen opens unless the app is
	 * exiting; in both cases the profile is passed on as a local login.
	 */
	public void initForLocal(Context c) {
		UserInfoTo ut = UserInfoDao.getUserData(c);
		if (ut == null) {
			ut = new UserInfoTo();
			if (!MyApplication.getInstance(c).isExit()) {
				ActivityRequest.goLauncActivity(c);
			}
		}
		loginFina(c, ut, true);
	}

	private StoresFragment.StoresFragmentParam mStoresFragmentParam;

	public StoresFragment.StoresFragmentParam getStoresFragmentParam(Context c) {
		// Loads lazily: saved JSON comes first, and a parse failure is printed and ignored; if
		// that yields nothing, the parameters are built from the cached location, or from defaults
		// when no location exists.
		if (mStoresFragmentParam == null) {
			String json = UserInfoDao.get(c, "StoresFragmentParam");
			try {
				mStoresFragmentParam = new Gson().fromJson(json, StoresFragment.StoresFragmentParam.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mStoresFragmentParam == null) {
				LocationHelp.LocationResult lr = LocationHelp.getLocationResultCache(c);
				mStoresFragmentParam = lr == null ? new StoresFragment.StoresFragmentParam()
						: new StoresFragment.StoresFragmentParam(lr);
			}
		}
		return mStoresFragmentParam;
	}

	public void setStoresFragmentParam(Context c, StoresFragment.StoresFragmentParam l) {
		mStoresFragmentParam = l;
		// Passing null removes the saved copy as well as the cached one.
		UserInfoDao.save(c, "StoresFragmentParam", l == null ? null : new Gson().toJson(l));
	}

	public UserInfoTo getUserInfoTo() {
		return userInfoTo;
	}

	public String getConsultServerUserId() {
		return consultServerUserId;
	}

	/** 是否有进行中的咨询 */
	public boolean isConsulting() {
		FXBM.D();
		return userInfoTo != null && !CollectionHelp.isEmpty(userInfoTo.questions);
	}

	@Override
	protected void onloginFina(Context c, LoginDataI d, boolean islocalLogin) {
		UserInfoTo data = (UserInfoTo) d;
		userInfoTo = data;
		userid = data.userid;
		uuid = data.uuid();
		consultServerUserId = data.s_userid;

		// A server login stores its new key; a local login reads the saved code back, which can
		// leave the field null until getAuthorization loads it.
		if (!islocalLogin)
			setAuthorization(c, data.key);
		else// 恢复授权码
			Authorization = UserInfoDao.getAuthorization(c);
	}

	// 判断是否为游客，是则提示登录
	public boolean checkGuest(final Activity a) {
		boolean isGuest = isGuest();
		if (isGuest)
			ViewHelp.showAlertDialog(a, "请登录后继续更多操作!", "登录", "继续逛", new Runnable() {
				public void run() {
					MyInfoActivity.onLoginClear(a);
				}
			}, null);
		return isGuest;
	}

	public boolean isGuest() {
		// Guest means the profile's phone matches one fixed number; the profile must already be
		// set, as it is after initForLocal.
		return "13800138000".equals(getUserInfoTo().phone_mob);
	}

	@Override
	public boolean IsLogin() {
		return userid != -1;
	}

	@Override
	public void onLoginOut(Context c) {
		setAuthorizationInvalid(c);
		UserInfoDao.loginOut(c);
	}

	@Override
	public void onloginClear(Context c) {
		setAuthorizationInvalid(c);
		UserInfoDao.loginClear(c);
	}

	/** 设置授权码已失效 */
	public void setAuthorizationInvalid(Context c) {
		setAuthorization(c, "");
	}

	/**
	 * 获取授权码
	 */
	@Override
	public String getAuthorization(Context c) {
		lockAuthorization.lock();
		try {
			// Loaded from storage once; a missing value becomes the empty string, so later calls
			// skip the read.
			if (Authorization == null) {
				Authorization = UserInfoDao.getAuthorization(c);
				if (Authorization == null)
					Authorization = "";
			}
			return Authorization;
		} finally {
			lockAuthorization.unlock();
		}
	}

	private final ReentrantLock lockAuthorization = new ReentrantLock();

	/**
	 * 设置授权码
	 * 
	 * @param authorization
	 *            授权码，为null或空时将清空
	 */
	public void setAuthorization(Context c, String authorization) {
		lockAuthorization.lock();
		try {
			// Null and empty both end up as the empty string in memory and in storage, and
			// isAuthorization reads that as invalid.
			if (authorization == null || authorization.length() == 0)
				authorization = null;
			Authorization = authorization == null ? "" : authorization;
			UserInfoDao.saveAuthorization(c, Authorization);
		} finally {
			lockAuthorization.unlock();
		}
	}

	/** 授权码是否有效 */
	@Override
	public boolean isAuthorization() {
		// Reads the field without the lock; the field stays null, giving false, until a code is
		// loaded or set.
		return Authorization != null && Authorization.length() > 0;
	}

	public static String[] getUserAccountInLocal(Context c) {
		return UserInfoDao.getUserAccount(c);
	}

	public static void saveUserAccountInLocal(Context c, String name, String pass) {
		UserInfoDao.saveUser(c, name, pass);
	}

	public static void saveLoginInfoAtBack(Context c, String name, String pass, ResponEntity<LoginTo> re) {
		if (re.isSuccess()) {
			saveUserAccountInLocal(c, name, pass);
			// 更新登录次数
			UserDao.saveLoginCount(c, "" + re.getData().userid, UserDao.getLoginCount(c, "" + re.getData().userid) + 1);
		}
		// Also runs on failure, where the saved profile is removed.
		UserInfoDao.updataUserData(c, re);
	}
}
