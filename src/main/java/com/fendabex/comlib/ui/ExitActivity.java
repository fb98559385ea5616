/*
 * Finishes every tracked BaseFragmentActivity.
 */
package com.fendabex.comlib.ui;

import java.util.ArrayList;

public class ExitActivity {

	/** 关闭此刻运行中的全部界面 */
	public static void ClearAllActivity() {
		// Iterates a copy since each finished screen can remove itself from the list in onDestroy.
		for (BaseFragmentActivity a : new ArrayList<BaseFragmentActivity>(BaseFragmentActivity.activityRuning))
			a.finish();
	}
}
