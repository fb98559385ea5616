/*
 * Runs one execution at a time per instance on a shared cached thread pool, moving between the
 * main thread and a worker. Volatile flags let the worker and posted progress updates see cancel
 * and running state, and the task itself serves as the StopAble and progress publisher handed to
 * its own work.
 */
package com.fendabex.frame.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 异步任务：onPreExecute（主线程）→ onExecuting（后台）→ onEnd（主线程）。
 * cancel() 只置停止标记，任务仍以 onEnd(r, true) 结束。
 */
public abstract class Task<Params, Progress, Result> implements StopAble, ProgressUpAble<ProgressData<Progress>> {
	private static final Executor EXECUTOR = Executors.newCachedThreadPool();

	private final String id;
	private volatile boolean isContinue = true;
	private volatile boolean isExecuteing;
	private Params params;

	public Task(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** 用上次的参数再执行 */
	public int execTask() {
		return execTask(params);
	}

	/** 开始执行；已在执行时不重复执行，返回 0 */
	public int execTask(final Params params) {
		// Calls from other threads are reposted to the main thread and report 0 even if the task
		// then starts.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					execTask(params);
				}
			});
			return 0;
		}
		// A second call while running is ignored and keeps the earlier params.
		if (isExecuteing)
			return 0;
		this.params = params;
		isExecuteing = true;
		// Reset here so a cancelled task can be run again.
		isContinue = true;
		onPreExecute();
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				Result r = null;
				try {
					// 已取消的任务也执行：请求见到停止标记即返回失败结果，调用方总能读到结果
					r = doExecuting(params);
				} catch (RuntimeException e) {
					// Only RuntimeExceptions are caught; onEnd then receives a null result.
					e.printStackTrace();
				}
				final Result result = r;
				runOnUi(new Runnable() {
					@Override
					public void run() {
						boolean isCancel = !isContinue;
						onEnd(result, isCancel);
						// Cleared between onEnd and onEndAfter, so onEndAfter may start the task
						// again.
						isExecuteing = false;
						onEndAfter(result, isCancel);
					}
				});
			}
		});
		return 1;
	}

	protected Executor getExecutor() {
		return EXECUTOR;
	}

	/** 后台执行的入口 */
	protected Result doExecuting(Params params) {
		return onExecuting(params);
	}

	protected void onPreExecute() {
	}

	protected abstract Result onExecuting(Params params);

	protected void onEnd(Result r, boolean isCancel) {
	}

	/** 在 onEnd 之后调用 */
	protected void onEndAfter(Result r, boolean isCancel) {
	}

	protected void onProgressUpdate(ProgressData<Progress> p) {
	}

	@Override
	public ProgressData<Progress> getDataInstance(boolean isNew) {
		// isNew has no effect here; every call gives a fresh object.
		return new ProgressDataImpl<Progress>();
	}

	@Override
	public void progressUpdate(final ProgressData<Progress> p) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Updates that arrive after cancel or after the end are dropped.
				if (isContinue && isExecuteing)
					onProgressUpdate(p);
			}
		});
	}

	public void cancel() {
		isContinue = false;
	}

	@Override
	public boolean getIsContinue() {
		return isContinue;
	}

	public boolean getIsExecuteing() {
		return isExecuteing;
	}

	protected static void runOnUi(Runnable r) {
		// Posts in main-looper queue order, so hooks run after work already queued there.
		new Handler(Looper.getMainLooper()).post(r);
	}
}
