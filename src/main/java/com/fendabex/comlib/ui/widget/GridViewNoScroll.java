/*
 * A GridView that measures all of its rows, so it takes its full height and can sit inside a
 * scrolling parent.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 按全部内容测量高度、不滚动的 GridView（可放入列表头） */
public class GridViewNoScroll extends GridView {
	public GridViewNoScroll(Context context) {
		super(context);
	}

	public GridViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size makes GridView measure every row; the shift keeps the
		// value within the size bits MeasureSpec allows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
