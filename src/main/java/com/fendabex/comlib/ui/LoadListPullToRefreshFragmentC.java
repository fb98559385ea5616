/*
 * Adds pull-to-refresh to the paged list. The layout's PullToRefreshListView gives up the list id
 * to its inner ListView. Pulling requests the first page, reaching the last item requests the next
 * page, and the refresh indicator is closed when each current load ends.
 */
package com.fendabex.comlib.ui;

import android.view.View;
import android.widget.ListView;

import com.fendabex.comlib.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 下拉刷新的分页列表：布局中 id 为 list 的 PullToRefreshListView，其中的 ListView 取得 id list */
public abstract class LoadListPullToRefreshFragmentC<T> extends LoadListFragmentNormal<T> {
	protected PullToRefreshListView mPullToRefreshListView;

	@Override
	protected int configLayoutResID() {
		return R.layout.fragment_common_list;
	}

	@Override
	ListView initListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		// Moving the id means later findViewById(R.id.list) lookups find the inner ListView rather
		// than the wrapper.
		mPullToRefreshListView.setId(View.NO_ID);
		ListView lv = mPullToRefreshListView.getRefreshableView();
		lv.setId(R.id.list);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> v) {
				// If the request is refused, the pull indicator is closed at once, since no load
				// will end it.
				if (!requestRefresh(getListViewHelp().page.getFirstPageIndex()))
					v.onRefreshComplete();
			}
		});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				nextPage();
			}
		});
		return lv;
	}

	@Override
	protected void forceRefresh() {
		if (requestRefresh(getListViewHelp().page.getFirstPageIndex()))
			mPullToRefreshListView.setRefreshing();
	}

	@Override
	void onLoadEndUI() {
		mPullToRefreshListView.onRefreshComplete();
	}
}
