/*
 * Loads a single object for a fragment in a background task. LoadData cancels any running task and
 * starts a new one with getParam(). The task's onEnd runs on the main thread and routes the result
 * to onExecutEndSucess or onExecutEnd. Only the most recent task delivers a result, and a progress
 * box is shown while it runs.
 */
package com.fendabex.comlib.ui;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.frame.task.StopAble;

/** 加载一个对象；由子类调用 LoadData() 开始。成功交给 onExecutEndSucess，否则交给 onExecutEnd */
public abstract class LoadFragmentNormal<T> extends BaseFragment {
	private LoadTask mLoadTask;

	protected abstract T getParam();

	/** 后台执行 */
	protected abstract ResponEntityAbs<Object> onExecuting(T param, StopAble sa);

	protected abstract void onExecutEndSucess(Object data);

	protected abstract boolean isDataNull();

	/** 没有数据时加载失败，提供重新加载或退出 */
	protected boolean configIsHoldLoadSuccess() {
		return false;
	}

	protected void LoadData() {
		if (mLoadTask != null)
			mLoadTask.cancel();
		mLoadTask = new LoadTask();
		mLoadTask.execTask(getParam());
	}

	protected boolean isLoading() {
		// True only when the current task reports both getIsExecuteing and getIsContinue.
		return mLoadTask != null && mLoadTask.getIsExecuteing() && mLoadTask.getIsContinue();
	}

	/** 加载没有成功（含取消）时调用 */
	protected void onExecutEnd(ResponEntityAbs<Object> r, boolean isCancel) {
		if (isCancel)
			return;
		// With configIsHoldLoadSuccess on and nothing shown yet, a failure offers reload, which
		// calls LoadData again, or finishing the activity. Otherwise the response shows its own
		// tip.
		if (configIsHoldLoadSuccess() && isDataNull())
			MyApplicationL.getInstance(application).getAppBridgeBaseInstance().showLoadFailReLoadDialog(activity,
					new Runnable() {
						@Override
						public void run() {
							LoadData();
						}
					}, new Runnable() {
						@Override
						public void run() {
							activity.finish();
						}
					});
		else
			r.showTips(activity);
	}

	private class LoadTask extends AutoAuthoTask<T, Void, ResponEntityAbs<Object>> {
		LoadTask() {
			super(LoadFragmentNormal.this.toString(), application, mTaskCollection);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ViewHelp.showTaskProgressBarDelayShow(activity, "加载中...", true, this, null);
		}

		@Override
		protected ResponEntityAbs<Object> onExecuting(T param) {
			return LoadFragmentNormal.this.onExecuting(param, this);
		}

		@Override
		protected void onEnd(ResponEntityAbs<Object> r, boolean isCancel) {
			ViewHelp.disTaskProgressBar(this);
			// A task replaced by a later LoadData, or a fragment that has exited, gets no
			// callback. The progress box is still dismissed before this check.
			if (this != mLoadTask || isExit())
				return;
			// A null result that was not cancelled is replaced by the bridge's default entity, so
			// the branches below have a response to check. A cancelled result may stay null; it
			// goes to onExecutEnd, which returns at once.
			if (r == null && !isCancel)
				r = MyApplicationL.getInstance(application).getAppBridgeBaseInstance().createResponEntity();
			if (!isCancel && r.isSuccess())
				onExecutEndSucess(r.getData());
			else
				onExecutEnd(r, isCancel);
		}
	}
}
