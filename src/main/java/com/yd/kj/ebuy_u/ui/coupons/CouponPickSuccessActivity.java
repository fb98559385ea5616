/*
 * Confirmation screen shown after a coupon is picked. Its submit handler opens the store category
 * screen for the storeId extra and closes itself. It also closes the second-to-last entry in
 * activityRuning when that entry is a TopicStoreHomeGcategoryActivity, so that screen is not left
 * open twice.
 */
package com.yd.kj.ebuy_u.ui.coupons;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.store.TopicStoreHomeGcategoryActivity;

public class CouponPickSuccessActivity extends BaseFragmentActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_coupon_pick_success);
	    TitleBarView.initfromForceAttachBack(this);
    }

	public void onSubmit(View v) {
		ActivityRequest.goTopicStoreHomeGcategoryActivity(this,
				getIntent().getStringExtra("storeId"), "");
		Activity lastA;
		try {
			// With fewer than two entries the index is out of range, and the catch turns that into
			// null so nothing extra is finished.
			lastA = activityRuning.get(CollectionHelp.getSize(activityRuning) - 2);
			if (!(lastA instanceof TopicStoreHomeGcategoryActivity)) {
				lastA = null;
			}
		} catch (Exception e) {
			lastA = null;
		}
		if (lastA != null) {
			lastA.finish();
		}

		finish();
	}
}
