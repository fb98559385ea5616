/*
 * Adapts a flat collection of getSize() cells to a ListView in which each row holds numColumns
 * cells; the subclass builds each row view once and then fills every cell by its column and flat
 * index.
 */
package com.fendabex.comlib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** 把网格显示为每行 numColumns 格的列表 */
public abstract class ListToGridAdapter extends BaseAdapter {
	private final int numColumns;

	public ListToGridAdapter(int numColumns) {
		this.numColumns = numColumns;
	}

	protected abstract int getSize();

	protected abstract View createListItemView(int listPos, ViewGroup parent);

	protected abstract void binDataToGridItem(View listItemView, int columnIndex, int gridPos, boolean isHideGridItem);

	@Override
	public int getCount() {
		// Rows are the ceiling of size / numColumns, so numColumns must be positive. With 7 cells
		// and 3 columns, (7 + 2) / 3 = 3 rows.
		return (getSize() + numColumns - 1) / numColumns;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = createListItemView(position, parent);
		for (int c = 0; c < numColumns; c++) {
			int g = position * numColumns + c;
			// Every column is bound, even past the end, so a recycled row gets its trailing cells
			// hidden. With 7 cells and 3 columns, row 2 binds cells 6, 7 and 8, and hides 7 and 8.
			binDataToGridItem(convertView, c, g, g >= getSize());
		}
		return convertView;
	}
}
