/*
 * A stepper made of plus and minus images around a number. Every change, whether from a click or
 * from a setter, goes through `setNum`. `setNum` ignores values outside [`minNum`, `maxNum`],
 * writes the number with its unit, hides the number and the minus button below 1, and tells the
 * listener. The bounds start at the full int range, so any value is accepted until `setMinNum` or
 * `setMaxNum` narrows it.
 */
package com.yd.kj.ebuy_u.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.comlib.help.ViewHelp;
import com.yd.kj.ebuy_u.R;

public class NumInputView extends LinearLayout implements View.OnClickListener {
	private int Num = 0;
	private int stepNum = 1;
	private int maxNum = Integer.MAX_VALUE;
	private int minNum = Integer.MIN_VALUE;
	public TextView tx_num;
	private ImageView img_add;
	private ImageView img_minus;
	private NumInputViewBC mNumInputViewBC;
	private String unit = "";

	public void setNumInputViewBC(NumInputViewBC bc) {
		mNumInputViewBC = bc;
	}

	public NumInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater.from(getContext()).inflate(R.layout.include_num_input,
				this);
		tx_num = (TextView) findViewById(R.id.tx_num);
		img_add = (ImageView) findViewById(R.id.img_add);
		img_minus = (ImageView) findViewById(R.id.img_minus);
		img_add.setOnClickListener(this);
		img_minus.setOnClickListener(this);
		// With the default bounds, 0 is accepted; the number and the minus button start hidden,
		// and no listener is set yet.
		setNum(0);
	}

	public void setWH(int w) {
		ViewHelp.setViewWidthHeigth(img_add, w, w);
		ViewHelp.setViewWidthHeigth(img_minus, w, w);
		ViewHelp.setViewHeigth(tx_num, w);
		tx_num.setMinWidth(w);
	}

	public int getNum() {
		return Num;
	}

	/**
	 * The new unit appears only on the next `setNum`.
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setStepNum(int num) {
		stepNum = num;
	}

	public void setMaxNum(int num) {
		maxNum = num;
		if (Num > maxNum) {
			setNum(maxNum);
		}
	}

	public void setMinNum(int num) {
		minNum = num;
		// The test uses <=, so a current value equal to the new minimum is set again and the
		// listener hears about it once more.
		if (Num <= minNum) {
			setNum(minNum);
		}
	}

	public void setNum(int num) {
		// Out-of-range values are dropped, not clamped. With max 5, current 4 and step 2, a tap on
		// add would give 6, which is rejected, so the value stays 4.
		if (num < minNum) {
			return;
		}
		if (num > maxNum) {
			return;
		}
		this.Num = num;
		tx_num.setText(this.Num + unit);
		// Below 1, both the number and the minus button are hidden. At 0, only the add button
		// shows.
		tx_num.setVisibility(this.Num < 1 ? View.INVISIBLE : View.VISIBLE);
		img_minus.setVisibility(this.Num < 1 ? View.INVISIBLE : View.VISIBLE);
		if (mNumInputViewBC != null) {
			// The listener is called on every accepted set, even when the value has not changed.
			mNumInputViewBC.onSelectNumChange(this, num);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.img_add:
			setNum(this.Num + stepNum);
			break;
		case R.id.img_minus:
			setNum(this.Num - stepNum);
			break;
		}
	}

	public static interface NumInputViewBC {
		public void onSelectNumChange(NumInputView v, int num);
	}

}
