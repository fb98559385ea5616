/*
 * Profile screen with a back-enabled title bar that opens password change and logs out by opening
 * the login screen and closing itself.
 */
package com.yd.kj.ebuy_u.ui.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.ui.ActivityRequest;

public class MyInfoActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		TitleBarView.initfromForceAttachBack(this);
	}

	public void onAlterPass(View v) {
		ActivityRequest.goPassAlterActivity(activity);
	}

	public void onLoginClear(View v) {
		onLoginClear(this);
	}

	/**
	 * Static, so any Activity can be sent to login and finished the same way.
	 */
	public static void onLoginClear(Activity activity) {
		ActivityRequest.goLoginActivity(activity);
		activity.finish();
	}
}
