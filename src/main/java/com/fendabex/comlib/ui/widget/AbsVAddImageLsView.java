/*
 * Base for image list layouts. It keeps the image addresses and the add and close flags, and each
 * change calls refresh so the subclass rebuilds its children from that state.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 图片列表：可显示添加格与每张图的关闭键；子类负责排列 */
public abstract class AbsVAddImageLsView extends LinearLayout {
	public interface OnImageItemClickListener {
		void onImageItemClick(int index);
	}

	protected final List<String> images = new ArrayList<String>();
	protected boolean isShowAddBtn, isShowCloseBtn;
	protected OnImageItemClickListener mOnImageItemClickListener;

	public AbsVAddImageLsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 按当前图片重建 */
	protected abstract void refresh();

	public void setOnImageItemClickListener(OnImageItemClickListener l) {
		mOnImageItemClickListener = l;
	}

	public void setIsShowCloseBtn(boolean b) {
		isShowCloseBtn = b;
		refresh();
	}

	public void setIsShowAddBtn(boolean b) {
		isShowAddBtn = b;
		refresh();
	}

	public void clearImages() {
		images.clear();
		refresh();
	}

	public void addImage(String[] urls) {
		// Appends in order, duplicates included; urls must not be null.
		images.addAll(Arrays.asList(urls));
		refresh();
	}

	public String[] getImageArray() {
		// Returns a new array, so changes to it do not touch the list.
		return images.toArray(new String[images.size()]);
	}
}
