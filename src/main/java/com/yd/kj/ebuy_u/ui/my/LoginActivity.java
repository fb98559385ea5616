/*
 * Login screen that restores the saved phone and password, submits them through LoginBiz, and
 * opens the main home screen once a login succeeds. The password login, the guest login and the
 * login started at creation all report to one shared callback. That callback dismisses the
 * progress bar and, on failure, triggers the one-time update check. UIInfoCache marks the login
 * page as showing from onCreate until onDestroy. The register and password-recovery buttons set a
 * flag so the saved account is reloaded into the fields when the user comes back.
 */
package com.yd.kj.ebuy_u.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.Task;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.biz.CheckUpdateTask;
import com.yd.kj.ebuy_u.biz.LoginBiz;
import com.yd.kj.ebuy_u.cache.UIInfoCache;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.to.LoginTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

public class LoginActivity extends BaseFragmentActivity implements TitleBarView.TitlebarBC {
	@NotEmpty(messageId = R.string.validate_notnull_err, order = 0)
	private TextView edit_phone;
	@NotEmpty(messageId = R.string.validate_notnull_err, order = 0)
	private TextView edit_pass;
	/**
	 * Time of the previous back press; -1 makes the first press show the tip, because the
	 * difference is far above 2000.
	 */
	private long lastBackTime = -1;

	@Override
	public void onBackPressed() {
		long curtime = System.currentTimeMillis();
		// Two presses within 2000 ms exit: a press at 10,000 ms then one at 11,500 ms gives 1,500
		// and quits. Every press resets the reference time.
		if (curtime - lastBackTime <= 2000) {
			((MyApplication) getApplicationContext()).exitApp();
			finish();
		} else {
			ViewHelp.showTips(this, "再次点击退出应用");
		}
		lastBackTime = curtime;
	}

	/**
	 * Guards the update check so it runs at most once per activity instance, whether it is reached
	 * from onCreate or from a failed login.
	 */
	boolean isCheckUpOnce = false;

	private void CheckUpdateOnce() {
		if (!isCheckUpOnce) {
			isCheckUpOnce = true;
			CheckUpdateTask.exec(this, false, this.holdTaskCollection());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIInfoCache.setIsAtLoginPage(activity, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		edit_phone = (TextView) findViewById(R.id.edit_phone);
		edit_pass = (TextView) findViewById(R.id.edit_pass);

		// If LoginBiz reports a login under way, a login is started with empty credentials, and
		// the update check waits until a login fails.
		if (LoginBiz.isLoging(activity)) {
			LoginBiz.Login(activity, "", "", loginBackCall);
		} else {
			CheckUpdateOnce();
		}
		// Posted to the view's queue, so the saved account fills the fields after onCreate
		// returns; index 0 goes to the phone field and index 1 to the password field.
		edit_phone.post(new Runnable() {
			@Override
			public void run() {
				String[] us = UserInfoCache.getUserAccountInLocal(activity);
				edit_phone.setText(us[0]);
				edit_pass.setText(us[1]);
			}
		});
	}

	private boolean isReLoadUser = false;

	@Override
	protected void onResume() {
		super.onResume();
		// The saved account is reread only after returning from register or password recovery,
		// since those screens can store new credentials.
		if (isReLoadUser) {
			String[] us = UserInfoCache.getUserAccountInLocal(activity);
			edit_phone.setText(us[0]);
			edit_pass.setText(us[1]);
		}
		isReLoadUser = false;
	}

	@Override
	protected void onDestroy() {
		UIInfoCache.setIsAtLoginPage(activity, false);
		super.onDestroy();
	}

	public void onLogin(View v) {
		// Taps are ignored while a login is running, and empty fields stop the request.
		if (!LoginBiz.isLoging(activity)) {
			if (ViewHelp.FormValidatorDefault(this, this)) {
				LoginBiz.Login(activity, edit_phone.getText().toString(), edit_pass.getText().toString(), loginBackCall);
			}
		}
	}

	public void onFindPadd(View v) {
		isReLoadUser = true;
		ActivityRequest.goPassFindActivity(activity);
	}

	public void onRegister(View v) {
		isReLoadUser = true;
		ActivityRequest.goRegisterActivity(activity);
	}

	@Override
	public void onClickLeft(View v) {

	}

	@Override
	public void onClickRight(View v) {

	}

	private ATask.BackCall<Void, ResponEntity<LoginTo>> loginBackCall = new ATask.BackCall<Void, ResponEntity<LoginTo>>() {
		@Override
		public void onPreExecute(Task<?, Void, ResponEntity<LoginTo>> task) {
			ViewHelp.showTaskProgressBar(activity, "登陆", false, task);
		}

		@Override
		public void onEnd(Task<?, Void, ResponEntity<LoginTo>> task, ResponEntity<LoginTo> r, boolean isCancel) {
			// The progress bar is dismissed even if the activity is gone; the result is applied
			// only while the activity lives and the task was not cancelled.
			ViewHelp.disTaskProgressBar(task);
			if (!isExit()) {
				if (!isCancel) {
					if (r.isSuccess()) {
						ActivityRequest.goMainHome(activity);
						finish();
					} else {
						// A failure with no server message gets a default text so that showTips
						// below has something to display.
						r.setMsg(StringUtils.isEmpty(r.getMsg()) ? "登录失败" : r.getMsg());
						CheckUpdateOnce();
					}
					r.showTips(activity);
				}
			}
		}
	};

	/**
	 * Guest login shares loginBackCall, so its success and failure are handled exactly as for a
	 * password login.
	 */
	public void onLoginGuest(View v) {
		LoginBiz.loginGuest(activity, loginBackCall);
	}

}
