/*
 * Registration screen: the user requests an SMS code for an 11-digit phone, enters the code and
 * the password twice, and submits. SendSmsAuthTask and RegTask run in the background. Each is
 * guarded by a field that is non-null while it runs and cleared in its onEnd. The number used for
 * the code request is kept as the phone field's tag and reused on submission. After a code is
 * sent, a 60-second countdown locks the phone field and the code button. Subclasses change
 * behaviour through isRegPhone, configIsBackGoLogin and onRegister.
 */
package com.yd.kj.ebuy_u.ui.my;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressDataImpl;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.LoginTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

import eu.inmite.android.lib.validations.form.annotations.Length;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

public class RegisterActivity extends BaseFragmentActivity implements TitleBarView.TitlebarBC {
	/**
	 * Validator order: the phone length of 11 first, then the code, then both password fields.
	 */
	@Length(order = 0, messageId = R.string.validate_phone_num_length_err, value = 11)
	protected TextView edit_phone;
	@NotEmpty(messageId = R.string.validate_notnull_err, order = 1)
	protected TextView edit_code;
	@NotEmpty(messageId = R.string.validate_notnull_err, order = 2)
	protected TextView edit_pass;
	@NotEmpty(messageId = R.string.validate_notnull_err, order = 2)
	protected TextView edit_pass1;
	protected TextView tv_tips;
	protected TextView tv_commit;
	protected TitleBarView mTitleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mTitleBarView = TitleBarView.initfrom(this);
		edit_phone = (TextView) findViewById(R.id.edit_phone);
		edit_code = (TextView) findViewById(R.id.edit_code);
		edit_pass = (TextView) findViewById(R.id.edit_pass);
		edit_pass1 = (TextView) findViewById(R.id.edit_pass1);

		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_tips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
	}

	public void onProtocol(View v) {
		ActivityRequest.goProtocol(activity);
	}

	/**
	 * The code button last tapped; the task and the countdown update its label and enabled state.
	 */
	private TextView btn_request_authcode;

	public void onSendCode(View v) {
		btn_request_authcode = (TextView) v;
		if (oldSendSmsAuthTask == null) {
			final String p = edit_phone.getText().toString();
			// The same 11-character rule the validator applies, checked here because the code is
			// requested before the form is submitted.
			if (p.length() != 11) {
				ViewHelp.setError(edit_phone, getString(R.string.validate_phone_num_length_err));
			} else {
				// Tagging the phone ties the later submission to the number the code was sent to.
				edit_phone.setTag(p);
				oldSendSmsAuthTask = new SendSmsAuthTask(this.getApplicationContext());
				oldSendSmsAuthTask.execTask(new Object[] { this.getApplicationContext(), p });
			}
		}
	}

	private RegTask oldRegTask;
	/**
	 * Original label of the code button, captured before the countdown overwrites it and restored
	 * when the countdown ends.
	 */
	private String send_authcode;

	public void onRegister(View v) {
		if (ViewHelp.FormValidatorDefault(this, this)) {
			if (oldRegTask == null) {
				// With no code requested the tag is still null, so the current text is used. The
				// field is then reset to the tag so it shows the number actually submitted.
				if (edit_phone.getTag() == null) {
					edit_phone.setTag(edit_phone.getText().toString());
				}
				edit_phone.setText(edit_phone.getTag().toString());
				oldRegTask = new RegTask(this.getApplicationContext());
				oldRegTask.execTask(new Object[] { this.getApplicationContext(), edit_phone.getTag(),
						edit_pass.getText().toString(), edit_code.getText().toString() });
			}
		}
	}

	private SendSmsAuthTask oldSendSmsAuthTask;

	private class SendSmsAuthTask extends ATask<Object[], Void, ResponEntity<Void>> {

		public SendSmsAuthTask(Context c) {
			super(SendSmsAuthTask.class.getName(), c, null);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			send_authcode = btn_request_authcode.getText().toString();
			ViewHelp.showTaskProgressBarDelayShow(activity, "获取验证码", false, this, null);
		}

		@Override
		public ResponEntity<Void> onExecuting(Object[] param) {
			Context c = (Context) param[0];
			String phone = (String) param[1];
			// isRegPhone chooses the registration SMS endpoint or the other one; PassFindActivity
			// returns false.
			return ResponEntity
					.fromJson(isRegPhone() ? Api.sendSmsAuthReg(c, phone, this) : Api.sendSmsAuthPut(c, phone, this),
							null);

		}

		@Override
		public void onEnd(ResponEntity<Void> r, boolean isCancel) {
			oldSendSmsAuthTask = null;
			ViewHelp.disTaskProgressBar(this);
			if (!isExit()) {
				if (!isCancel) {
					// The countdown starts only on success, while the tip shows for both outcomes.
					if (r.isSuccess()) {
						startCountDownTimer();
					}
					r.showTips(activity);
				}
			}
		}
	}

	/**
	 * True here, so back opens the login screen instead of the default back action.
	 */
	protected boolean configIsBackGoLogin() {
		return true;
	}

	@Override
	public void onBackPressed() {
		if (configIsBackGoLogin()) {
			ActivityRequest.goLoginActivity(activity);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClickLeft(View v) {
		onBackPressed();
	}

	@Override
	public void onClickRight(View v) {

	}

	private CountDownTimer mCountDownTimer;

	@Override
	protected void onDestroy() {
		// Cancelling keeps ticks from touching the views of a destroyed activity.
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
		super.onDestroy();
	}

	private void startCountDownTimer() {
		// A running countdown is never restarted, so a second successful request within 60 s
		// leaves it unchanged.
		if (mCountDownTimer != null)
			return;
		btn_request_authcode.setEnabled(false);
		edit_phone.setEnabled(false);
		// 60,000 ms with 1,000 ms ticks. Integer division gives whole seconds, so 45,300 ms left
		// shows （45s）.
		mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btn_request_authcode.setText("（" + millisUntilFinished / 1000 + "s）");
			}

			@Override
			public void onFinish() {
				mCountDownTimer = null;
				btn_request_authcode.setEnabled(true);
				edit_phone.setEnabled(true);
				btn_request_authcode.setText(send_authcode);
			}
		};
		mCountDownTimer.start();
	}

	protected boolean isRegPhone() {
		return true;
	}

	private class RegTask extends ATask<Object[], String, ResponEntity<LoginTo>> {
		public RegTask(Context c) {
			super(RegTask.class.getName(), c, null);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			ViewHelp.showTaskProgressBar(activity, "注册中", false, this);
		}

		/**
		 * Kept per task and replaced only when none exists yet or isNew is true.
		 */
		ProgressData<String> pd = null;

		@Override
		public ProgressData<String> getDataInstance(boolean isNew) {
			if (pd == null || isNew) {
				pd = new ProgressDataImpl<String>();
			}
			return pd;
		}

		@Override
		public ResponEntity<LoginTo> onExecuting(Object[] param) {
			Context c = (Context) param[0];
			String name = (String) param[1];
			String pass = (String) param[2];
			String mobile_valicode = (String) param[3];
			ResponEntity<LoginTo> re = ResponEntity
					.fromJson(Api.Reg(c, name, pass, mobile_valicode, this), LoginTo.class);
			// The name, password and response are passed to the user cache on the background
			// thread before onEnd runs.
			UserInfoCache.saveLoginInfoAtBack(c, name, pass, re);
			return re;
		}

		@Override
		public void onEnd(ResponEntity<LoginTo> r, boolean isCancel) {
			oldRegTask = null;
			ViewHelp.disTaskProgressBar(this);
			if (!isExit()) {
				if (!isCancel) {
					// Code 51 puts the server message on the code field and 52 puts it on the
					// phone field, in addition to the tip shown below.
					if (r.getCode() == 51) {
						ViewHelp.setError(edit_code, r.getMsg());
					}
					if (r.getCode() == 52) {
						ViewHelp.setError(edit_phone, r.getMsg());
					}
					r.showTips(activity);
					if (r.isSuccess()) {
						// On success the login data is finalised in the user cache before this
						// screen closes and the main home screen opens.
						MyApplication.getInstance(activity).getUserInfoCache().loginFina(activity, r.getData(), false);
						finish();
						ActivityRequest.goMainHome(activity);
					}
				}
			}
		}
	}
}
