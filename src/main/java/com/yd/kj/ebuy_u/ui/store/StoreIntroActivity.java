/*
 * Wraps the store introduction fragment, built from the storeId intent extra, under the
 * activity_store_intro layout; onClickLeft and onLeft both lead to onBackPressed, and onSearch
 * does nothing.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;

public class StoreIntroActivity extends BaseFragmentWrapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBarView.initfromForceAttachBack(this);
	}


	@Override
	protected int configeContentLayoutID() {
		return R.layout.activity_store_intro;
	}

	
	public void onClickLeft(View v) {
		onLeft(v);
	}

	public void onSearch(View v) {
	}

	public void onLeft(View v) {
		onBackPressed();
	}

	

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		
		// The id is passed on unchecked; a missing extra reaches StoreIntroFragment as null.
		return StoreIntroFragment.getInstance(getIntent().getStringExtra("storeId"));
	}

}
