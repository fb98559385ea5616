/*
 * Extends the lazy tabs with delayed removal. Each page change cancels the pending removal of the
 * page now shown and schedules one for the page just left.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.os.Handler;

/** 标签页：离开某页 getDelayDelSeconds 秒后移除它的 Fragment（isCanRemoveFragment 为 true 时），再次显示时重建 */
public abstract class LazyShowDelayDelTabActivity extends LazyShowTabActivity {
	private final Handler handler = new Handler();
	/**
	 * One pending removal per page, indexed like the pages.
	 */
	private Runnable[] removes;
	/**
	 * Starts at 0, matching the first page shown.
	 */
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		removes = new Runnable[getPageCount()];
	}

	public boolean isCanRemoveFragment(int item) {
		return false;
	}

	public int getDelayDelSeconds(int item) {
		return 0;
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		handler.removeCallbacks(removes[position]);
		final int old = current;
		current = position;
		if (old != position && isCanRemoveFragment(old)) {
			removes[old] = new Runnable() {
				@Override
				public void run() {
					setShow(old, false);
				}
			};
			// Converts seconds to milliseconds: 30 gives 30000.
			handler.postDelayed(removes[old], getDelayDelSeconds(old) * 1000L);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending removals so that none runs after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
