/*
 * Implements the shared library's AppBridgeBase by handing each query or action to app-side
 * classes: login and authorization state from UserInfoCache, network state and exit cleanup from
 * MyApplication, the reload dialog from UIViewHelp. authoLogin runs LoginBiz.Login and reports the
 * outcome through two optional callbacks. onActivityCreate redirects activities to
 * InitHoldActivity after a local login.
 */
package com.yd.kj.ebuy_u;

import android.content.Context;

import com.fendabex.comlib.AppBridgeBase;
import com.fendabex.comlib.Config;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.frame.task.Task;
import com.yd.kj.ebuy_u.biz.LoginBiz;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.help.UIViewHelp;
import com.yd.kj.ebuy_u.to.LoginTo;
import com.yd.kj.ebuy_u.ui.InitHoldActivity;
import com.yd.kj.ebuy_u.ui.MLauncActivity;

import java.util.concurrent.Executor;

public class AppBridgeBaseImple implements AppBridgeBase {
	@Override
	public boolean isLogin(Context c) {
		return UserInfoCache.getInstance(c).IsLogin();
	}

	@Override
	public boolean isAuthorization(Context c) {
		return UserInfoCache.getInstance(c).isAuthorization();
	}

	@Override
	public void authoLogin(Context context, final Runnable success, final Runnable fail) {
		// If LoginBiz reports a login already under way, name and pass stay null and are passed to
		// LoginBiz.Login as null.
		String name = null;
		String pass = null;
		if (!LoginBiz.isLoging(context)) {
            // Reads the stored account as an array, taking the name from index 0 and the password
            // from index 1.
            String[] ss = UserInfoCache.getUserAccountInLocal(context);
			name = ss[0];
			pass = ss[1];
		}
		LoginBiz.Login(context, name, pass, new ATask.BackCall<Void, ResponEntity<LoginTo>>() {
			@Override
			public void onPreExecute(Task<?, Void, ResponEntity<LoginTo>> task) {

			}

			@Override
			public void onEnd(Task<?, Void, ResponEntity<LoginTo>> task, ResponEntity<LoginTo> r, boolean isCancel) {
				// A null response and an unsuccessful one both count as failure, and isCancel is
				// not checked. Either callback may be null, in which case nothing runs.
				if (r == null || !r.isSuccess()) {
					if (fail != null)
						fail.run();
				} else {
					if (success != null)
						success.run();
				}
			}
		});

	}

	@Override
	public <Data> ResponEntityAbs<Data> createResponEntity() {
		return new ResponEntity<>();
	}

	@Override
	public void showLoadFailReLoadDialog(Context c, Runnable reload, Runnable exit) {
		UIViewHelp.showLoadFailReLoadDialog(c, reload, exit);
	}

	@Override
	public boolean isNetworkOK(Context c) {
		return MyApplication.getInstance(c).getIsNetworkOK();
	}

	@Override
	public void onAppExitBefore(Context c) {
		MyApplication.getInstance(c).loginClear();
	}

	@Override
	public Executor getTaskExecutor() {
		return Config.getTaskExecutor();
	}

	@Override
	public void onActivityCreate(BaseFragmentActivity activity) {
		UserInfoCache mUserInfoCache = UserInfoCache.getInstance(activity);
		// All three must hold: logged in, logged in locally, and not the launcher activity. The
		// launcher is never redirected.
		if(mUserInfoCache.IsLogin() && mUserInfoCache.islocalLogin() && activity.getClass()!= MLauncActivity.class) {
			InitHoldActivity.goInitHoldActivity(activity);
		}
	}

}
