/*
 * Paged list fragment. onViewCreated wires the list, a ListViewHelp with footer and empty tip, and
 * schedules the first load. Scrolling to the end or tapping the footer calls nextPage, and every
 * load goes through requestRefresh, which cancels the running task and starts a LoadTask for one
 * page. The task's onPreExecute and onEnd update the shared ListViewHelp flags on the main thread.
 * Subclasses turn each successful page into list data, usually with binDataAuto. Until setAdapter
 * is called, no footer or empty tip is attached and isDataNull stays true.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.R;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.RerunTaskRunable;
import com.fendabex.comlib.ui.view.ListFooterLoadView;
import com.fendabex.comlib.ui.view.ListFooterLoadViewI;
import com.fendabex.comlib.ui.view.ViewFactory;
import com.fendabex.frame.task.StopAble;
import com.fendabex.frame.task.Task;

import java.util.Collection;
import java.util.List;

/**
 * 分页列表（列表 id 为 list）。第一次加载在 onViewCreated 之后 delayInitLoadMillis 毫秒开始（isInitLoad 为 true 时），
 * 到列表末尾时加载下一页；一页没有数据时不再翻页。
 */
public abstract class LoadListFragmentNormal<T> extends BaseFragment {
	protected ListView mlistView;
	protected boolean isInitLoad = true;
	/**
	 * Delay in milliseconds before the first load, 0 by default; set it before onViewCreated runs.
	 */
	protected int delayInitLoadMillis;
	/**
	 * Holds only the latest task; each older task's onEnd compares itself against this field and
	 * drops its result.
	 */
	protected Task<T, Void, ResponEntityAbs<Object>> mLoadTask;
	private ListViewHelp mListViewHelp;

	protected abstract T getParam(int pageindex);

	/** 后台执行 */
	protected abstract ResponEntityAbs<Object> onExecuting(T param, StopAble sa);

	protected abstract void onExecutEndSuccess(Object data, boolean hasNextPage);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mlistView = initListView();
		mListViewHelp = new ListViewHelp(mlistView);
		mListViewHelp.footer = initListFooterLoadView(mlistView);
		mListViewHelp.notthings = new ViewFactory() {
			@Override
			public View createView(ViewGroup parent) {
				return getActivity().getLayoutInflater().inflate(R.layout.include_not_things, parent, false);
			}
		};
		// Posting the first load lets a subclass finish its own onViewCreated (for example its
		// setAdapter call) first. isInitLoad is read only when the post fires.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isInitLoad && !isExit())
					forceRefresh();
			}
		}, delayInitLoadMillis);
	}

	ListView initListView() {
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Fires when the last row, footers included, is visible. A total of 0 means
				// nothing is laid out yet. nextPage ignores repeats while a load runs.
				if (total > 0 && first + visible >= total)
					nextPage();
			}
		});
		return lv;
	}

	protected ListFooterLoadViewI initListFooterLoadView(ListView listView) {
		return new ListFooterLoadView(getActivity());
	}

	/** 加载时显示进度框 */
	protected boolean configeIsShowLoadBox() {
		return false;
	}

	/** 没有数据时加载失败，提供重新加载或退出 */
	protected boolean configIsHoldLoadSuccess() {
		return false;
	}

	protected boolean isDataNull() {
		BaseAdapter a = mListViewHelp.adapter;
		// Empty as long as no adapter is set; only the adapter is counted, not the list's footers.
		return a == null || a.getCount() == 0;
	}

	protected ListViewHelp getListViewHelp() {
		return mListViewHelp;
	}

	/** 加上底部后设置适配器 */
	public void setAdapter(BaseAdapter adapter) {
		ListViewHelp h = mListViewHelp;
		h.adapter = adapter;
		// The empty tip holder is added as a non-selectable footer before the loading footer, so
		// the tip sits above it. Footers go in before setAdapter, which older Android versions
		// require.
		h.notthingsView = new FrameLayout(getActivity());
		mlistView.addFooterView(h.notthingsView, null, false);
		if (h.footer != null) {
			mlistView.addFooterView(h.footer.getView(), null, false);
			h.footer.getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextPage();
				}
			});
		}
		mlistView.setAdapter(adapter);
	}

	/** 第一页时先清空 list，再加入 data */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void binDataAuto(List list, Collection data, boolean hasNextPage) {
		ListViewHelp h = mListViewHelp;
		// isRefresh is true only while a first-page result is being delivered, so the first page
		// replaces the list and later pages append.
		if (h.isRefresh)
			list.clear();
		if (data != null)
			list.addAll(data);
		// A page with no items ends paging even when hasNextPage is true: data [] gives hasMore
		// false.
		h.hasMore = hasNextPage && data != null && !data.isEmpty();
		if (h.adapter != null)
			h.adapter.notifyDataSetChanged();
	}

	protected void forceRefresh() {
		requestRefresh(mListViewHelp.page.getFirstPageIndex());
	}

	void nextPage() {
		ListViewHelp h = mListViewHelp;
		// Skips while a load runs or after the last page; after page index 1 this asks for page 2.
		if (!h.isLoading && h.hasMore)
			requestRefresh(h.page.pageIndex + 1);
	}

	/** 加载第 pageIndex 页，返回 false 表示不加载 */
	public boolean requestRefresh(int pageIndex) {
		// Any running load, including a next-page load, is cancelled. This version always returns
		// true; callers treat false as "no load started".
		if (mLoadTask != null)
			mLoadTask.cancel();
		mLoadTask = new LoadTask(pageIndex);
		mLoadTask.execTask(getParam(pageIndex));
		return true;
	}

	/** 加载没有成功（含取消）时调用（主线程），默认提示 */
	protected void onExecutEnd(ResponEntityAbs<Object> r, boolean isCancel) {
		if (isCancel)
			return;
		// With configIsHoldLoadSuccess on and an empty list, the reload choice passes mLoadTask to
		// RerunTaskRunable. Otherwise r shows its tip.
		if (configIsHoldLoadSuccess() && isDataNull())
			MyApplicationL.getInstance(application).getAppBridgeBaseInstance().showLoadFailReLoadDialog(activity,
					new RerunTaskRunable(mLoadTask), new Runnable() {
						@Override
						public void run() {
							activity.finish();
						}
					});
		else
			r.showTips(activity);
	}

	/**
	 * Hook for subclasses in this package, called after the current task's load ends.
	 */
	void onLoadEndUI() {
	}

	private class LoadTask extends AutoAuthoTask<T, Void, ResponEntityAbs<Object>> {
		private final int page;

		LoadTask(int page) {
			super(LoadListFragmentNormal.this.toString(), application, mTaskCollection);
			this.page = page;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ListViewHelp h = mListViewHelp;
			h.isLoading = true;
			// Whether this is the first page is set before the footer is updated, so a refresh
			// does not show the footer spinner.
			h.isRefresh = page == h.page.getFirstPageIndex();
			h.updateFooter(isDataNull());
			if (configeIsShowLoadBox())
				ViewHelp.showTaskProgressBarDelayShow(activity, "加载中...", true, this, null);
		}

		@Override
		protected ResponEntityAbs<Object> onExecuting(T param) {
			return LoadListFragmentNormal.this.onExecuting(param, this);
		}

		@Override
		protected void onEnd(ResponEntityAbs<Object> r, boolean isCancel) {
			ViewHelp.disTaskProgressBar(this);
			// Results from stale tasks or after exit are dropped, which leaves isLoading as the
			// newer task set it.
			if (this != mLoadTask || isExit())
				return;
			ListViewHelp h = mListViewHelp;
			h.isLoading = false;
			if (r == null && !isCancel)
				r = MyApplicationL.getInstance(application).getAppBridgeBaseInstance().createResponEntity();
			if (!isCancel && r.isSuccess()) {
				// The page index advances only on success. hasMore is reset so that a subclass
				// that never calls binDataAuto stops paging. hasNextPage is always passed as true,
				// and binDataAuto then stops paging on an empty page.
				h.page.pageIndex = page;
				h.hasMore = false;
				onExecutEndSuccess(r.getData(), true);
				h.notThingsTips(isDataNull());
			} else
				onExecutEnd(r, isCancel);
			// Checked again because the success or failure callbacks may have started a newer task
			// through requestRefresh. That newer task then owns the footer and flags.
			if (this == mLoadTask) {
				h.updateFooter(isDataNull());
				onLoadEndUI();
				// Cleared after delivery so that binDataAuto appends, rather than clears, for
				// later pages.
				h.isRefresh = false;
			}
		}
	}
}
