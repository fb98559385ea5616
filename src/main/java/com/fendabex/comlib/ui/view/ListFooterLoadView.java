/*
 * Default footer: a FrameLayout wrapping an inflated row whose progress and text follow setState.
 */
package com.fendabex.comlib.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendabex.comlib.R;

/** 默认的列表底部：加载中 / 点击加载更多 / 没有更多 */
public class ListFooterLoadView implements ListFooterLoadViewI {
	private final FrameLayout mView;
	private final View content, progress;
	private final TextView text;

	public ListFooterLoadView(Context c) {
		mView = new FrameLayout(c);
		content = LayoutInflater.from(c).inflate(R.layout.view_list_floot_load, mView, false);
		mView.addView(content);
		progress = content.findViewById(R.id.v_refresh_progress);
		text = (TextView) content.findViewById(R.id.v_refresh_text);
		setState(STATE_HIDE);
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void setState(int state) {
		// STATE_HIDE hides the inner row, not the wrapper, so the footer keeps its place in the
		// list. Progress shows only while loading. Any state other than loading or more shows the
		// "no more" text.
		content.setVisibility(state == STATE_HIDE ? View.GONE : View.VISIBLE);
		progress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		text.setText(state == STATE_LOADING ? "正在加载..." : state == STATE_MORE ? "点击加载更多" : "没有更多了");
	}
}
