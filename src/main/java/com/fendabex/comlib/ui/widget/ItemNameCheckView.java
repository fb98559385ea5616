/*
 * A row with a name label and a checkable button whose state it exposes. After inflation it finds
 * tv_name and checkbox, inflating its default content first if the layout supplied no tv_name, so
 * setChecked and isChecked only work once onFinishInflate has run.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.comlib.R;

/** 名称 + 勾选；没有子视图时填入 include_item_name_check */
public class ItemNameCheckView extends LinearLayout {
	public TextView tv_name;
	private CompoundButton checkbox;

	public ItemNameCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (findViewById(R.id.tv_name) == null)
			LayoutInflater.from(getContext()).inflate(R.layout.include_item_name_check, this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		checkbox = (CompoundButton) findViewById(R.id.checkbox);
	}

	public void setChecked(boolean checked) {
		checkbox.setChecked(checked);
	}

	public boolean isChecked() {
		return checkbox.isChecked();
	}
}
