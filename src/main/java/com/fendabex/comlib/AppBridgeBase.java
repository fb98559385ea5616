/*
 * Services that the library's base tasks and screens ask of the app: login and authorization
 * checks, silent re-login, the response object factory, a reload dialog, a network check, an exit
 * hook and the task executor.
 */
package com.fendabex.comlib;

import android.content.Context;

import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.ui.BaseFragmentActivity;

import java.util.concurrent.Executor;

/** 库的基础类（任务、界面）通向应用的接口 */
public interface AppBridgeBase {
	boolean isLogin(Context c);

	boolean isAuthorization(Context c);

	/** 用本地帐号静默重新登录，success/fail 可为 null */
	void authoLogin(Context c, Runnable success, Runnable fail);

	<Data> ResponEntityAbs<Data> createResponEntity();

	void showLoadFailReLoadDialog(Context c, Runnable reload, Runnable exit);

	boolean isNetworkOK(Context c);

	/**
	 * MyApplicationL.exitApp calls this before it finishes any activity.
	 */
	void onAppExitBefore(Context c);

	Executor getTaskExecutor();

	void onActivityCreate(BaseFragmentActivity activity);
}
