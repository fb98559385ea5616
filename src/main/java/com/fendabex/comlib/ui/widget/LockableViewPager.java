/*
 * A ViewPager whose swipe paging can be switched off. While locked it neither intercepts nor
 * consumes touches, so they pass on to other views; unlocking restores normal ViewPager handling.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 可锁定的 ViewPager：锁定时不能滑动翻页（默认锁定） */
public class LockableViewPager extends ViewPager {
	private boolean locked = true;

	public LockableViewPager(Context context) {
		super(context);
	}

	public LockableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The short-circuit skips ViewPager's handling entirely while locked.
		return !locked && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !locked && super.onTouchEvent(ev);
	}
}
