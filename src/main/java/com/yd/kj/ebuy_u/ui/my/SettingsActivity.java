/*
 * Settings screen with a back-enabled title bar whose handlers each open another screen or run the
 * update check. onCheckUp runs the same CheckUpdateTask as LoginActivity, tied to this activity's
 * task collection, but passes true where the login screen passes false.
 */
package com.yd.kj.ebuy_u.ui.my;

import android.os.Bundle;
import android.view.View;

import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.biz.CheckUpdateTask;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

public class SettingsActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		TitleBarView.initfromForceAttachBack(this);
	}

	public void onAlterPass(View v) {
		ActivityRequest.goPassAlterActivity(activity);
	}

	public void onProtocol(View v) {
		ActivityRequest.goProtocol(activity);
	}

	public void onCheckUp(View v) {
		CheckUpdateTask.exec(this, true, this.holdTaskCollection());
	}

	public void onFeedBack(View v) {
		ActivityRequest.goFeedBackActivity(this);
	}

	public void onHelp(View v) {
		ActivityRequest.goHelpsActivity(activity);
	}

	public void onAbout(View v) {
		ActivityRequest.goAbout(activity);
	}
}
