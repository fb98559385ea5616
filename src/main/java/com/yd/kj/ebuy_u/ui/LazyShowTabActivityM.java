/*
 * Keeps one indicator view visible, for the selected tab, on top of the lazily shown tab activity,
 * starting with tab 0 at creation. It looks the views up once by resource name, rb_1_t, rb_2_t and
 * so on, with one per entry in radioButtons.
 */
package com.yd.kj.ebuy_u.ui;

import android.os.Bundle;
import android.view.View;

import com.fendabex.comlib.ui.LazyShowTabActivity;

public abstract class LazyShowTabActivityM extends LazyShowTabActivity {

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
			// The lookup runs only on the first call, and the array stays cached afterwards.
			tab_ts = new View[radioButtons.length];
			for (int i = 0; i < radioButtons.length; i++) {
				tab_ts[i] = findViewById(getResources().getIdentifier(
						"rb_" + (i + 1) + "_t", "id", getPackageName()));
			}
		}
		selectTab_ts(position);
	}

	private void selectTab_ts(int position) {
		// Every indicator is hidden, keeping its space, before the selected one is shown.
		for (View tab_t : tab_ts) {
			tab_t.setVisibility(View.INVISIBLE);
		}
		tab_ts[position].setVisibility(View.VISIBLE);
	}
}
