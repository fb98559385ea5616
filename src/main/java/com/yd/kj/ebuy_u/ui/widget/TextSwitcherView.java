/*
 * TextSwitcher that builds its own single-line TextViews and slides text in from the bottom and
 * out through the top on each change.
 */
package com.yd.kj.ebuy_u.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.yd.kj.ebuy_u.R;

/** 上下滚动切换文字 */
public class TextSwitcherView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	public TextSwitcherView(Context context) {
		this(context, null);
	}

	public TextSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewSwitcher.setFactory calls makeView at once to create both child views, so the
		// factory must be ready before this line.
		setFactory(this);
		setInAnimation(context, R.anim.slide_in_from_bottom);
		setOutAnimation(context, R.anim.slide_out_to_top);
	}

	@Override
	public View makeView() {
		TextView t = new TextView(getContext());
		// Single line keeps the vertical slide to one row of text.
		t.setSingleLine();
		return t;
	}
}
