/*
 * Adds lifecycle bookkeeping around the frame's Task. On start, the task registers in the app-wide
 * TaskHelp and in its optional TaskCollection. On end, it unregisters from both before any
 * BackCall hears onEnd, so a listener finds no running task for that id. The work runs on the
 * executor the app bridge supplies.
 */
package com.fendabex.comlib.task;

import android.content.Context;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.frame.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 库的任务：执行时按 id 登记到 TaskHelp（同 id 的新任务接替），并加入所属 TaskCollection；
 * onEnd 之后注销，再通知 BackCall。
 */
public abstract class ATask<Params, Progress, Result> extends Task<Params, Progress, Result> {
	private final Context context;
	private final TaskCollection taskCollection;
	/**
	 * Both notify loops iterate a copy, so a callback may add or replace listeners without
	 * disturbing the loop.
	 */
	private final List<BackCall<Progress, Result>> backCalls = new ArrayList<BackCall<Progress, Result>>();

	public ATask(String id, Context c, TaskCollection tc) {
		super(id);
		context = c;
		taskCollection = tc;
	}

	public Context getContext() {
		return context;
	}

	public void setBackCall(BackCall<Progress, Result> bc) {
		// Replaces all listeners; passing null just clears them.
		backCalls.clear();
		addBackCall(bc);
	}

	boolean addBackCall(BackCall<Progress, Result> bc) {
		// Returns false for null or for a listener already added, so no listener is called twice.
		return bc != null && !backCalls.contains(bc) && backCalls.add(bc);
	}

	@Override
	protected Executor getExecutor() {
		return MyApplicationL.getInstance(context).getAppBridgeBaseInstance().getTaskExecutor();
	}

	@Override
	protected void onPreExecute() {
		// Registering under the id replaces any earlier task with the same id.
		TaskHelp.getTaskManager(context).put(this);
		if (taskCollection != null)
			taskCollection.add(this);
		for (BackCall<Progress, Result> bc : new ArrayList<BackCall<Progress, Result>>(backCalls))
			bc.onPreExecute(this);
	}

	@Override
	protected void onEndAfter(Result r, boolean isCancel) {
		TaskHelp.getTaskManager(context).remove(this);
		if (taskCollection != null)
			taskCollection.remove(this);
		for (BackCall<Progress, Result> bc : new ArrayList<BackCall<Progress, Result>>(backCalls))
			bc.onEnd(this, r, isCancel);
	}

	/** 任务的外部监听 */
	public static abstract class BackCall<Progress, Result> {
		public abstract void onPreExecute(Task<?, Progress, Result> task);

		public abstract void onEnd(Task<?, Progress, Result> task, Result r, boolean isCancel);
	}
}
