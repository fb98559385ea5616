/*
 * Password recovery and change screen built on RegisterActivity's layout, fields and code-request
 * button. The intent's "type" extra picks the title. Submission goes through AlterPassTask instead
 * of registration, and the code request uses the non-registration SMS endpoint. Back behaves
 * normally instead of opening login. A successful change stores the new password locally and
 * closes the screen.
 */
package com.yd.kj.ebuy_u.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ValidatorHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.netapi.Api;

public class PassFindActivity extends RegisterActivity {
	private AlterPassTask oldAlterPassTask;
	private Type type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleBarView = TitleBarView.initfromForceAttachBack(this).setBtnLeftIc(R.drawable.btn_back);
		// The extra is an enum ordinal: a missing extra or 0 selects find, and 1 selects alter.
		type = Type.values()[getIntent().getIntExtra("type", 0)];

		mTitleBarView.setTitleStr(type == Type.find ? "密码找回" : "修改密码");
		tv_commit.setText("修改密码");
		edit_phone.post(new Runnable() {
			@Override
			public void run() {
				String[] us = UserInfoCache.getUserAccountInLocal(activity);
				edit_phone.setText(us[0]);
			}
		});
		tv_tips.setVisibility(View.GONE);
	}

	@Override
	protected boolean configIsBackGoLogin() {
		return false;
	}

	@Override
	public void onRegister(View v) {
		// A non-null oldAlterPassTask means a request is in flight, so repeated taps do nothing
		// until onEnd clears it. The phone sent is the tag stored when the code was requested, not
		// the field's current text.
		if (oldAlterPassTask == null) {
			if (!ValidatorHelp.validatorIsEmpty(edit_code) && !ValidatorHelp.validatorIsEmpty(edit_pass)
					&& !ValidatorHelp.validatorIsEmpty(edit_pass1)) {
				// Only the code and both passwords are checked here; a mismatch puts the error on
				// the second password field and sends nothing.
				if (!edit_pass.getText().toString().equals(edit_pass1.getText().toString())) {
					ViewHelp.setError(edit_pass1, "密码不一致");
					return;
				}
				oldAlterPassTask = new AlterPassTask(activity);
				oldAlterPassTask.execTask(
						new Object[] { this.getApplicationContext(), edit_phone.getTag(),
								edit_pass.getText().toString(), edit_code.getText().toString() });
			}
		}
	}

	@Override
	protected boolean isRegPhone() {
		return false;
	}

	private class AlterPassTask extends ATask<Object[], Void, ResponEntity<Void>> {

		public AlterPassTask(Context c) {
			super(AlterPassTask.class.getName(), c, null);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			ViewHelp.showTaskProgressBar(activity, "修改密码", false, this);
		}

		@Override
		public ResponEntity<Void> onExecuting(Object[] param) {
			Context c = (Context) param[0];
			String telephone = (String) param[1];
			String password = (String) param[2];
			String mobile_valicode = (String) param[3];
			ResponEntity<Void> re = ResponEntity
					.fromJson(Api.PassAlter(c, telephone, password, mobile_valicode, this), null);
			if (re.isSuccess()) {
				// On success the phone and new password are saved from the background thread, so
				// the login screen can reload them when it resumes.
				UserInfoCache.saveUserAccountInLocal(c, telephone, password);
			}
			return re;
		}

		@Override
		public void onEnd(ResponEntity<Void> r, boolean isCancel) {
			// Cleared first so a new request can start whatever the outcome.
			oldAlterPassTask = null;
			ViewHelp.disTaskProgressBar(this);
			if (!isExit()) {
				if (!isCancel) {
					r.showTips(activity);
					if (r.isSuccess()) {
						finish();
					}
				}
			}
		}
	}

	public enum Type {
		find,
		alter,
	}
}
