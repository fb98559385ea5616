/*
 * ScrollView that forwards every scroll-position change, with new and old offsets, to one optional
 * listener. The listener is set through setOnScrollViewListener.
 */
package com.yd.kj.ebuy_u.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** 可监听滚动位置的 ScrollView */
public class MScrollView extends ScrollView {
	private OnScrollViewListener mOnScrollViewListener;

	public MScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollViewListener(OnScrollViewListener l) {
		mOnScrollViewListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The superclass runs first, and the listener is called only when set; passing null turns
		// the notifications off.
		if (mOnScrollViewListener != null)
			mOnScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
	}

	public interface OnScrollViewListener {
		void onScrollChanged(ScrollView l, int x, int y, int oldx, int oldy);
	}
}
