/*
 * Makes its ItemNameCheckView children act as one single-choice group in a vertical LinearLayout.
 * As each such child is added, the hierarchy listener makes this view its click listener; a tap
 * checks that child, unchecks the others and only then tells the optional callback. Calling
 * setChecke directly changes the checks with no callback.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** 子项 ItemNameCheckView 单选 */
public class ItemNameCheckSingeWarpView extends LinearLayout implements View.OnClickListener, ViewGroup.OnHierarchyChangeListener {
	public interface ItemNameCheckSingeWarpViewBC {
		/**
		 * index counts all children, not only ItemNameCheckView ones; isClick is true for changes
		 * that came from a tap.
		 */
		void onCheckChange(ItemNameCheckSingeWarpView iv, ItemNameCheckView v, int index, boolean isClick);
	}

	private ItemNameCheckSingeWarpViewBC bc;

	public ItemNameCheckSingeWarpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Set in the constructor, before any child exists, so children inflated from XML also get
		// the click listener.
		setOnHierarchyChangeListener(this);
	}

	public void setItemNameCheckSingeWarpViewBC(ItemNameCheckSingeWarpViewBC bc) {
		this.bc = bc;
	}

	/** 选中 v，其余取消（不回调） */
	public void setChecke(ItemNameCheckView v) {
		// Passing null or a view that is not a child unchecks every ItemNameCheckView child.
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof ItemNameCheckView)
				((ItemNameCheckView) getChildAt(i)).setChecked(getChildAt(i) == v);
	}

	public ItemNameCheckView getChecked() {
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof ItemNameCheckView && ((ItemNameCheckView) getChildAt(i)).isChecked())
				return (ItemNameCheckView) getChildAt(i);
		// With several checked, the first in child order is returned.
		return null;
	}

	@Override
	public void onClick(View v) {
		setChecke((ItemNameCheckView) v);
		if (bc != null)
			bc.onCheckChange(this, (ItemNameCheckView) v, indexOfChild(v), true);
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		if (child instanceof ItemNameCheckView)
			child.setOnClickListener(this);
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
	}
}
