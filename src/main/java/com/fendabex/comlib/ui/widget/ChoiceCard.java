/*
 * A non-scrolling grid of ChoiceItem cards. initData sets single or multi mode and attaches the
 * adapter, and binData supplies the items. Each click toggles an item's choice flag in place, then
 * the adapter redraws every card with the chosen or plain background and text color.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendabex.comlib.R;
import com.fendabex.comlib.o.ChoiceItem;

/** 可选卡片网格：点击切换选中 */
public class ChoiceCard extends GridViewNoScroll implements AdapterView.OnItemClickListener {
	private ChoiceItem[] items;
	private boolean isMulti;
	/**
	 * Resource ids and colors default to 0. Set them before data is shown, because these setters
	 * do not redraw.
	 */
	private int choiceBgId, notChoiceBgId, choiceTextColor, notChoiceTextColor;
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				int p = getResources().getDimensionPixelSize(R.dimen.dp22px);
				tv.setPadding(p, p, p, p);
			}
			// Background and color are reapplied on every bind, so recycled cards show the current
			// state.
			boolean c = items[position].getIsChoice();
			tv.setText(items[position].getName());
			tv.setBackgroundResource(c ? choiceBgId : notChoiceBgId);
			tv.setTextColor(c ? choiceTextColor : notChoiceTextColor);
			return tv;
		}
	};

	public ChoiceCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	/** multi 为 true 时可多选 */
	public void initData(boolean multi) {
		isMulti = multi;
		// The adapter is attached here, not in the constructor; without initData nothing is shown.
		setAdapter(adapter);
	}

	public void binData(ChoiceItem[] items) {
		this.items = items;
		adapter.notifyDataSetChanged();
	}

	public ChoiceItem[] getData() {
		return items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The new state is read before clearing. In single mode, tapping the chosen card turns it
		// off and leaves nothing chosen, while tapping another card selects that card alone.
		boolean c = !items[position].getIsChoice();
		if (!isMulti)
			for (ChoiceItem i : items)
				i.setIsChoice(false);
		items[position].setIsChoice(c);
		adapter.notifyDataSetChanged();
	}

	public void setChoiceBgId(int choiceBgId) {
		this.choiceBgId = choiceBgId;
	}

	public void setNotChoiceBgId(int notChoiceBgId) {
		this.notChoiceBgId = notChoiceBgId;
	}

	public void setChoiceTextColor(int choiceTextColor) {
		this.choiceTextColor = choiceTextColor;
	}

	public void setNotChoiceTextColor(int notChoiceTextColor) {
		this.notChoiceTextColor = notChoiceTextColor;
	}
}
