/*
 * Shows the indicator view for the selected bottom tab and hides the others, starting with tab 0.
 * It finds the views once by resource name, rb_1_t, rb_2_t and so on, with one per entry in
 * radioButtons.
 */
package com.yd.kj.ebuy_u.ui;

import android.os.Bundle;
import android.view.View;

import com.fendabex.comlib.ui.LazyShowDelayDelTabActivity;

/**
 * 底部切换tab 管理
 */
public abstract class LazyShowDelayDelTabActivityM extends
		LazyShowDelayDelTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		holdTab_ts(0);
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);

		holdTab_ts(position);
	}

	private View[] tab_ts;

	private void holdTab_ts(int position) {
		if (tab_ts == null) {
			// The indicator for the tab at index i has id name "rb_" + (i+1) + "_t", so index 0
			// uses rb_1_t.
			tab_ts = new View[radioButtons.length];
			for (int i = 0; i < radioButtons.length; i++) {
				tab_ts[i] = findViewById(getResources().getIdentifier(
						"rb_" + (i + 1) + "_t", "id", getPackageName()));
			}
		}
		selectTab_ts(position);
	}

	private void selectTab_ts(int position) {
		// The indicators become INVISIBLE rather than GONE, so hiding them keeps the layout from
		// shifting.
		for (View tab_t : tab_ts) {
			tab_t.setVisibility(View.INVISIBLE);
		}
		tab_ts[position].setVisibility(View.VISIBLE);
	}
}
