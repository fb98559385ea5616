/*
 * Wraps a task as a Runnable whose run calls execTask on that same task again.
 */
package com.fendabex.comlib.task;

import com.fendabex.frame.task.Task;

/** 用上次的参数重新执行任务 */
public class RerunTaskRunable implements Runnable {
	private final Task<?, ?, ?> task;

	public RerunTaskRunable(Task<?, ?, ?> task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.execTask();
	}
}
