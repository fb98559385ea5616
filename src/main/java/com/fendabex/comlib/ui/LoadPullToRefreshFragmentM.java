/*
 * Loads one object into a pull-to-refresh scroll view. onViewCreated posts the first load, and
 * each pull calls load, which cancels any running task and starts a new one. Only the latest
 * task's result reaches the subclass. On failure the page shows a tip when getIsBlankUI is true,
 * or a reload-or-finish dialog when it is false.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.frame.task.StopAble;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/** 下拉刷新的滚动页面，加载一个对象；打开后和每次下拉时加载 */
public abstract class LoadPullToRefreshFragmentM<T> extends BaseFragment {
	protected PullToRefreshScrollView mPullToRefreshScrollView;
	private LoadTask mLoadTask;

	protected abstract PullToRefreshScrollView initPullToRefreshScrollView();

	protected abstract T getParam();

	/** 后台执行 */
	protected abstract ResponEntityAbs<Object> onExecuting(T param, StopAble sa);

	protected abstract void onExecutEndSucess(Object data);

	protected abstract boolean isDataNull();

	/** 已有数据显示：刷新失败时只提示，否则提供重新加载或退出 */
	protected boolean getIsBlankUI() {
		return !isDataNull();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullToRefreshScrollView = initPullToRefreshScrollView();
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> v) {
				load();
			}
		});
		// Posted so the subclass's onViewCreated finishes before the first load starts and the
		// indicator is shown.
		view.post(new Runnable() {
			@Override
			public void run() {
				if (!isExit()) {
					load();
					mPullToRefreshScrollView.setRefreshing();
				}
			}
		});
	}

	private void load() {
		if (mLoadTask != null)
			mLoadTask.cancel();
		mLoadTask = new LoadTask();
		mLoadTask.execTask(getParam());
	}

	private class LoadTask extends AutoAuthoTask<T, Void, ResponEntityAbs<Object>> {
		LoadTask() {
			super(LoadPullToRefreshFragmentM.this.toString(), application, mTaskCollection);
		}

		@Override
		protected ResponEntityAbs<Object> onExecuting(T param) {
			return LoadPullToRefreshFragmentM.this.onExecuting(param, this);
		}

		@Override
		protected void onEnd(ResponEntityAbs<Object> r, boolean isCancel) {
			if (this != mLoadTask || isExit())
				return;
			// The indicator closes for cancelled results too, but only for the current task.
			mPullToRefreshScrollView.onRefreshComplete();
			if (isCancel)
				return;
			// A null result counts as a failure here.
			if (r != null && r.isSuccess()) {
				// 首次加载成功前页面可能把滚动内容隐藏着
				mPullToRefreshScrollView.getRefreshableView().setVisibility(View.VISIBLE);
				onExecutEndSucess(r.getData());
			} else if (getIsBlankUI()) {
				if (r != null)
					r.showTips(activity);
			} else
				MyApplicationL.getInstance(application).getAppBridgeBaseInstance().showLoadFailReLoadDialog(activity,
						new Runnable() {
							@Override
							public void run() {
								load();
								mPullToRefreshScrollView.setRefreshing();
							}
						}, new Runnable() {
							@Override
							public void run() {
								activity.finish();
							}
						});
		}
	}
}
