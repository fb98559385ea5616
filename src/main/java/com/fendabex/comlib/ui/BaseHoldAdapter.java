/*
 * ListView adapter whose row views implement IHoldView; it tracks pause state through an optional
 * CycleHelp.
 */
package com.fendabex.comlib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fendabex.comlib.help.CycleHelp;

/** 行视图即 IHoldView 的适配器；界面暂停时以 isonPause=true 绑定，恢复后刷新 */
public abstract class BaseHoldAdapter extends BaseAdapter {
	private boolean isPause;

	public BaseHoldAdapter(CycleHelp ch) {
		// Without a CycleHelp, the adapter never sees a pause.
		if (ch != null)
			ch.joinManage(new CycleHelp.PauseResumeAble() {
				@Override
				public void onPause() {
					isPause = true;
				}

				@Override
				public void onResume() {
					// Rebinds all visible rows with the pause flag cleared.
					isPause = false;
					notifyDataSetChanged();
				}
			});
	}

	public abstract IHoldView createHoldView(int position, View convertView, ViewGroup parent);

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused. createHoldView must return an object that is both a View and
		// an IHoldView.
		if (convertView == null)
			convertView = (View) createHoldView(position, convertView, parent);
		((IHoldView<Object>) convertView).binData(getItem(position), position, isPause);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
