/*
 * Wraps an existing view that holds a cart badge: it keeps a count, writes it into `tv_tips`, and
 * hides the badge while the count is zero or below.
 */
package com.yd.kj.ebuy_u.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fendabex.frame.view.IView;
import com.yd.kj.ebuy_u.R;

public class GoodsCarButton implements IView {
	int num = 0;
	private TextView tx_tips;
	private View mView;

	public GoodsCarButton(View v) {
		mView = v;
		tx_tips = (TextView) v.findViewById(R.id.tv_tips);
		setNum(num);
	}

	public void setNum(int Num) {
		num = Num;
		tx_tips.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		// The text is updated even while the badge is hidden, so it is already current when the
		// count rises above 0.
		tx_tips.setText("" + Num);
	}

	public void addNum(int addNum) {
		// A negative `addNum` lowers the count. Once it reaches 0 or less, the badge hides.
		num += addNum;
		setNum(num);
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public Context getContext() {
		return mView == null ? null : mView.getContext();
	}

}
