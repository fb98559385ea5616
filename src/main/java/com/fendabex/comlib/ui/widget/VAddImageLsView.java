/*
 * Lays out the base class's images list as a grid of rows with numColumns equal cells, plus an
 * optional trailing add cell, sizing cells from the screen width. Every refresh removes all rows
 * and rebuilds them, so init, setImageSize and deleting an image each redraw the whole grid. Image
 * cells load through one shared ImageViewLoadHelp, report taps by index and can remove their
 * image.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.comlib.R;
import com.fendabex.comlib.help.ImageViewLoadHelp;

/** 多列竖排的图片列表 */
public class VAddImageLsView extends AbsVAddImageLsView {
	private int paddingTotal, numColumns = 3, spacing, imgW = 1, imgH = 1;
	private ImageViewLoadHelp mImageViewLoadHelp;

	public VAddImageLsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** paddingTotal：本视图左右所占屏宽之和 */
	public void init(int paddingTotal, int numColumns, int spacing) {
		this.paddingTotal = paddingTotal;
		this.numColumns = numColumns;
		this.spacing = spacing;
		refresh();
	}

	/** 图片宽高（比例与加载尺寸） */
	public void setImageSize(int w, int h) {
		imgW = w;
		imgH = h;
		refresh();
	}

	@Override
	protected void refresh() {
		removeAllViews();
		// Screen width minus paddingTotal and the gaps between columns, split evenly. Example:
		// 1080 px, paddingTotal 60, spacing 15, 3 columns gives (1080 - 60 - 30) / 3 = 330.
		int w = (getResources().getDisplayMetrics().widthPixels - paddingTotal - spacing * (numColumns - 1)) / numColumns;
		// Keeps the imgW:imgH ratio; with the 1:1 default and w 330, h is 330. imgW must not be 0.
		int h = w * imgH / imgW;
		// The add cell counts as a cell: 4 images plus the add button give 5 cells, a row of 3 and
		// a row of 2.
		int n = images.size() + (isShowAddBtn ? 1 : 0);
		LinearLayout row = null;
		for (int i = 0; i < n; i++) {
			// A new row starts at each multiple of numColumns; every row after the first gets
			// spacing as its top margin.
			if (i % numColumns == 0) {
				row = new LinearLayout(getContext());
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, h);
				lp.topMargin = i == 0 ? 0 : spacing;
				addView(row, lp);
			}
			View cell = i < images.size() ? createImageView(i) : createAddView();
			LayoutParams lp = new LayoutParams(w, h);
			// The first cell of a row has no left margin, so the row is exactly numColumns widths
			// plus the gaps.
			lp.leftMargin = i % numColumns == 0 ? 0 : spacing;
			row.addView(cell, lp);
		}
	}

	private View createAddView() {
		TextView tv = new TextView(getContext());
		tv.setText("+");
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(R.color._f6f6f6);
		return tv;
	}

	private View createImageView(final int index) {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.item_include_addimg_v, this, false);
		if (mImageViewLoadHelp == null)
			mImageViewLoadHelp = new ImageViewLoadHelp(getContext(), imgW);
		mImageViewLoadHelp.setImage((ImageView) v.findViewById(R.id.img), images.get(index));
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnImageItemClickListener != null)
					mOnImageItemClickListener.onImageItemClick(index);
			}
		});
		View close = v.findViewById(R.id.v_close_w);
		close.setVisibility(isShowCloseBtn ? VISIBLE : GONE);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// index was captured when the cell was built; it stays correct because refresh
				// rebuilds every cell right after the removal.
				images.remove(index);
				refresh();
			}
		});
		return v;
	}
}
