/*
 * Tracks the tasks that ATask adds on start and removes on end, with no duplicates.
 */
package com.fendabex.comlib.task;

import com.fendabex.frame.task.Task;

import java.util.ArrayList;
import java.util.List;

/** 一个界面的任务，界面销毁时 cancel() */
public class TaskCollection {
	private final List<Task<?, ?, ?>> tasks = new ArrayList<Task<?, ?, ?>>();

	void add(Task<?, ?, ?> t) {
		if (!tasks.contains(t))
			tasks.add(t);
	}

	void remove(Task<?, ?, ?> t) {
		tasks.remove(t);
	}

	/** 取消全部正在执行的任务 */
	public void cancel() {
		// Loops over a copy because cancelling can lead a task to remove itself from this list.
		for (Task<?, ?, ?> t : new ArrayList<Task<?, ?, ?>>(tasks))
			t.cancel();
		tasks.clear();
	}
}
