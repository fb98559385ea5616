/*
 * Holds the screen at startup while it logs in and routes the user. init reads the stored account,
 * where an empty name or password means guest mode. It goes straight home if already logged in,
 * and otherwise starts a login whose LoginBC callback decides what comes next. Failed guest logins
 * retry, or send the user to network settings, and onResume retries the login when the user comes
 * back. A failed account login opens the login screen.
 */
package com.yd.kj.ebuy_u.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.ExitActivity;
import com.fendabex.frame.task.Task;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.biz.LoginBiz;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.to.LoginTo;

public class InitHoldActivity extends BaseFragmentActivity {

	/**
	 * Clears login state and every open activity, then starts this screen, adding a new-task flag
	 * when the context is not an activity.
	 */
	public static void goInitHoldActivity(Context c) {

		MyApplication.getInstance(c).loginClear();

		ExitActivity.ClearAllActivity();

		Intent i = new Intent(c, InitHoldActivity.class);
		if (!(c instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		c.startActivity(i);
	}

	private long lastBackTime = -1;

	private boolean isGuest = false;
	boolean isGoNetSet = false;

	@Override
	public void onBackPressed() {
		long curtime = System.currentTimeMillis();
		// The first press always shows the tip, because lastBackTime starts at -1. A second press
		// within 2000 ms exits the app: presses at 0 and 1500 ms exit, but at 0 and 2500 ms the
		// tip shows again.
		if (curtime - lastBackTime <= 2000) {
			((MyApplication) getApplicationContext()).exitApp();
			finish();
		} else {
			ViewHelp.showTips(this, "再次点击退出应用");
		}
		lastBackTime = curtime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_hold);

		// Posting delays init until after onCreate has returned.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				init();
			}
		});

	}

	String name, pass;

	private void init() {
		String[] userA = UserInfoCache.getUserAccountInLocal(application);
		name = userA[0];
		pass = userA[1];
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(pass)) {
			isGuest = true;
		} else {
			isGuest = false;
		}

		// A login already in progress gets a new callback, with null credentials, instead of a
		// fresh attempt.
		if (LoginBiz.isLoging(application)) {
			LoginBiz.Login(application, null, null, new LoginBC());
		} else {
			if (UserInfoCache.getInstance(application).IsLogin()) {
				// 已经登录
				onLoginOk();
			} else {
				login();
			}
		}
	}

	/**
	 * LoginBC's onPreExecute increments this once per attempt, and onResume resets it after a trip
	 * to settings.
	 */
	int countLogin = 0;

	private void login() {
		if (isGuest) {
			LoginBiz.loginGuest(application, new LoginBC());
		} else {
			LoginBiz.Login(application, name, pass, new LoginBC());
		}
	}

	private void onLoginOk() {
		finish();
		ActivityRequest.goMainHome(activity);
	}

	/**
	 * 登录回调
	 */
	private class LoginBC extends ATask.BackCall<Void, ResponEntity<LoginTo>> {

		@Override
		public void onPreExecute(Task<?, Void, ResponEntity<LoginTo>> task) {
			countLogin++;
		}

		@Override
		public void onEnd(Task<?, Void, ResponEntity<LoginTo>> task,
				ResponEntity<LoginTo> r, boolean isCancel) {
			if (isExit()) {
				return;
			}

			// Cancellation, a null response and an unsuccessful response all count as failure.
			if (isCancel || r == null || !r.isSuccess()) {
				System.out.println("=======isGuest " + isGuest);
				if (isGuest) {
					boolean isNetworkOK = MyApplication.getInstance(
							InitHoldActivity.this.application)
							.getIsNetworkOK();
					// After more than three attempts the network is treated as down, which stops
					// the guest retry loop and shows the settings dialog.
					if (countLogin > 3) {
						isNetworkOK = false;
					}
					// Any earlier toast or dialog is cleared first, so only one is on screen.
					if (curToast != null) {
						curToast.cancel();
					}
					curToast = null;
					if (curDialog != null) {
						curDialog.dismiss();
					}
					curDialog = null;

					if (isNetworkOK) {

						curToast = Toast.makeText(activity, "当前网络不通畅！",
								Toast.LENGTH_SHORT);
						curToast.show();
						LoginBiz.loginGuest(InitHoldActivity.this.application,
								new LoginBC());
					} else {
						// The flag makes onResume retry the login once the user returns from
						// settings.
						isGoNetSet = true;
						curDialog = ViewHelp.showAlertDialog(activity,
								"当前网络有故障，请确保通畅", "去设置", "退出", new Runnable() {

									@Override
									public void run() {
										// Devices newer than Gingerbread MR1 get the general
										// settings screen, and older ones the wireless settings.
										if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
											activity.startActivity(new Intent(
													android.provider.Settings.ACTION_SETTINGS));
										} else {
											activity.startActivity(new Intent(
													android.provider.Settings.ACTION_WIRELESS_SETTINGS));
										}
									}
								}, new Runnable() {

									@Override
									public void run() {

										MyApplication.getInstance(
												InitHoldActivity.this.application)
												.exitApp();
									}
								});

						curDialog.setCancelable(false);
					}
				} else {
					ActivityRequest.goLoginActivity(InitHoldActivity.this);
				}
			} else {
				onLoginOk();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared on every resume, so each trip to settings triggers one retry.
		if (isGoNetSet) {
			countLogin = 0;
			login();
		}
		isGoNetSet = false;
	}

	Toast curToast = null;
	Dialog curDialog = null;

	@Override
	protected void onDestroy() {
		// The toast and dialog are closed so that neither outlives the activity.
		if (curToast != null) {
			curToast.cancel();
		}
		if (curDialog != null) {
			curDialog.dismiss();
		}
		super.onDestroy();
		curToast = null;
		curDialog = null;
	}
}
