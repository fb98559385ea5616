/*
 * Holds the list state that LoadListFragmentNormal drives: the adapter, current page, footer,
 * empty-data tip holder and the isRefresh, isLoading and hasMore flags. The fragment and its load
 * task set these fields directly through package access, then call updateFooter or notThingsTips
 * to show them.
 */
package com.fendabex.comlib.ui;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fendabex.comlib.ui.view.ListFooterLoadViewI;
import com.fendabex.comlib.ui.view.ViewFactory;

/** 列表的适配器、分页、底部与空数据提示 */
public class ListViewHelp {
	/** 分页：第一页为 1 */
	public static class Page {
		/**
		 * Index of the last page that loaded successfully, set by the fragment's load task; it
		 * starts at the first page index, 1.
		 */
		int pageIndex = 1;

		public int getPageIndex() {
			return pageIndex;
		}

		public int getFirstPageIndex() {
			return 1;
		}
	}

	final ListView listView;
	final Page page = new Page();
	BaseAdapter adapter;
	ListFooterLoadViewI footer;
	ViewFactory notthings;
	FrameLayout notthingsView;
	boolean isRefresh, isLoading, hasMore;

	ListViewHelp(ListView listView) {
		this.listView = listView;
	}

	/** 正在加载或正在交付的是第一页 */
	public boolean getIsRefresh() {
		return isRefresh;
	}

	public Page getPage() {
		return page;
	}

	public BaseAdapter getApater() {
		return adapter;
	}

	/** 替换列表的滚动监听 */
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		listView.setOnScrollListener(l);
	}

	/** 空数据时显示的视图，null 为不显示 */
	public void setNotthings_tipsView(ViewFactory f) {
		notthings = f;
		notThingsTips(false);
	}

	public void notThingsTips(boolean show) {
		// notthingsView exists only after the fragment's setAdapter, so calls before that do
		// nothing.
		if (notthingsView == null)
			return;
		notthingsView.removeAllViews();
		if (show && notthings != null)
			notthingsView.addView(notthings.createView(notthingsView));
	}

	void updateFooter(boolean isDataNull) {
		if (footer != null)
			footer.setState(isLoading && !isRefresh ? ListFooterLoadViewI.STATE_LOADING : isDataNull ? ListFooterLoadViewI.STATE_HIDE
					: hasMore ? ListFooterLoadViewI.STATE_MORE : ListFooterLoadViewI.STATE_NOMORE);
	}
}
