/*
 * Shows picked images as a horizontal row of square cells, each with an optional label, error tip
 * and close button, followed by an optional "+" cell. The view is not a ListView: a
 * DataSetObserver on the internal adapter removes every cell and inflates them all again on each
 * notifyDataSetChanged. As a result, every setter that changes images, tips or flags rebuilds the
 * whole row. Error tips are keyed by image address and are dropped together with their image.
 */
package com.fendabex.comlib.image_select.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.comlib.R;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.help.ImageViewLoadHelp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 横排的已选图片（带标签、关闭键、上传失败提示）和添加格 */
public class HorizobtalADDImageLsLabelView extends HorizontalScrollView {
	public interface OnImageItemClickListener {
		void onImageItemClick(int index);
	}

	public interface OnDeleteImageAfterListener {
		void onRemove(String imgUrl, FileEntity entity);
	}

	private final List<FileEntity> images = new ArrayList<FileEntity>();
	/**
	 * Tips are keyed by imageUrl, so images that share an address also share a tip.
	 */
	private final Map<String, String> tipsErrors = new HashMap<String, String>();
	private final LinearLayout content;
	private int imageWidth;
	/**
	 * Both flags are false by default, so neither the "+" cell nor the close buttons appear until
	 * they are enabled.
	 */
	private boolean isShowAddBtn, isShowCloseBtn;
	private Runnable onClickAdd;
	private OnImageItemClickListener mOnImageItemClickListener;
	private OnDeleteImageAfterListener mOnDeleteImageAfterListener;
	private ImageViewLoadHelp mImageViewLoadHelp;

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// The "+" cell always comes last, after all images.
			return images.size() + (isShowAddBtn ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return position < images.size() ? images.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (position >= images.size()) {
				TextView add = new TextView(getContext());
				add.setText("+");
				add.setTextSize(30);
				add.setGravity(Gravity.CENTER);
				add.setBackgroundResource(R.color._f6f6f6);
				add.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onClickAdd != null)
							onClickAdd.run();
					}
				});
				return add;
			}
			final FileEntity f = images.get(position);
			View v = LayoutInflater.from(getContext()).inflate(R.layout.item_include_addimg_label, parent, false);
			// Created when the first image is shown, using the width at that moment; a later init
			// does not resize it.
			if (mImageViewLoadHelp == null)
				mImageViewLoadHelp = new ImageViewLoadHelp(getContext(), imageWidth);
			mImageViewLoadHelp.setImage((ImageView) v.findViewById(R.id.img), f.imageUrl);
			setText((TextView) v.findViewById(R.id.tv_label), f.labelEntity == null ? null : f.labelEntity.getName());
			setText((TextView) v.findViewById(R.id.tv_tips), tipsErrors.get(f.imageUrl));
			v.findViewById(R.id.v_close_w).setVisibility(isShowCloseBtn ? VISIBLE : GONE);
			v.findViewById(R.id.v_close_w).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removal uses the captured entity, so the right image is removed even after
					// earlier removals have shifted positions.
					images.remove(f);
					tipsErrors.remove(f.imageUrl);
					adapter.notifyDataSetChanged();
					if (mOnDeleteImageAfterListener != null)
						mOnDeleteImageAfterListener.onRemove(f.imageUrl, f);
				}
			});
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is looked up at click time, for the same reason.
					if (mOnImageItemClickListener != null)
						mOnImageItemClickListener.onImageItemClick(images.indexOf(f));
				}
			});
			return v;
		}
	};

	public HorizobtalADDImageLsLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		content = new LinearLayout(context);
		addView(content);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Every cell is rebuilt without reuse. Cells are imageWidth square with a right
				// margin, and they stay 0 by 0 until init is called.
				content.removeAllViews();
				int m = getResources().getDimensionPixelSize(R.dimen.dp12px);
				for (int i = 0; i < adapter.getCount(); i++) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
					lp.rightMargin = m;
					content.addView(adapter.getView(i, null, content), lp);
				}
			}
		});
	}

	private static void setText(TextView tv, String s) {
		tv.setText(s);
		tv.setVisibility(s == null ? GONE : VISIBLE);
	}

	/** 每张图的宽高 */
	public void init(int imageWidthPx) {
		imageWidth = imageWidthPx;
		adapter.notifyDataSetChanged();
	}

	public int getCount() {
		return images.size();
	}

	/** 没有图片时为 null */
	public List<FileEntity> getImage() {
		// Returns the backing list itself, so changes made by the caller do not trigger a refresh.
		return images.isEmpty() ? null : images;
	}

	public void addImage(FileEntity[] ls) {
		if (ls != null)
			addImage(Arrays.asList(ls));
	}

	public void addImage(List<FileEntity> ls) {
		if (ls != null)
			images.addAll(ls);
		// The row is refreshed even when ls is null.
		adapter.notifyDataSetChanged();
	}

	public void clearImages() {
		images.clear();
		tipsErrors.clear();
		adapter.notifyDataSetChanged();
	}

	public void destroy() {
		if (mImageViewLoadHelp != null)
			mImageViewLoadHelp.destroy();
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setIsShowAddBtn(boolean b) {
		isShowAddBtn = b;
		adapter.notifyDataSetChanged();
	}

	public void setIsShowCloseBtn(boolean b) {
		isShowCloseBtn = b;
		adapter.notifyDataSetChanged();
	}

	public void setOnClickAddListener(Runnable r) {
		onClickAdd = r;
	}

	public void setOnImageItemClickListener(OnImageItemClickListener l) {
		mOnImageItemClickListener = l;
	}

	public void setOnDeleteImageAfterListener(OnDeleteImageAfterListener l) {
		mOnDeleteImageAfterListener = l;
	}

	/** 显示或清除（null）某张图的错误提示 */
	public void setTipsError(String imageUrl, String tipsOrNull) {
		if (tipsOrNull == null)
			tipsErrors.remove(imageUrl);
		else
			tipsErrors.put(imageUrl, tipsOrNull);
		adapter.notifyDataSetChanged();
	}

	public void scrollTo(int x) {
		smoothScrollTo(x, 0);
	}
}
